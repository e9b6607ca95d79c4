package dssl.client.cloud;

import javax.inject.Inject;
import javax.inject.Singleton;

import dssl.client.auth.Session;
import dssl.client.auth.SessionManager;
import dssl.client.network.TrassirApi;
import dssl.client.restful.Cloud;
import okhttp3.OkHttpClient;

/**
 * The signed-in cloud session for the Retrofit calls: the CloudApi of the primary home and the sid
 * to pass, or null while the cloud has no session.
 */
@Singleton
public class AuthorizedSession {
    private final Cloud cloud;
    private final OkHttpClient okHttpClient;

    @Inject
    public AuthorizedSession(Cloud cloud, OkHttpClient okHttpClient) {
        this.cloud = cloud;
        this.okHttpClient = okHttpClient;
    }

    public Session getSession() {
        return SessionManager.getCachedSession();
    }

    public CloudApi getCloudApi() {
        Session session = getSession();
        return session == null ? null : TrassirApi.getCloudApi(session.getNode());
    }
}
