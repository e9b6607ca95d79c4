package dssl.client.firebase.settings.config;

/** A survey the remote config offers: its name (for analytics), its page, and the notification's text. */
public class SurveyConfig {
    private final String name;
    private final String url;
    private final String title;
    private final String text;

    public SurveyConfig(String name, String url, String title, String text) {
        this.name = name;
        this.url = url;
        this.title = title;
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
