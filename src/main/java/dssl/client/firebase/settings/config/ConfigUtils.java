package dssl.client.firebase.settings.config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigUtils {
    /** Remote-config key of the survey: {"name": ..., "url": ..., "title": ..., "text": ...}. */
    public static final String SURVEY_KEY = "survey";

    private ConfigUtils() {
    }

    /** The survey the remote config offers, or null when there is none (no key, no url). */
    public static SurveyConfig getSurveyConfig(FirebaseRemoteConfig remoteConfig) {
        String value = remoteConfig.getString(SURVEY_KEY);
        if (value.isEmpty()) return null;
        try {
            JSONObject json = new JSONObject(value);
            String url = json.optString("url", "");
            if (url.isEmpty()) return null;
            return new SurveyConfig(json.optString("name", ""), url,
                    json.optString("title", ""), json.optString("text", ""));
        } catch (JSONException e) {
            return null;
        }
    }
}
