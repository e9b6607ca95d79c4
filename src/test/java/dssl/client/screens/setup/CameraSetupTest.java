/*
 * Drives MainActivity's settings tab through camera set-up under Robolectric and checks where each
 * flow ends. Every step reads the current screen again through content(), which idles the main
 * looper first so that pending fragment transactions take effect. The wifi helper sets up fake
 * wifi state before or during a test; the AirLink test then delivers a ConnectivityEvent so the
 * open screen picks the change up. The hotspot and manual tests start a cloud through
 * RecorderApp.startCloud, sign in through openCameraSetUpSignedIn, and stop the cloud in a finally
 * block even when an assertion fails.
 */
package dssl.client.screens.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.RecorderApp;
import dssl.client.camera.setup.AirlinkTransmitter;
import dssl.client.eventbus.Subscribe;
import dssl.client.events.ConnectivityEvent;
import dssl.client.events.SubscriptionWindow;
import dssl.client.screens.ScreenSetup;
import dssl.client.screens.preference.ScreenSetupHeaders;
import dssl.client.screens.setup.hotspot.wifi.ScreenWifiSelection;
import standin.cloud.CloudStandIn;

/**
 * Camera set-up inside the settings tab: AirLink, the hotspot flow through its preparation step, and
 * the manual add.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSetupTest {

    /**
     * Idles the main looper after showSetupScreen so the fragment transaction is applied; without
     * that, findFragmentById could still return null.
     */
    private ScreenSetup openSettings(MainActivity activity) {
        activity.getCoordinatorRoot().showSetupScreen();
        shadowOf(Looper.getMainLooper()).idle();
        return (ScreenSetup) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Idles before the lookup, so the result reflects any navigateTo or click made just before;
     * callers call it again after each step rather than keeping the old fragment.
     */
    private Fragment content(ScreenSetup setup) {
        shadowOf(Looper.getMainLooper()).idle();
        return setup.getChildFragmentManager().findFragmentById(R.id.content_container);
    }

    /**
     * Sets both sources of wifi state together: the ConnectivityManager's wifi NetworkInfo and the
     * WifiManager's connection info. The SSID is given to the connection only when connected,
     * while the single scan result always carries the given ssid and capabilities.
     */
    private void wifi(boolean connected, String ssid, String capabilities) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments are detailed state, network type, subtype 0, available true, then the coarse
        // state, all following the connected flag.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(connected ? ssid : "");
        shadowOf(wifiManager).setConnectionInfo(info);
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        shadowOf(wifiManager).setScanResults(Collections.singletonList(result));
    }

    @Test
    public void airLinkChecksTheWifiAndSendsItsPasswordThenReturnsToDiscovery() {
        // The wifi is set to disconnected before the activity is built, so AirLink first shows its
        // not-connected text and the choose-wifi button label.
        wifi(false, "", "");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenSetup setup = openSettings(activity);
        // Discovery is pushed first because it is the screen the flow is expected to return to
        // after the transmission.
        setup.navigateTo(new ScreenCameraDiscovery());
        setup.navigateTo(ScreenAirLink.newInstance());
        ScreenAirLink airLink = (ScreenAirLink) content(setup);
        TextView name = airLink.requireView().findViewById(R.id.network_name);
        Button next = airLink.requireView().findViewById(R.id.btnDefault);
        assertEquals(activity.getString(R.string.wifi_not_connected), name.getText().toString());
        assertEquals(activity.getString(R.string.choose_wifi), next.getText().toString());

        wifi(true, "Home", "[WPA2-PSK-CCMP][ESS]");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Changing the fake state alone is not asserted to reach the screen; the test publishes
        // the current wifi NetworkInfo as a ConnectivityEvent with the Create tag, then idles so
        // the screen can update its name, status and button.
        SubscriptionWindow.getConnectivitySubscription().send(
                new ConnectivityEvent(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)), Subscribe.Tags.Create);
        shadowOf(Looper.getMainLooper()).idle();
        TextView status = airLink.requireView().findViewById(R.id.network_status);
        assertEquals("Home", name.getText().toString());
        assertEquals(activity.getString(R.string.wifi_ready), status.getText().toString());
        assertTrue(next.isEnabled());

        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The password dialog is a child fragment of AirLink, found by the tag equal to
        // PasswordTyper's simple class name.
        ScreenAirLink.PasswordTyper typer = (ScreenAirLink.PasswordTyper)
                airLink.getChildFragmentManager().findFragmentByTag(ScreenAirLink.PasswordTyper.class.getSimpleName());
        AlertDialog dialog = (AlertDialog) typer.getDialog();
        EditText password = ((TextInputLayout) dialog.findViewById(R.id.password_place)).getEditText();
        password.setText("secret-1");
        // The positive button submits "secret-1"; after idling, the content is the progress
        // screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(setup) instanceof ScreenAirlinkProgress);

        // Polls for up to 10 s of wall time. Each round advances the main looper by 100 ms of
        // virtual time and sleeps 50 ms of real time, so work on the main looper and work on other
        // threads can both progress.
        long deadline = System.currentTimeMillis() + 10000;
        while (!(content(setup) instanceof ScreenCameraDiscovery) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(content(setup) instanceof ScreenCameraDiscovery);
        List<AirlinkTransmitter.Transmission> sent = AirlinkTransmitter.getTransmissions();
        // Only the last recorded transmission is checked, since the list may hold transmissions
        // from earlier work.
        AirlinkTransmitter.Transmission last = sent.get(sent.size() - 1);
        assertEquals("Home", last.ssid);
        assertEquals("secret-1", last.password);
    }

    /**
     * Starts the app of a user who signed in to the cloud stand-in at an earlier run and presses the settings tab's
     * "Set up a camera", usable from the next cloud session event (at worst the next health round, 32 s apart).
     */
    private ScreenSetup openCameraSetUpSignedIn() throws InterruptedException {
        // The account is saved before startProcess so the process starts as an already signed-in
        // user.
        RecorderApp.saveCloudAccount("user@example.com", "secret");
        RecorderApp.startProcess();
        ScreenSetup setup = openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
        ScreenSetupHeaders headers = (ScreenSetupHeaders) content(setup);
        // Waits up to 60 s for the preference to become enabled, which covers the 32 s worst case
        // noted above.
        RecorderApp.await(() -> headers.requirePreference("preference_key_setup_camera").isEnabled(), 60000);
        headers.requirePreference("preference_key_setup_camera").performClick();
        return setup;
    }

    @Test
    public void hotspotPathGoesFromTheModelToTheWifiSelectionThroughThePreparationStep() throws Exception {
        // The cloud is started before sign-in so the saved account can open a session.
        CloudStandIn cloud = RecorderApp.startCloud();
        try {
            ScreenSetup setup = openCameraSetUpSignedIn();
            content(setup).requireView().findViewById(R.id.camera_discovery_hotspot).performClick();
            ListView models = content(setup).requireView().findViewById(R.id.camera_model_list);
            models.performItemClick(null, 0, 0); // TR-W2B5, with a speaker
            // The QR hint button leads to the preparation screen checked below.
            content(setup).requireView().findViewById(R.id.qr_hint_button).performClick();
            Fragment prepare = content(setup);
            TextView body = prepare.requireView().findViewById(R.id.screen_prepare_camera_body);
            Button button = prepare.requireView().findViewById(R.id.screen_prepare_camera_button);
            assertEquals(setup.getString(R.string.prepare_camera_body), body.getText().toString());
            assertFalse(button.isEnabled());

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            assertTrue(button.isEnabled());
            button.performClick();
            // No explicit idle is needed here because content() idles before its lookup.
            assertTrue(content(setup) instanceof ScreenWifiSelection);
        } finally {
            cloud.stop();
        }
    }

    /** The manual add through its screen: a free camera of the cloud stand-in added by its serial number, then listed on the settings tab. */
    @Test
    public void manualPathAddsAFreeCameraThatTheSettingsTabThenLists() throws Exception {
        CloudStandIn cloud = RecorderApp.startCloud();
        try {
            ScreenSetup setup = openCameraSetUpSignedIn();
            content(setup).requireView().findViewById(R.id.camera_discovery_manual).performClick();
            View form = content(setup).requireView();
            ((EditText) form.findViewById(R.id.add_manually_serial)).setText("cam-free");
            ((EditText) form.findViewById(R.id.add_manually_name)).setText("Porch");
            form.findViewById(R.id.add_manually_button).performClick();
            RecorderApp.await(() -> content(setup) instanceof ScreenCameraAdded, 30000);

            // Settings is shown again on the same activity to get fresh headers, whose camera
            // preference is keyed by serial and titled by the entered name.
            ScreenSetupHeaders headers = (ScreenSetupHeaders) content(openSettings((MainActivity) setup.requireActivity()));
            RecorderApp.await(() -> headers.findPreference("cam-free") != null, 30000);
            assertEquals("Porch", headers.findPreference("cam-free").getTitle().toString());
        } finally {
            cloud.stop();
        }
    }
}
