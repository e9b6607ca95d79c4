/*
 * Drives MainActivity under Robolectric through launches, tab and drawer selections, back presses,
 * links and intents. Each test checks which fragment sits in the main container, or in the
 * settings tab's content container. The static start helper keeps the last ActivityController and
 * ends that activity before building the next one, so tests can simulate relaunches; the
 * remote-config test reuses start and dialog. Actions are followed by idle or await so that their
 * effects have happened before the assertions run.
 */
package dssl.client;

import static dssl.client.RecorderApp.await;
import static dssl.client.RecorderApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import javax.inject.Inject;

import dssl.client.billing.ScreenAccountManagement;
import dssl.client.dialogs.RateAppDialog;
import dssl.client.dialogs.SupportDialog;
import dssl.client.modules.ui.ScreenModulesAdaptive;
import dssl.client.myservices.ui.ScreenMyServices;
import dssl.client.news.ui.NewsFeedScreen;
import dssl.client.restful.Cloud;
import dssl.client.restful.LocalTrassir;
import dssl.client.restful.Settings;
import dssl.client.screens.ScreenCloud;
import dssl.client.screens.ScreenSetup;
import dssl.client.screens.ScreenVideoPager;
import dssl.client.screens.alarms.categories.AlarmCategoriesSettingsBottomSheetDialog;
import dssl.client.screens.alarms.details.ScreenAlarmDetails;
import dssl.client.screens.archive.ScreenArchive;
import dssl.client.screens.preference.RegistratorDetails;
import dssl.client.screens.preference.ScreenAbout;
import dssl.client.screens.wall.Wall2;
import dssl.client.util.Utils;

/** The start by state, the tabs, the drawer, back, links and intents, the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    /**
     * Controller of the latest start, used by pauseAndResume, newIntent and activity().
     */
    private static ActivityController<MainActivity> last;

    /** Starts MainActivity as the launcher or a sender does (the one before it ends) and waits for its first screen. */
    public static MainActivity start(Intent intent) throws InterruptedException {
        // Only a live activity of the current application is torn down; one left from an earlier
        // test's application is not touched.
        if (last != null && last.get().getApplication() == TrassirApp.getInstance() && !last.get().isDestroyed()) {
            last.pause().stop().destroy();
        }
        // setup() takes the activity through create, start and resume.
        last = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = last.get();
        await(() -> current(activity) != null);
        return activity;
    }

    static MainActivity start() throws InterruptedException {
        // The same intent the launcher sends.
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static void pauseAndResume() {
        last.pause().resume();
        idle();
    }

    public static void newIntent(Intent intent) {
        last.newIntent(intent);
        idle();
    }

    static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The screen the settings tab shows beside or after its root. */
    static Fragment settingsContent(MainActivity activity) {
        // Idles first, so the tab's pending fragment transactions have run.
        idle();
        return current(activity).getChildFragmentManager().findFragmentById(R.id.content_container);
    }

    static Fragment dialog(MainActivity activity) {
        // Dialogs the activity shows are looked up by the tag root_dialog.
        return activity.getSupportFragmentManager().findFragmentByTag("root_dialog");
    }

    static Settings settings() {
        return TrassirApp.getInstance().getAppComponent().getSettings();
    }

    private static void drawerItem(MainActivity activity, int id) {
        // The drawer is the view of the fragment in navigation_drawer; performIdentifierAction
        // runs the same handler as tapping the item.
        NavigationView drawer = (NavigationView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        drawer.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static LocalTrassir addServer() {
        LocalTrassir server = new LocalTrassir();
        // A server with a fresh local id and connection key is saved in the settings, so later
        // starts see a saved server and server intents can find srv-1.
        server.localId = Utils.generateLocalId();
        server.id = "srv-1";
        server.name = "Office";
        server.address = "127.0.0.1";
        server.renewConnectionKey();
        settings().addServer(server);
        return server;
    }

    @Test
    public void firstLaunchSignsInOnTheWallThenSetupOnLaterLaunches() throws Exception {
        MainActivity activity = start();
        // the component set every injected field of the activity
        for (Field field : MainActivity.class.getDeclaredFields()) {
            if (!field.isAnnotationPresent(Inject.class)) continue;
            field.setAccessible(true);
            assertNotNull(field.getName(), field.get(activity));
        }
        assertTrue(String.valueOf(current(activity)), current(activity) instanceof ScreenCloud);
        // The first launch shows ScreenCloud on the wall tab and stores first_launch as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("first_launch", true));
        assertTrue(activity.isUILoaded && activity.isNewsProcessed);

        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        tabs.setSelectedItemId(R.id.menu_action_settings);
        idle();
        assertTrue(String.valueOf(current(activity)), current(activity) instanceof ScreenSetup);
        tabs.setSelectedItemId(R.id.menu_action_wall);
        idle();
        assertTrue(current(activity) instanceof ScreenCloud);
        // Reselecting the wall tab while it shows ScreenCloud brings up Wall2.
        tabs.setSelectedItemId(R.id.menu_action_wall);
        idle();
        assertEquals(Wall2.class, current(activity).getClass());

        // A later launch, with first_launch now false, opens ScreenSetup.
        assertTrue(current(start()) instanceof ScreenSetup);
    }

    @Test
    public void savedServerOpensTheWallAndTheFifthLaunchAsksForARating() throws Exception {
        start();
        addServer();
        // The launch count is stored one short of the prompt threshold, so the next start is the
        // one that prompts.
        activity().getSharedPreferences("rate_app", Context.MODE_PRIVATE).edit()
                .putInt("launch_count", RateAppDialog.LAUNCHES_UNTIL_PROMPT - 1).commit();
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity activity = start();
        assertEquals(Wall2.class, current(activity).getClass());
        // The rating prompt is the latest dialog and shows rate_app_message.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.rate_app_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    private static MainActivity activity() {
        return last.get();
    }

    @Test
    public void drawerItemsOpenTheirScreensDialogsAndActions() throws Exception {
        MainActivity activity = start();
        drawerItem(activity, R.id.menu_action_news);
        assertTrue(current(activity) instanceof NewsFeedScreen);
        drawerItem(activity, R.id.menu_action_services);
        assertTrue(current(activity) instanceof ScreenMyServices);
        drawerItem(activity, R.id.menu_action_modules);
        assertTrue(current(activity) instanceof ScreenModulesAdaptive);
        drawerItem(activity, R.id.menu_action_money);
        assertTrue(current(activity) instanceof ScreenAccountManagement);
        drawerItem(activity, R.id.menu_action_chat);
        assertTrue(dialog(activity) instanceof SupportDialog);
        // Sign-in and info open in the settings tab's content container, not in the main
        // container.
        drawerItem(activity, R.id.menu_action_signin);
        assertTrue(settingsContent(activity) instanceof ScreenCloud);
        drawerItem(activity, R.id.menu_action_info);
        assertTrue(settingsContent(activity) instanceof ScreenAbout);

        Cloud cloud = TrassirApp.getInstance().getAppComponent().getCloud();
        // A user and the enable flag are set, so signing out has a session to end.
        cloud.user = "user@example.com";
        cloud.enable = true;
        drawerItem(activity, R.id.menu_action_signout);
        assertFalse(cloud.isUserSignedIn());
    }

    @Test
    public void backClosesAnOpenDrawerElseStepsBack() throws Exception {
        MainActivity activity = start();
        drawerItem(activity, R.id.menu_action_news);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(activity.isDrawerOpen());

        // Holds the latest drawer state the listener saw; an array, so the anonymous class can
        // write to it.
        int[] drawerState = {DrawerLayout.STATE_IDLE};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState[0] = newState;
            }
        });

        // With the drawer open, back starts closing it (STATE_SETTLING) and keeps the news screen;
        // once the drawer is closed, back returns to ScreenCloud.
        activity.onBackPressed();
        idle();
        assertEquals(DrawerLayout.STATE_SETTLING, drawerState[0]);
        assertTrue(current(activity) instanceof NewsFeedScreen);
        drawer.closeDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        idle();
        assertTrue(current(activity) instanceof ScreenCloud);
    }

    @Test
    public void linksAndActionsOpenTheirScreensFromAColdStartAndWhileRunning() throws Exception {
        // An alarm link with a numeric id selects the alarms tab and opens that alarm's details.
        MainActivity activity = start(view("trassir://host/a/1001"));
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        assertEquals(R.id.menu_action_alarms, tabs.getSelectedItemId());
        assertTrue(current(activity) instanceof ScreenAlarmDetails);

        // A link with a server, a channel and a time in seconds opens the archive; back from it
        // lands on the live video pager.
        activity = start(view("trassir://host/a/srv-1/srv-ch-1/1700000000"));
        MainActivity archived = activity;
        await(() -> current(archived) instanceof ScreenArchive);
        activity.onBackPressed();
        idle();
        assertTrue(current(activity) instanceof ScreenVideoPager);

        // not an alarm id, and too short for a channel: the link is not handled
        Fragment shown = current(activity);
        newIntent(view("trassir://host/a/abc"));
        assertEquals(shown, current(activity));
        // A home link of type money_statement opens account management.
        newIntent(view("trassir://home?type=money_statement"));
        assertTrue(current(activity) instanceof ScreenAccountManagement);
        newIntent(new Intent(MainActivity.ACTION_ADD_CAMERA));
        assertEquals(Wall2.class, current(activity).getClass());
        // Server and channel without a time open live video.
        newIntent(view("trassir://host/a/srv-1/srv-ch-1"));
        MainActivity live = activity;
        await(() -> current(live) instanceof ScreenVideoPager);
        newIntent(new Intent(MainActivity.ACTION_ALARM_SETTINGS_VIEW));
        assertTrue(dialog(activity) instanceof AlarmCategoriesSettingsBottomSheetDialog);

        // The server must be saved first so the show-server intent finds it by id.
        LocalTrassir server = addServer();
        newIntent(new Intent(MainActivity.ACTION_SERVER_VIEW)
                .putExtra(MainActivity.EXTRAS_ATTRIBUTE_COMMAND, MainActivity.ATTRIBUTE_SHOW_SERVER)
                .putExtra(MainActivity.EXTRAS_ATTRIBUTE_SERVER_ID, server.id));
        assertTrue(settingsContent(activity) instanceof RegistratorDetails);
        // Get-started with an account opens ScreenCloud in the settings content.
        newIntent(new Intent(MainActivity.ACTION_CLOUD_GET_STARTED)
                .putExtra(MainActivity.EXTRA_CLOUD_ACCOUNT, "other@example.com"));
        assertTrue(settingsContent(activity) instanceof ScreenCloud);
    }
}
