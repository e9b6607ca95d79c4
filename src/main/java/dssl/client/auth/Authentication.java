package dssl.client.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The cloud sign-in as the background workers see it: the app's preferences (where the cloud
 * account is kept) and the locale the cloud is asked in.
 */
public class Authentication {
    private final Context context;
    private final SharedPreferences preferences;
    private final String locale;

    public Authentication(Context context, SharedPreferences preferences, String locale) {
        this.context = context;
        this.preferences = preferences;
        this.locale = locale;
    }

    public String getLocale() {
        return locale;
    }

    /** The signed-in cloud session, or null. */
    public Session getSession() {
        return SessionManager.getCachedSession();
    }
}
