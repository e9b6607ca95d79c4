package dssl.client.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.restful.Cloud;
import dssl.client.screens.preference.ScreenSetupHeaders;
import dssl.client.screens.wall.Wall2;
import standin.cloud.CloudStandIn;

/** C1-C5, C7: signing in to the cloud on ScreenCloud, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudSignInTest {
    private CloudStandIn standIn;
    private MainActivity activity;
    private Cloud cloud;

    @Before
    public void start() throws Exception {
        standIn = new CloudStandIn(new File(CloudStandIn.DIR + "/cloud.json"));
        for (int tries = 0; ; tries++) {
            try {
                standIn.start(443);
                break;
            } catch (java.net.BindException busy) { // another suite holds the port
                if (tries == 300) throw busy;
                Thread.sleep(1000);
            }
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        cloud = TrassirApp.getInstance().appComponent.getCloud();
        await(() -> screen() != null);
    }

    @After
    public void stop() {
        standIn.stop();
    }

    private ScreenCloud screen() {
        Object current = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        return current instanceof ScreenCloud ? (ScreenCloud) current : null;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void signIn(String login, String password) {
        ((TextInputLayout) screen().requireView().findViewById(R.id.cloud_editable_login)).getEditText().setText(login);
        ((TextInputLayout) screen().requireView().findViewById(R.id.cloud_editable_password)).getEditText().setText(password);
        screen().requireView().findViewById(R.id.cloud_sign_button).performClick();
    }

    private String state() {
        return ((TextView) screen().requireView().findViewById(R.id.cloud_connection_state)).getText().toString();
    }

    @Test
    public void signInListsTheRegistratorAndCamerasOnTheSettingsRoot() throws Exception {
        signIn("user@example.com", "secret");
        assertEquals(activity.getString(R.string.connecting), state());
        await(() -> cloud.getCurrentAvailability() == Cloud.AvailabilityState.AVAILABLE && cloud.hasCameras());
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof Wall2);

        activity.getCoordinatorRoot().showSetupScreen();
        shadowOf(Looper.getMainLooper()).idle();
        ScreenSetup setup = (ScreenSetup) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        ScreenSetupHeaders headers = (ScreenSetupHeaders) setup.getChildFragmentManager().findFragmentById(R.id.content_container);
        PreferenceCategory cameras = headers.requirePreference("preference_key_category_cameras");
        PreferenceCategory registrators = headers.requirePreference("preference_key_category_registrators");
        await(() -> cameras.getPreferenceCount() > 0 && registrators.getPreferenceCount() > 0);
        assertEquals("Door", cameras.getPreference(0).getTitle().toString());
        assertEquals("Office", registrators.getPreference(0).getTitle().toString());
    }
}
