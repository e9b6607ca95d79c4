/*
 * Drives ScreenCloud in MainActivity against a CloudStandIn started fresh for each test, and
 * checks the app component's Cloud through sign-in, sign-out, account calls and errors. start
 * waits up to 15 seconds for a fragment in main_container, navigates to the cloud login if another
 * screen is there, and keeps the resulting ScreenCloud in screen. signIn types into the two
 * TextInputLayouts and clicks the sign button. await polls a condition for up to 30 seconds
 * through RecorderApp.await. Results are read from the Cloud's getters, the settings root's
 * preferences, the wall adapter's item count and WorkManager.
 */
package dssl.client.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.RecorderApp;
import dssl.client.TrassirApp;
import dssl.client.data.ServerRepository;
import dssl.client.eventbus.Subscribe;
import dssl.client.events.CloudBalanceChanged;
import dssl.client.events.SubscriptionWindow;
import dssl.client.network.Response;
import dssl.client.network.handlers.JsonResponseHandler;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Cloud;
import dssl.client.screens.preference.ScreenSetupHeaders;
import dssl.client.screens.wall.Wall2;
import dssl.client.util.CloudConnectionManager;
import standin.cloud.CloudStandIn;

/** Signing in to the cloud on ScreenCloud (the first screen), against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudSignInTest {
    private CloudStandIn standIn;
    private MainActivity activity;
    private Cloud cloud;
    private ScreenCloud screen;

    @Before
    public void start() throws Exception {
        standIn = RecorderApp.startCloud();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        cloud = TrassirApp.getInstance().appComponent.getCloud();
        // Advances the main looper in 100 ms steps until a fragment appears or 15 seconds of wall
        // time pass; the loop itself never fails, only the await below does.
        long end = System.currentTimeMillis() + 15000;
        while (main() == null && System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (!(main() instanceof ScreenCloud)) // state left by an earlier test of this JVM: opened as a first launch does
            activity.getNavigationRoot().navigateTo(dssl.client.navigation.NavigationUtils.Destination.CloudLogin.INSTANCE);
        await(() -> main() instanceof ScreenCloud);
        screen = (ScreenCloud) main();
    }

    @After
    public void stop() {
        standIn.stop();
    }

    private Fragment main() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Every wait in this class uses 30000 ms, except the push recipient wait, which calls
     * RecorderApp.await with 60000 directly.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        RecorderApp.await(condition, 30000);
    }

    /**
     * Sets the text of the EditText inside the TextInputLayout with the given id on the current
     * screen.
     */
    private void type(int field, String text) {
        ((TextInputLayout) screen.requireView().findViewById(field)).getEditText().setText(text);
    }

    private void signIn(String login, String password) {
        type(R.id.cloud_editable_login, login);
        type(R.id.cloud_editable_password, password);
        screen.requireView().findViewById(R.id.cloud_sign_button).performClick();
    }

    private String state() {
        return ((TextView) screen.requireView().findViewById(R.id.cloud_connection_state)).getText().toString();
    }

    /**
     * Opens the setup screen and runs the main looper's pending tasks so the fragments are
     * attached, then returns the headers fragment in content_container; the casts throw if other
     * screens are there.
     */
    private ScreenSetupHeaders settingsRoot() {
        activity.getCoordinatorRoot().showSetupScreen();
        shadowOf(Looper.getMainLooper()).idle();
        return (ScreenSetupHeaders) ((ScreenSetup) main()).getChildFragmentManager().findFragmentById(R.id.content_container);
    }

    private void awaitSignedIn() throws InterruptedException {
        // Signed in here means the cloud reports AVAILABLE with cameras and the activity has moved
        // to the wall.
        await(() -> cloud.getCurrentAvailability() == Cloud.AvailabilityState.AVAILABLE && cloud.hasCameras());
        await(() -> main() instanceof Wall2);
    }

    @Test
    public void signInListsTheRegistratorAndCamerasOnTheSettingsRoot() throws Exception {
        signIn("user@example.com", "secret");
        // Checked right after the click, before any reply is handled, so the state text still
        // reads connecting.
        assertEquals(activity.getString(R.string.connecting), state());
        awaitSignedIn();

        assertEquals("Door", cloud.getCameraByDeviceGuid("cam-1").getName());
        assertEquals("Garden", cloud.getCameraByDeviceGuid("cam-friend").getName()); // shared by friend@example.com
        assertEquals("Office", cloud.getTrassirModels().get(0).getName());
        ScreenSetupHeaders headers = settingsRoot(); // opened after the sign-in: it is handed the cloud's state
        assertEquals(activity.getString(R.string.availability_state_available), String.valueOf(headers.requirePreference("preference_key_cloud").getSummary()));
        assertTrue(headers.requirePreference("preference_key_setup_camera").isEnabled());
        activity.getCoordinatorRoot().showWallScreen();
        await(() -> main() instanceof Wall2);
        RecyclerView wall = main().requireView().findViewById(R.id.wall_tiles);
        await(() -> wall.getAdapter().getItemCount() == 4); // Door and Garden, each a name and a tile

        // signed out from the drawer: the account's registrator and cameras go
        CloudConnectionManager registrators = TrassirApp.getInstance().appComponent.getSettings().ccm;
        assertTrue(registrators.getServerById("srv-1") != null);
        activity.navigateByMenuItem(R.id.menu_action_signout);
        await(() -> registrators.getServerById("srv-1") == null && !cloud.hasCameras());
        await(() -> wall.getAdapter().getItemCount() == 0);
    }

    /** What the signed-in cloud fetches by itself. */
    @Test
    public void signedInCloudFetchesItsAccountData() throws Exception {
        // Counts CloudBalanceChanged updates, of which at least one must arrive after the sign-in.
        AtomicInteger balanceChanges = new AtomicInteger();
        SubscriptionWindow.getCloudSubscription().subscribe(new Object() {
            @Subscribe(tagged = Subscribe.Tags.Update)
            public void balanceChanged(CloudBalanceChanged event) {
                balanceChanges.incrementAndGet();
            }
        });
        // the device's network is up and checked, as the push recipient's work waits for
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        signIn("user@example.com", "secret");
        awaitSignedIn();
        // the cloud took this device's recipient: its work, enqueued as the sign-in began, retries after WorkManager's 30 s backoff
        RecorderApp.await(() -> pushRecipientState() == WorkInfo.State.SUCCEEDED, 60000);
        await(() -> balanceChanges.get() > 0);
        // Balance and currency are read only after a balance event has arrived; the float
        // comparison uses a delta of 0.
        assertEquals(120.5f, cloud.getUserBalance(), 0);
        assertEquals("RUB", cloud.getUserCurrency());
        // Names and UTC offsets are parallel lists in the same order: Europe/Moscow pairs with +3
        // and America/St_Johns with -3.
        assertEquals(Arrays.asList("Europe/Moscow", "Asia/Kolkata", "UTC", "America/St_Johns"), cloud.getTimezonesNames());
        assertEquals(Arrays.asList("+3", "+5", "0", "-3"), cloud.getTimezonesUTCs());
        ServerRepository servers = TrassirApp.getInstance().appComponent.getServerRepository();
        // The stored cloud server is fetched again on each poll until its fingerprint arrives;
        // trails then holds the JSON list of host and port.
        await(() -> "AB:CD".equals(servers.getCloudServer("srv-1").map(office -> office.fingerprint).blockingGet()));
        assertEquals("[{\"host\":\"127.0.0.1\",\"port\":3080}]", servers.getCloudServer("srv-1").blockingGet().trails);
    }

    /**
     * Returns the state of the first WorkInfo under the unique name, or null while none is
     * enqueued, so the await keeps polling; a failed lookup becomes an AssertionError.
     */
    private WorkInfo.State pushRecipientState() {
        try {
            List<WorkInfo> work = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("update_push_recipient").get();
            return work.isEmpty() ? null : work.get(0).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The reply of a call Cloud makes for a screen, through the handler it is given. */
    private static JSONObject reply(Consumer<JsonResponseHandler> call) throws Exception {
        // The handler completes the future from reset with the raw reply text, which is then
        // parsed; no reply within 20 seconds throws a TimeoutException.
        CompletableFuture<String> reply = new CompletableFuture<>();
        call.accept(new JsonResponseHandler() {
            @Override
            public void reset(Response response) {
                reply.complete(response.received_string);
            }
        });
        return new JSONObject(reply.get(20, TimeUnit.SECONDS));
    }

    /** The calls of the camera, sharing and broadcast screens that the app does not hold, on the account's devices. */
    @Test
    public void callsForScreensChangeTheAccountsDevicesSharesAndBroadcasts() throws Exception {
        signIn("user@example.com", "secret");
        awaitSignedIn();
        ChannelId door = new ChannelId("ch-1", "cam-1");
        ChannelId porch = new ChannelId("ch-free", "cam-free");

        // The search returns the free device's name, and adding it as Porch succeeds, but the
        // camera is listed only after a forced health round.
        assertEquals("New camera", reply(h -> cloud.searchDevice(h, "cam-free")).getJSONObject("device").getString("name"));
        assertEquals(1, reply(h -> cloud.addDeviceToCloud(h, "", "{\"guid\":\"cam-free\",\"name\":\"Porch\"}")).getInt("success"));
        cloud.forceUpdateHealths();
        await(() -> cloud.getCameraByDeviceGuid("cam-free") != null);
        assertEquals("Porch", cloud.getCameraByDeviceGuid("cam-free").getName());
        await(() -> cloud.getCurrentAvailability() == Cloud.AvailabilityState.AVAILABLE); // online again after the health round
        ScreenSetupHeaders headers = settingsRoot();
        await(() -> headers.findPreference("cam-free") != null);
        assertEquals(1, reply(h -> cloud.eraseDeviceFromCloud(porch, h)).getInt("success"));
        assertEquals(1, reply(h -> cloud.searchDevice(h, "cam-free")).getInt("success")); // free to be added again
        cloud.forceUpdateHealths(); // the next health round drops it
        await(() -> headers.findPreference("cam-free") == null && cloud.getCameraByDeviceGuid("cam-free") == null);

        JSONObject share = new JSONObject().put("device_guid", "cam-1").put("user", "friend@example.com");
        // rights copies the share body through toString and adds the rights field, so both
        // requests name the same device and user.
        JSONObject rights = new JSONObject(share.toString()).put("rights", "control");
        JSONObject block = new JSONObject().put("user", "friend@example.com");
        assertEquals(1, reply(h -> cloud.requestShareCamera(share, h)).getInt("success"));
        assertEquals(1, reply(h -> cloud.requestCameraGuestUserRights(rights, h)).getInt("success"));
        // The granted rights are read back from the first shared user; after that user is blocked,
        // the list is empty.
        assertEquals("control", reply(h -> cloud.getSharedCameraUsers(door, h)).getJSONArray("users").getJSONObject(0).getString("rights"));
        reply(h -> cloud.blockUser(block, h));
        assertEquals(0, reply(h -> cloud.getSharedCameraUsers(door, h)).getJSONArray("users").length());

        JSONObject broadcast = new JSONObject().put("device_guid", "cam-1").put("channel", "ch-1");
        // published is the broadcast body plus enabled and description; refreshing with the plain
        // body returns the stored description.
        JSONObject published = new JSONObject(broadcast.toString()).put("enabled", true).put("description", "Front door");
        reply(h -> cloud.publishChannel(published, h));
        assertEquals("Front door", reply(h -> cloud.refreshPublishingDescription(broadcast, h)).getString("description"));

        // a stream of the camera started and stopped: its connection ends 8 s after the last stream stops
        cloud.willBeStartStreamCameraChannel(door);
        // Starting a stream sets the camera's enable flag at once, while the stop clears it only
        // later, which is why the test awaits it.
        assertTrue(cloud.getCameraByDeviceGuid("cam-1").enable);
        cloud.didStopStreamCameraChannel(door);
        await(() -> !cloud.getCameraByDeviceGuid("cam-1").enable);
    }

    /** The rules under sign-in: another region's account goes to its region; a session that the cloud ended (401) is renewed. */
    @Test
    public void anotherRegionsAccountIsRedirectedAndAnEndedSessionRenewed() throws Exception {
        signIn("eu@example.com", "eu");
        awaitSignedIn();
        // The camera Shop is listed only if the eu account's sign-in reached its own region.
        assertEquals("Shop", cloud.getCameraByDeviceGuid("cam-eu").getName());

        // The session id before the expiry; a renewed session must be non-empty and differ from
        // it.
        String sid = cloud.getCurrentSid();
        standIn.expireSessions();
        // the next health round, as the periodical scan starts it once the sign-in's round is over (30 s after it)
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end
                && (cloud.getCurrentSid().isEmpty() || cloud.getCurrentSid().equals(sid)); Thread.sleep(100)) {
            // Each pass starts a health round and advances the main looper 100 ms, until the
            // session id is non-empty and changed, or 60 seconds pass.
            cloud.updateHealths();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        await(() -> cloud.getCurrentAvailability() == Cloud.AvailabilityState.AVAILABLE
                && !cloud.getCurrentSid().isEmpty() && !cloud.getCurrentSid().equals(sid));
    }

    @Test
    public void demoSignsInAndSignOutDropsTheCameras() throws Exception {
        // The demo button signs in without typed credentials, leaving cloud.user as demo.
        screen.requireView().findViewById(R.id.demo_button).performClick();
        awaitSignedIn();
        assertEquals("demo", cloud.user);
        assertTrue(cloud.getCameraByDeviceGuid("cam-demo") != null);

        ScreenSetupHeaders headers = settingsRoot();
        headers.requirePreference("preference_key_cloud").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cloud preference opens a ScreenCloud inside the setup screen's content_container, so
        // screen now points at that instance rather than the first one.
        screen = (ScreenCloud) ((ScreenSetup) main()).getChildFragmentManager().findFragmentById(R.id.content_container);
        MaterialButton sign = screen.requireView().findViewById(R.id.cloud_sign_button);
        // While signed in, the sign button is checked; clicking it signs out and restores the
        // sign-in label.
        assertTrue(sign.isChecked());
        sign.performClick();
        await(() -> !cloud.hasCameras());
        assertFalse(cloud.enable);
        assertFalse(sign.isChecked());
        assertEquals(activity.getString(R.string.button_cloud_sign_in), sign.getText().toString());
    }

    @Test
    public void emptyLoginDisablesTheCloudAndAWrongPasswordShowsItsError() throws Exception {
        // Empty credentials turn the cloud off without a connection attempt; one second of looper
        // time lets any late start show.
        signIn("", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(cloud.enable);
        assertFalse(cloud.isActiveConnectingNow());
        assertEquals(activity.getString(R.string.availability_state_disabled), state());

        signIn("user@example.com", "wrong");
        await(() -> !cloud.isActiveConnectingNow());
        Thread.sleep(1000); // the end of the session renewal keeps the refusal
        // The refusal text appears both in the state view and in last_error, and the cloud stays
        // offline as INACTIVE_CLOUD.
        await(() -> state().equals("invalid username or password"));
        assertEquals(Cloud.AvailabilityState.INACTIVE_CLOUD, cloud.getCurrentAvailability());
        assertEquals("invalid username or password", cloud.last_error);
        assertFalse(cloud.isOnline());
    }

    @Test
    public void googleSignInGoesThroughTheCloudsOauth() throws Exception {
        // Set as system properties for this test's Google sign-in, and cleared in finally so later
        // tests in the same JVM don't see them.
        System.setProperty("google.signin.email", "google.user@example.com");
        System.setProperty("google.signin.token", "stand-in-google-token");
        try {
            screen.requireView().findViewById(R.id.google_sign_in_button).performClick();
            // The click starts an activity for a result; its own intent is fed back as the
            // RESULT_OK result, after which the sign-in goes through the cloud with the GOOGLE
            // method.
            Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, intent);
            await(() -> cloud.getCurrentAvailability() == Cloud.AvailabilityState.AVAILABLE);
            assertEquals("google.user@example.com", cloud.user);
            assertEquals(Cloud.AuthenticationMethod.GOOGLE, cloud.getAuthenticationMethod());
        } finally {
            System.clearProperty("google.signin.email");
            System.clearProperty("google.signin.token");
        }
    }
}
