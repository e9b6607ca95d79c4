package dssl.client.cloud;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.Lazy;

import dssl.client.auth.Session;
import dssl.client.auth.SessionManager;
import dssl.client.network.TrassirApi;
import dssl.client.restful.Cloud;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The signed-in cloud session for the Retrofit calls: the CloudApi of the primary home and the sid
 * to pass, or null while the cloud has no session.
 */
@Singleton
public class AuthorizedSession {
    private final Lazy<Cloud> cloud;
    private final OkHttpClient okHttpClient;

    @Inject
    public AuthorizedSession(Lazy<Cloud> cloud, OkHttpClient okHttpClient) {
        this.cloud = cloud;
        this.okHttpClient = okHttpClient;
    }

    public Session getSession() {
        return SessionManager.getCachedSession();
    }

    /** The client the alarm calls (AlarmGate) go through. */
    public OkHttpClient getClient() {
        return okHttpClient;
    }

    /** The URL of a call on the session's home node with its sid; IOException while there is no session. */
    public HttpUrl.Builder url(String path) throws IOException {
        Session session = getSession();
        if (session == null) throw new IOException("no cloud session");
        return new HttpUrl.Builder().scheme("https").host(session.getNode()).addPathSegment(path)
                .addQueryParameter("sid", session.getSid());
    }

    public CloudApi getCloudApi() {
        Session session = getSession();
        return session == null ? null : TrassirApi.getCloudApi(session.getNode());
    }
}
