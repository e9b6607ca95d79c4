/*
 * Exercises MainActivity's settings tab under Robolectric, against a RecorderStandIn that is
 * started before each test and stopped after it. addServer walks the user's path from the headers'
 * add-server row through discovery and the manual form to RegistratorDetails. It returns the
 * Registrator once its connection attempt ends. type stores a preference value only when the
 * preference's change listener accepts it, as the edit dialog would. The tests read results from
 * the app's Settings and server repository and from the preference rows. They cover a successful
 * add, a wrong password corrected later, refused edits with removal, and the phone and tablet
 * layouts.
 */
package dssl.client.screens.preference;

import static dssl.client.RecorderApp.await;
import static dssl.client.RecorderApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.RecorderApp;
import dssl.client.TrassirApp;
import dssl.client.restful.Registrator;
import dssl.client.restful.Server;
import dssl.client.restful.Settings;
import dssl.client.screens.ScreenSetup;
import standin.recorder.RecorderStandIn;

/**
 * The settings tab: the root's rows, adding a server against the recorder stand-in, the
 * server's details with their checks, and the one- or two-pane host.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Loaded from recorder.json. Tests that need two servers start a second one from the same
     * file.
     */
    private RecorderStandIn recorder;

    @Before
    public void startRecorder() throws Exception {
        recorder = new RecorderStandIn(new File(RecorderStandIn.DIR + "/recorder.json"));
        // Started with 0; the form is later given recorder.getPort(), not a fixed number.
        recorder.start(0);
    }

    @After
    public void stopRecorder() {
        recorder.stop();
    }

    /**
     * showSetupScreen puts ScreenSetup in the main container; idle lets that transaction run
     * before the lookup.
     */
    private static ScreenSetup openSettings(MainActivity activity) {
        activity.getCoordinatorRoot().showSetupScreen();
        idle();
        return (ScreenSetup) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static Fragment content(ScreenSetup setup) {
        idle();
        return setup.getChildFragmentManager().findFragmentById(R.id.content_container);
    }

    /**
     * Follows how an EditTextPreference applies dialog input: the change listener runs first, and
     * the text is stored only if it returns true. A rejected value therefore leaves the preference
     * as it was.
     */
    private static void type(RegistratorManipulator screen, String key, String text) {
        EditTextPreference preference = screen.requirePreference(key);
        if (preference.callChangeListener(text)) preference.setText(text);
    }

    /** Through the form, as the user adds a server; returns it once it is online. */
    private Registrator addServer(ScreenSetup setup, int port, String user, String password) throws Exception {
        // The headers container exists only in the two-pane layout. On a phone it is null, and the
        // headers are the content itself.
        Fragment pane = setup.getChildFragmentManager().findFragmentById(R.id.headers_container); // a tablet's
        ScreenSetupHeaders headers = (ScreenSetupHeaders) (pane != null ? pane : content(setup));
        headers.requirePreference("preference_key_add_server").performClick();
        ScreenSetupDiscovery discovery = (ScreenSetupDiscovery) content(setup);
        discovery.requirePreference("preference_key_add_manually").performClick();
        RegistratorAccession form = (RegistratorAccession) content(setup);
        type(form, "preference_key_registrator_host", "127.0.0.1");
        type(form, "preference_key_registrator_sdk_port", String.valueOf(port));
        type(form, "preference_key_registrator_username", user);
        type(form, "preference_key_registrator_password", password);
        form.requirePreference("preference_key_add_registrator").performClick();
        // Adding completes asynchronously, so the switch to the details is awaited rather than
        // asserted.
        await(() -> content(setup) instanceof RegistratorDetails);
        Registrator registrator = ((RegistratorDetails) content(setup)).registrator;
        // Waits only for the attempt to end, whether or not it succeeded. The wrong-password test
        // relies on getting an offline server back here.
        await(() -> !registrator.isActiveConnectingNow());
        return registrator;
    }

    @Test
    public void addedServerIsListedGoesOnlineAndShowsItsHealth() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenSetup setup = openSettings(activity);
        Registrator registrator = addServer(setup, recorder.getPort(), "admin", "admin-pass");
        Settings settings = TrassirApp.getInstance().appComponent.getSettings();

        assertTrue(registrator.isOnline());
        // The id comes from the recorder's data, not from the address typed.
        assertEquals("recorder-standin-1", registrator.id);
        // Three channels are expected under that id, as the recorder reports them.
        assertEquals(3, settings.getServerChannels(registrator.id).size());
        await(() -> settings.getServerHealth(registrator.connectionKey()) != null);
        // Health is stored under connectionKey(), not under id; 37 is the CPU value the recorder
        // reports.
        assertEquals(37, settings.getServerHealth(registrator.connectionKey()).cpu);
        // the details, open since the server was added under its first key, follow it online
        PreferenceCategory state = ((RegistratorDetails) content(setup)).requirePreference("preference_key_category_registrator_health");
        // Row 0 of the health category shows the connection state as its title; row 1 becomes
        // visible once connected.
        await(() -> activity.getString(R.string.connected_success).equals(String.valueOf(state.getPreference(0).getTitle())));
        assertTrue(state.getPreference(1).isVisible());

        // Back at the headers, each server has a row keyed by its connectionKey.
        setup.navigateBackToRoot();
        ScreenSetupHeaders headers = (ScreenSetupHeaders) content(setup);
        PreferenceCategory servers = headers.requirePreference("preference_key_category_registrators");
        await(() -> servers.findPreference(registrator.connectionKey()) != null);
        Preference row = servers.findPreference(registrator.connectionKey());
        // With no alternative name set, the row's title is the host address.
        assertEquals("127.0.0.1", row.getTitle().toString());
        assertEquals(activity.getString(R.string.availability_state_available), row.getSummary().toString());

        // the server's row opens its details; renamed and disabled there, saved on leaving
        row.performClick();
        RegistratorDetails details = (RegistratorDetails) content(setup);
        type(details, "preference_key_registrator_alternative_name", "Shop");
        // Only the listener is called, with false; the switch's own checked state is not changed.
        details.requirePreference("preference_key_registrator_enable").callChangeListener(false);
        // Leaving the details is what saves the edits, so the repository is read only after
        // navigating back.
        setup.navigateBackToRoot();
        ScreenSetupHeaders root = (ScreenSetupHeaders) content(setup);
        await(() -> root.findPreference(registrator.connectionKey()) != null);
        Preference renamed = root.requirePreference(registrator.connectionKey());
        assertEquals("Shop", renamed.getTitle().toString());
        assertEquals(activity.getString(R.string.availability_state_disabled), renamed.getSummary().toString());
        // Read blocking; index 0 is the only server this test adds.
        Registrator saved = TrassirApp.getInstance().appComponent.getServerRepository().loadAddedServers().blockingGet().get(0);
        assertEquals("Shop", saved.getName());
        assertFalse(saved.enable);
    }

    @Test
    public void wrongPasswordLeavesTheServerOfflineUntilItIsCorrected() throws Exception {
        RecorderApp.startProcess(); // the channel scan follows the process's lifecycle
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenSetup setup = openSettings(activity);
        Registrator registrator = addServer(setup, recorder.getPort(), "admin", "wrong");
        // The server stays NOT_AVAILABLE, and its last_error carries the recorder's refusal text.
        assertEquals(Server.AvailabilityState.NOT_AVAILABLE, registrator.availability);
        assertEquals("wrong user or password", registrator.last_error);

        // the next scan signs in with the corrected password; the details, open under the
        // server's first key, follow it online
        RegistratorDetails details = (RegistratorDetails) content(setup);
        // The corrected password goes through type, so the details' change listener accepts and
        // stores it.
        type(details, "preference_key_registrator_password", "admin-pass");
        // Moves the main looper's clock 30 seconds ahead without real waiting, so the scan gets
        // its next turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        PreferenceCategory state = details.requirePreference("preference_key_category_registrator_health");
        await(() -> activity.getString(R.string.connected_success).equals(String.valueOf(state.getPreference(0).getTitle())));
        assertTrue(state.getPreference(1).isVisible());
    }

    @Test
    public void detailsRefuseATakenAddressAndAnEmptyLoginAndDeleteTheServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenSetup setup = openSettings(activity);
        Registrator first = addServer(setup, recorder.getPort(), "admin", "admin-pass");
        setup.navigateBackToRoot();
        // A second recorder from the same file on another port; the finally block stops it even if
        // adding fails.
        RecorderStandIn other = new RecorderStandIn(new File(RecorderStandIn.DIR + "/recorder.json"));
        other.start(0);
        Registrator second;
        try {
            second = addServer(setup, other.getPort(), "viewer", "viewer-pass");
        } finally {
            other.stop();
        }
        assertEquals(2, TrassirApp.getInstance().appComponent.getSettings().getAddedServers().size());
        RegistratorDetails details = (RegistratorDetails) content(setup);

        // Kept to show that the refused edit leaves the port unchanged.
        int ownPort = second.getSdkPort();
        // The first server's port on the same host would make the address collide with an added
        // server, so the listener refuses it with a toast.
        details.requirePreference("preference_key_registrator_sdk_port").callChangeListener(String.valueOf(first.getSdkPort()));
        await(() -> activity.getString(R.string.hint_server_already_added).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ownPort, second.getSdkPort());

        // An empty login is refused the same way, and the user stays viewer.
        details.requirePreference("preference_key_registrator_username").callChangeListener("");
        await(() -> activity.getString(R.string.hint_user_is_empty).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("viewer", second.user);

        // The remove action asks for confirmation in a dialog; pressing its positive button
        // confirms.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_registrator_remove));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The lookup uses localId, which tells the two entries apart; the removed one must be gone
        // from the settings.
        assertNull(TrassirApp.getInstance().appComponent.getSettings().getServer(second.localId));
        // both entries are the same recorder (one guid), so the other one stays
        assertEquals(activity.getString(R.string.toast_removed_alternative_server), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneShowsOnePaneWithTheHeadersFirst() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenSetup setup = openSettings(activity);
        // The default qualifiers give a phone: there is no headers container, and the headers
        // start as the content.
        assertNull(setup.requireView().findViewById(R.id.headers_container));
        assertTrue(content(setup) instanceof ScreenSetupHeaders);
        setup.navigateTo(new RegistratorAccession());
        RegistratorAccession form = (RegistratorAccession) content(setup);
        // letters can't be typed into the port
        form.requirePreference("preference_key_registrator_sdk_port").performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText port = dialog.findViewById(android.R.id.edit);
        port.setText("");
        // Typed as key events from the virtual keyboard map so the field's input rules apply to
        // each key; only the two digits remain.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("80a".toCharArray()))
            port.dispatchKeyEvent(key);
        assertEquals("80", port.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog writes 80 to the form's model as a number.
        assertEquals(80, form.model.getSdkPort());
        // After reassign, the content is the headers again.
        setup.reassign();
        assertTrue(content(setup) instanceof ScreenSetupHeaders);
    }

    /**
     * Tablet qualifiers: the headers get their own pane, and discovery is the first content beside
     * it.
     */
    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-xlarge-land")
    public void tabletShowsTheHeadersBesideTheContent() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenSetup setup = openSettings(activity);
        idle();
        ScreenSetupHeaders headers = (ScreenSetupHeaders) setup.getChildFragmentManager().findFragmentById(R.id.headers_container);
        assertTrue(content(setup) instanceof ScreenSetupDiscovery);

        // two servers added beside the headers: each one's details follow it online, each has one row
        RecorderStandIn other = new RecorderStandIn(new File(RecorderStandIn.DIR + "/recorder.json"));
        other.start(0);
        try {
            // The same steps run for each port. The headers pane stays in place while the content
            // changes, so each server's row is read from it directly.
            for (int port : new int[]{recorder.getPort(), other.getPort()}) {
                Registrator registrator = addServer(setup, port, "admin", "admin-pass");
                PreferenceCategory state = ((RegistratorDetails) content(setup)).requirePreference("preference_key_category_registrator_health");
                await(() -> activity.getString(R.string.connected_success).equals(String.valueOf(state.getPreference(0).getTitle())));
                assertTrue(state.getPreference(1).isVisible());
                assertEquals(activity.getString(R.string.availability_state_available),
                        headers.requirePreference(registrator.connectionKey()).getSummary().toString());
            }
        } finally {
            other.stop();
        }
        // Exactly two rows, one for each server added.
        assertEquals(2, ((PreferenceCategory) headers.requirePreference("preference_key_category_registrators")).getPreferenceCount());

        // The first back leaves the details and returns to discovery, and the activity stays open.
        activity.onBackPressed();
        assertTrue(content(setup) instanceof ScreenSetupDiscovery);
        assertFalse(activity.isFinishing());
        // With discovery as the content's root, the next back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
