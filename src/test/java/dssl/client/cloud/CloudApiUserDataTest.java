package dssl.client.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import dssl.client.RecorderApp;
import dssl.client.models.UserDataResponse;
import dssl.client.network.Response;
import dssl.client.network.TrassirApi;
import dssl.client.network.handlers.BaseResponseHandler;
import dssl.client.network.request.HttpsRequest;
import dssl.client.restful.Server;
import standin.cloud.CloudStandIn;

/**
 * C10: a legal entity's account data come from the cloud's user-data through CloudApi, with the
 * session of a weblogin made through the app's request layer (against the cloud stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudApiUserDataTest {
    private static final String NODE = "node1.cloud.example";
    private CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = RecorderApp.startCloud();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private static String weblogin(String login, String password) throws Exception {
        Server node = new Server();
        node.address = NODE;
        node.setSdkPort(443);
        HttpsRequest request = node.makeRequest();
        CountDownLatch over = new CountDownLatch(1);
        String[] reply = new String[1];
        request.addHandler(new BaseResponseHandler() {
            @Override
            public void process(Response response) {
                reply[0] = response.received_string;
            }

            @Override
            public void reset(Response response) {
                over.countDown();
            }
        });
        request.post("/weblogin", "recaptcha=&client=Mobile Client for Android&guest_key=&oauth_key=&login="
                + login + "&password=" + password);
        assertTrue(over.await(20, TimeUnit.SECONDS));
        assertNotNull(reply[0]);
        return new JSONObject(reply[0]).optString("sid");
    }

    @Test
    public void legalEntityGetsItsPaymentDetails() throws Exception {
        String sid = weblogin("legal@example.com", "legal");

        UserDataResponse data = TrassirApi.getCloudApi(NODE).getUserData(sid).blockingGet();

        assertEquals("LE-1001", data.getAccountNumber());
        assertEquals("Example LLC", data.getCompanyName());
        assertEquals("7700000000", data.getInn());
        assertEquals("40700000000000000000", data.getOperatingAccount());
    }

    @Test
    public void otherAccountsAndUnknownSessionsGetNone() throws Exception {
        String sid = weblogin("user@example.com", "secret");
        assertNull(TrassirApi.getCloudApi(NODE).getUserData(sid).blockingGet().getCompanyName());

        try {
            TrassirApi.getCloudApi(NODE).getUserData("no-such-session").blockingGet();
            fail("an unknown session must be refused");
        } catch (RuntimeException expected) {
            // HTTP 401 from the cloud
        }
    }
}
