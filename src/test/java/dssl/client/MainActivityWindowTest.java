/*
 * Robolectric tests that drive MainActivity through its screens and check what they do to its
 * window: the maintenance banner fed by a Firestore file named in a system property, the PIN lock
 * set on the protection screen and asked for on later starts, the debug overlay tiers reached by
 * tapping the version on the about screen, and the title, navigation icon, toolbar background and
 * bottom tabs each screen sets. Each test begins with MainActivityStartTest.start() and moves on
 * with idle() or await() from RecorderApp, so queued main-looper work has run before each
 * assertion.
 */
package dssl.client;

import static dssl.client.RecorderApp.await;
import static dssl.client.MainActivityStartTest.current;
import static dssl.client.RecorderApp.idle;
import static dssl.client.MainActivityStartTest.settingsContent;
import static dssl.client.MainActivityStartTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import dssl.client.navigation.NavigationUtils;
import dssl.client.restful.ChannelId;
import dssl.client.screens.preference.ScreenAbout;
import dssl.client.screens.preference.ScreenProtection;
import dssl.client.screens.preference.ScreenSetupHeaders;

/**
 * The maintenance banner, the PIN lock chosen on the protection screen, the debug overlay
 * unlocked on the about screen, what screens ask of the window.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityWindowTest {

    @Test
    public void bannerShowsWhileAMaskMatchesAndStaysLiveAfterPause() throws Exception {
        // Writes a temporary Firestore file whose maintenance/nodes document lists the mask "*",
        // and names it in firebase.firestore.file before start() so the started app can read it.
        File masks = File.createTempFile("firestore", ".json");
        Files.write(masks.toPath(), "{\"maintenance/nodes\": {\"masks\": [\"*\"]}}".getBytes());
        System.setProperty("firebase.firestore.file", masks.getPath());
        try {
            MainActivity activity = start();
            View banner = activity.findViewById(R.id.maintenance_banner);
            // the sign-in screen forces the cloud's alerts; "*" puts every node under maintenance
            await(banner::isShown);
            assertTrue(banner.isShown());

            // The banner must keep following the masks after a pause and resume: switching to the
            // setup screen afterwards must still hide it.
            MainActivityStartTest.pauseAndResume();
            // neither forced by the screen nor wanted by an enabled cloud (it is off)
            activity.getCoordinatorRoot().showSetupScreen();
            await(() -> !banner.isShown());
            assertFalse(banner.isShown());
        } finally {
            // Cleared in finally so a failed assertion does not leave later tests reading this
            // file.
            System.clearProperty("firebase.firestore.file");
        }
    }

    /** Types the PIN on the lock screen as its user does. */
    private static AppLockActivity enter(Intent lock, String pin) {
        // Builds the lock activity from the intent MainActivity started, takes the first child of
        // its content view as the PIN field and submits the text with the IME done action. It
        // returns the activity so callers can read its result code or whether it is finishing.
        AppLockActivity screen = Robolectric.buildActivity(AppLockActivity.class, lock).setup().get();
        EditText field = (EditText) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        field.setText(pin);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return screen;
    }

    /**
     * Opens setup, then the protection entry of the headers, and returns the switch that turns the
     * PIN on; idle() lets the setup fragments attach before settingsContent reads them.
     */
    private static SwitchPreferenceCompat protectionSwitch(MainActivity activity) {
        activity.getCoordinatorRoot().showSetupScreen();
        idle();
        ((ScreenSetupHeaders) settingsContent(activity)).requirePreference("preference_key_protection_settings").performClick();
        return ((ScreenProtection) settingsContent(activity)).requirePreference("preference_key_previous_enable_pin");
    }

    @Test
    public void pinChosenOnTheProtectionScreenLocksTheNextStartsUntilTurnedOff() throws Exception {
        MainActivity activity = start();
        SwitchPreferenceCompat pin = protectionSwitch(activity);
        // Turning the switch on starts the PIN chooser. Its intent is replayed into a real
        // AppLockActivity where 2580 is typed, and that activity's result code is handed back to
        // MainActivity as the chooser's answer.
        pin.performClick();
        Intent choose = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(choose, shadowOf(enter(choose, "2580")).getResultCode(), null);
        idle();
        assertTrue(pin.isChecked());
        // Back returns to the headers, whose protection entry must now carry the on summary.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.protection_on_summary), ((ScreenSetupHeaders) settingsContent(activity))
                .requirePreference("preference_key_protection_settings").getSummary().toString());

        // A fresh start must first launch AppLockActivity: a wrong PIN (0000) leaves it open,
        // while the chosen one finishes it.
        MainActivity next = start();
        Intent lock = shadowOf(next).getNextStartedActivity();
        assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
        assertFalse(enter(lock, "0000").isFinishing());
        assertTrue(enter(lock, "2580").isFinishing());

        // With protection switched off on the second activity, a third start must launch no other
        // activity at all.
        protectionSwitch(next).performClick();
        assertNull(shadowOf(start()).getNextStartedActivity());
    }

    /** The debug overlay unlocked from the about screen's version: three taps show the threads, nine the log tail (logcat -d) instead. */
    @Test
    public void debugOverlayTiersFollowTheTapsOnTheAboutScreensVersion() throws Exception {
        MainActivity activity = start();
        // touchSecretCounter is static, so it is zeroed here and again at the end, keeping taps
        // counted elsewhere from shifting the tiers.
        MainActivity.touchSecretCounter = 0;
        View stub = activity.findViewById(R.id.debug_stub);
        // The stub's parent and index are kept because the overlay, once shown, is looked up at
        // the stub's slot; a long press before any taps must leave the stub there.
        ViewGroup parent = (ViewGroup) stub.getParent();
        int index = parent.indexOfChild(stub);
        activity.mToolbar.performLongClick();
        assertEquals(stub, parent.getChildAt(index));

        activity.navigateByMenuItem(R.id.menu_action_info);
        idle();
        Preference version = ((ScreenAbout) settingsContent(activity)).requirePreference("preference_key_about_version");
        // Three taps reach the first tier: the next long press puts a TextView in the stub's slot,
        // whose text starts with the heap line and later lists the threads.
        for (int i = 0; i < 3; i++) version.performClick();
        activity.mToolbar.performLongClick();
        TextView overlay = (TextView) parent.getChildAt(index);
        await(() -> overlay.getText().toString().contains("Threads"));
        assertTrue(overlay.getText().toString().startsWith("Heap alloc"));

        // Six more taps, nine in all, switch the same overlay to the log tail, awaited until it
        // ends with a line holding []; a further long press hides it.
        for (int i = 0; i < 6; i++) version.performClick();
        await(() -> overlay.getText().toString().endsWith("\n[]"));
        activity.mToolbar.performLongClick();
        assertEquals(View.GONE, overlay.getVisibility());
        MainActivity.touchSecretCounter = 0;
    }

    @Test
    public void screensSetTitleNavigationButtonToolbarStyleAndBottomBar() throws Exception {
        // Setup shows the settings title with the drawer arrow, while a pushed screen such as the
        // news feed carries a navigation icon of another kind.
        MainActivity activity = start();
        ActionBar actionBar = activity.getSupportActionBar();
        View tabs = activity.findViewById(R.id.bottom_navigation);
        activity.getCoordinatorRoot().showSetupScreen();
        idle();
        assertEquals(activity.getString(R.string.settings), actionBar.getTitle().toString());
        assertTrue(activity.mToolbar.getNavigationIcon() instanceof DrawerArrowDrawable);

        activity.getNavigationRoot().navigateTo(NavigationUtils.Destination.NewsFeed.INSTANCE);
        idle();
        assertTrue(activity.mToolbar.getNavigationIcon() != null
                && !(activity.mToolbar.getNavigationIcon() instanceof DrawerArrowDrawable));
        activity.onBackPressed();
        idle();

        // A channel info screen hides the bottom tabs, makes the toolbar background fully
        // transparent (alpha 0) and drops the navigation icon. Back to setup restores the tabs,
        // the opaque background (alpha 255) and the drawer arrow.
        activity.getNavigationRoot().navigateTo(
                new NavigationUtils.Destination.SubscriptionChannelInfo(new ChannelId("ch-1", "cam-1")));
        idle();
        assertEquals(View.GONE, tabs.getVisibility());
        assertEquals(0, activity.mToolbar.getBackground().getAlpha());
        assertNull(activity.mToolbar.getNavigationIcon());

        activity.onBackPressed();
        idle();
        assertTrue(current(activity) instanceof dssl.client.screens.ScreenSetup);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(255, activity.mToolbar.getBackground().getAlpha());
        assertTrue(activity.mToolbar.getNavigationIcon() instanceof DrawerArrowDrawable);
    }
}
