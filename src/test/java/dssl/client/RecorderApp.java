/*
 * Starts a RecorderStandIn, opens MainActivity and adds that recorder as a server through the
 * Settings screens as a user would, then keeps the resulting Registrator. It also offers static
 * helpers that other tests share: starting the CloudStandIn on port 443 with retries, saving a
 * cloud account in the default shared preferences, installing the androidx startup providers, and
 * running the main looper with idle() and await(). The constructor's order matters: the recorder
 * must be started before its port is typed into the form, and each content() call idles the looper
 * so the screen a click opened is attached.
 */
package dssl.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceManager;
import androidx.startup.InitializationProvider;
import dssl.client.screens.BasePreferenceScreen;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import dssl.client.restful.Registrator;
import dssl.client.screens.ScreenSetup;
import dssl.client.screens.preference.RegistratorDetails;
import standin.cloud.CloudStandIn;
import standin.recorder.RecorderStandIn;

/** The app started from MainActivity with the recorder stand-in added as a server through Settings. */
public class RecorderApp {
    public final RecorderStandIn recorder;
    public final ActivityController<MainActivity> controller;
    public final Registrator server;

    public RecorderApp() throws Exception {
        this(new File(RecorderStandIn.DIR + "/recorder.json"));
    }

    /** With the recorder's data from this file, which may be changed while it runs. */
    public RecorderApp(File data) throws Exception {
        recorder = new RecorderStandIn(data);
        // start(0) is followed by getPort() when filling the form, so the port typed is whatever
        // the recorder reports once started.
        recorder.start(0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity().getCoordinatorRoot().showSetupScreen();
        ScreenSetup setup = (ScreenSetup) current();
        // Each click is followed by a fresh content() lookup, because the screen a click opens
        // replaces the fragment in content_container.
        content(setup).requirePreference("preference_key_add_server").performClick();
        content(setup).requirePreference("preference_key_add_manually").performClick();
        BasePreferenceScreen form = content(setup);
        type(form, "preference_key_registrator_host", "127.0.0.1");
        type(form, "preference_key_registrator_sdk_port", String.valueOf(recorder.getPort()));
        type(form, "preference_key_registrator_username", "admin");
        type(form, "preference_key_registrator_password", "admin-pass");
        // Submitting should move setup to RegistratorDetails within await's 15 s; the registrator
        // then has another 15 s to come online, or the constructor fails on the assertion.
        form.requirePreference("preference_key_add_registrator").performClick();
        await(() -> content(setup) instanceof RegistratorDetails);
        server = ((RegistratorDetails) content(setup)).registrator;
        await(server::isOnline);
    }

    /** The cloud stand-in on port 443, which other runs of the suite on this machine may hold for a while. */
    public static CloudStandIn startCloud() throws Exception {
        return startCloud(new CloudStandIn(new File(CloudStandIn.DIR + "/cloud.json")));
    }

    public static CloudStandIn startCloud(CloudStandIn cloud) throws Exception {
        // Retries the bind every 500 ms for up to 300000 ms (5 minutes); a BindException after
        // that deadline is rethrown, while any other exception escapes at once.
        for (long end = System.currentTimeMillis() + 300000; ; Thread.sleep(500)) {
            try {
                cloud.start(443);
                return cloud;
            } catch (BindException busy) {
                if (System.currentTimeMillis() > end) throw busy;
            }
        }
    }

    /** What a start finds after a run that signed in to the cloud: the account saved by that sign-in. */
    public static void saveCloudAccount(String login, String password) {
        // Enables the cloud with the EMAIL auth type and the given login; commit() writes
        // synchronously, so the values are stored before an activity started next reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("preference_key_cloud_enable", true).putString("preference_key_cloud_auth_type", "EMAIL")
                .putString("preference_key_cloud_account", login).putString("preference_key_cloud_password", password).commit();
    }

    /**
     * What the system does at the process's start and Robolectric leaves to the test: it installs the manifest's
     * providers (the process lifecycle, which the app's periodical cloud scan follows).
     */
    public static void startProcess() {
        // The authority must match the provider's entry in the merged manifest.
        Robolectric.setupContentProvider(InitializationProvider.class, "dssl.client.androidx-startup");
    }

    public MainActivity activity() {
        return controller.get();
    }

    public Fragment current() {
        // idle() first, so pending fragment transactions have landed before main_container is
        // looked up.
        idle();
        return activity().getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    public void tab(int menuId) {
        ((BottomNavigationView) activity().findViewById(R.id.bottom_navigation)).setSelectedItemId(menuId);
        idle();
    }

    public void stop() {
        recorder.stop();
    }

    private static BasePreferenceScreen content(ScreenSetup setup) {
        idle();
        return (BasePreferenceScreen) setup.getChildFragmentManager().findFragmentById(R.id.content_container);
    }

    private static void type(BasePreferenceScreen screen, String key, String text) {
        EditTextPreference preference = screen.requirePreference(key);
        // Goes through callChangeListener as a user's edit does, so the screen's listener can
        // validate the text; a rejected text is not stored.
        if (preference.callChangeListener(text)) preference.setText(text);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 15000);
    }

    /**
     * Polls the condition while the wall-clock deadline lasts, each round moving the main looper's
     * clock 50 ms and sleeping 20 ms so background threads can answer. The final assertTrue fails
     * the test on timeout. For example, with 15000 ms and a condition that never holds, about 750
     * rounds run, moving the looper clock roughly 37 s.
     */
    public static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
