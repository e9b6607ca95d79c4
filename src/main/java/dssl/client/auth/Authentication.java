package dssl.client.auth;

/** The cloud sign-in as the background workers see it. */
public class Authentication {

    /** The signed-in cloud session, or null. */
    public Session getSession() {
        return SessionManager.getCachedSession();
    }
}
