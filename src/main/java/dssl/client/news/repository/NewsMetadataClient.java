package dssl.client.news.repository;

import android.content.Context;
import android.content.SharedPreferences;

/** What the user has seen of the news: the id of the last item shown at start. */
public class NewsMetadataClient {
    private static final String PREFERENCES = "news_metadata";
    private static final String KEY_LAST_SHOWN_ID = "last_shown_news_id";

    private final SharedPreferences preferences;

    public NewsMetadataClient(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public long getLastShownNewsId() {
        return preferences.getLong(KEY_LAST_SHOWN_ID, -1L);
    }

    public void setLastShownNewsId(long id) {
        preferences.edit().putLong(KEY_LAST_SHOWN_ID, id).apply();
    }
}
