/*
 * One Robolectric test drives MainActivity against a cloud from RecorderApp.startCloud: it signs
 * in with e-mail credentials, then follows the alarms tab through its badge, the categories, a
 * category's paged list, details, thumbnail content and alarm links. The app makes real network
 * calls, so waitFor advances the main looper 50 ms at a time while sleeping the same real time,
 * polling each expectation against a 90 s limit. row forces RecyclerView layout at a fixed size so
 * any position can be read. cloudCategories asks the cloud directly with the app's session id, to
 * confirm what the app sent. The cloud is started before each test and stopped after it.
 */
package dssl.client.screens.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import dssl.client.MainActivity;
import dssl.client.MainActivityStartTest;
import dssl.client.R;
import dssl.client.RecorderApp;
import dssl.client.TrassirApp;
import dssl.client.auth.SessionManager;
import dssl.client.restful.Cloud;
import dssl.client.screens.alarms.categories.ScreenAlarmCategories;
import dssl.client.screens.alarms.content.ScreenAlarmContent;
import dssl.client.screens.alarms.details.ScreenAlarmDetails;
import dssl.client.screens.alarms.list.ScreenAlarms;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.cloud.CloudStandIn;

/**
 * The alarms of a signed-in cloud account (the stand-in's user@example.com: "Motion", 45 alarms of
 * which the 5 oldest are confirmed, and "Line crossing", muted, 2 confirmed): the tab's badge, the
 * categories, a category's alarms and the /a/&lt;id&gt; link (of a stored alarm and of none), from
 * MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    private CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = RecorderApp.startCloud();
        // commit rather than apply, so the flag is written before MainActivity starts and reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_launch", false).commit();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Runs the main looper about as fast as the real clock, so the app's timeouts keep pace with the network. */
    private static void waitFor(String what, BooleanSupplier condition) {
        // The deadline runs on the wall clock; the looper's virtual time alone would never reach
        // it.
        long end = System.currentTimeMillis() + 90000;
        while (!condition.getAsBoolean()) {
            // Fails with the name of the awaited state once 90 s have passed.
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Turned into an AssertionError because BooleanSupplier callers here declare no
                // checked exceptions.
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app and signs in with e-mail and password, as the cloud sign-in screen does. */
    private static MainActivity start(Intent intent) throws InterruptedException {
        // Starts the activity first; the credentials are set on the app's Cloud after that.
        MainActivity activity = MainActivityStartTest.start(intent);
        Cloud account = TrassirApp.getInstance().appComponent.getCloud();
        account.setCredentials("user@example.com", "secret");
        account.setAuthenticationMethod(Cloud.AuthenticationMethod.EMAIL);
        // Enabled only after credentials and method are set. The wait for a cached session matters
        // because cloudCategories builds its sid from that session.
        account.enable();
        waitFor("the cloud session", () -> SessionManager.getCachedSession() != null);
        return activity;
    }

    private static Fragment current(MainActivity activity) {
        // The fragment in main_container is the screen currently shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static BadgeDrawable badge(MainActivity activity) {
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        // Material's getBadge returns null until a badge exists, which is why callers check for
        // null before reading it.
        return tabs.getBadge(R.id.menu_action_alarms);
    }

    /**
     * Returns the first match in pre-order, or null when the subtree holds none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static View row(RecyclerView list, int position) {
        // scrollToPosition alone does not bind rows; the explicit measure and layout at 480 by
        // 4000 pixels binds holders around the position. Without them,
        // findViewHolderForAdapterPosition returns null and the call throws.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The stand-in's categories as the app's sid sees them. */
    private static JSONArray cloudCategories() throws Exception {
        // Uses the app's own cached sid, so the answer shows the cloud state as this session sees
        // it; it throws if no session is cached.
        Request request = new Request.Builder().url("https://node1.cloud.example/alarm-categories?sid="
                + SessionManager.getCachedSession().getSid()).build();
        // try-with-resources closes the response body after it is read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getJSONArray("categories");
        }
    }

    /**
     * One run, as the cloud's state (and static windows) carry over between runs: the badge, then
     * the categories, a category's alarms and the alarm link.
     */
    @Test
    public void alarmsTabCategoriesPagedListAndLink() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // the tab's badge and the drawer's counter
        waitFor("the badge", () -> badge(activity) != null && badge(activity).getNumber() == 40);
        assertTrue(badge(activity).isVisible());
        View counter = find(activity.getWindow().getDecorView(), NavigationView.class)
                .getMenu().findItem(R.id.menu_action_alarms).getActionView();
        assertEquals("40", ((TextView) counter).getText().toString());

        // the categories with their counts and last alarms, mute sent
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_action_alarms);
        waitFor("the categories screen", () -> current(activity) instanceof ScreenAlarmCategories);
        RecyclerView list = current(activity).requireView().findViewById(R.id.alarm_categories_list);
        waitFor("two categories", () -> list.getAdapter().getItemCount() == 2);
        View motion = row(list, 0);
        assertEquals("Motion", text(motion, R.id.alarm_category_name));
        // The unprocessed count on the Motion row must match the badge and the drawer counter.
        assertEquals("40", text(motion, R.id.alarm_category_unprocessed));
        assertTrue(text(motion, R.id.alarm_category_last_alarm).contains("Motion 45"));
        View lineCrossing = row(list, 1);
        // For the muted Line crossing category the unprocessed count is hidden and its mute switch
        // is on.
        assertEquals(View.GONE, lineCrossing.findViewById(R.id.alarm_category_unprocessed).getVisibility());
        assertTrue(((SwitchCompat) lineCrossing.findViewById(R.id.alarm_category_mute)).isChecked());

        ((SwitchCompat) motion.findViewById(R.id.alarm_category_mute)).setChecked(true);
        waitFor("the mute sent", () -> {
            try {
                // Exceptions are rethrown as AssertionError because BooleanSupplier cannot throw
                // checked ones.
                return cloudCategories().getJSONObject(0).getBoolean("muted");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // the category's alarms, page by page
        row(list, 0).performClick();
        waitFor("the alarms screen", () -> current(activity) instanceof ScreenAlarms && current(activity).getView() != null);

        RecyclerView alarms = current(activity).requireView().findViewById(R.id.alarms_list);
        waitFor("all 45 alarms", () -> {
            // Binding the last loaded row on each poll takes the list to its end so the next page
            // can load; polling stops at 45.
            if (alarms.getAdapter().getItemCount() > 0) row(alarms, alarms.getAdapter().getItemCount() - 1);
            return alarms.getAdapter().getItemCount() == 45;
        });
        View newest = row(alarms, 0);
        assertEquals("Motion 45", text(newest, R.id.alarm_name));
        // The list runs newest first, so position 44 holds the oldest alarm, one of the five
        // confirmed ones.
        assertEquals("Motion 1", text(row(alarms, 44), R.id.alarm_name));
        assertEquals(activity.getString(R.string.alarms_status_confirmed), text(row(alarms, 44), R.id.alarm_status));

        // The second thumbnail group (server srv-1: Yard, Hall) opens the content at its first item.
        ViewGroup groups = newest.findViewById(R.id.alarm_thumbnail_groups);
        // The newest alarm shows two thumbnail groups.
        assertEquals(2, groups.getChildCount());
        openSecondGroup(activity, groups);
        activity.onBackPressed();
        // Back returns to ScreenAlarms; the wait also needs its view, since a returning fragment
        // builds a new one.
        waitFor("the alarms again", () -> current(activity) instanceof ScreenAlarms && current(activity).getView() != null);

        // Looked up again because the earlier RecyclerView belonged to the view that was replaced.
        RecyclerView shown = current(activity).requireView().findViewById(R.id.alarms_list);
        waitFor("the alarms listed", () -> shown.getAdapter().getItemCount() > 0);
        row(shown, 0).performClick();
        waitFor("the details screen", () -> current(activity) instanceof ScreenAlarmDetails && current(activity).getView() != null);
        // The details fill in asynchronously, so the name is polled until it shows the clicked
        // alarm.
        waitFor("the details", () -> text(current(activity).requireView(), R.id.alarm_name).equals("Motion 45"));
        activity.onBackPressed();
        waitFor("the alarms again", () -> current(activity) instanceof ScreenAlarms && current(activity).getView() != null);

        // Confirm-all must clear both the app's badge and the cloud's unprocessed count for
        // Motion.
        current(activity).requireView().findViewById(R.id.alarms_confirm_all).performClick();
        // The badge may be removed or just hidden, so either state ends the wait.
        waitFor("the badge hidden", () -> badge(activity) == null || !badge(activity).isVisible());
        waitFor("all confirmed in the cloud", () -> {
            try {
                return cloudCategories().getJSONObject(0).getInt("unprocessed") == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The list is expected to reload, with its top row now marked confirmed.
        RecyclerView reloaded = current(activity).requireView().findViewById(R.id.alarms_list);
        waitFor("the list reloaded confirmed", () -> reloaded.getAdapter().getItemCount() > 0
                && text(row(reloaded, 0), R.id.alarm_status).equals(activity.getString(R.string.alarms_status_confirmed)));

        // a link to an alarm opens its details on the alarms tab
        MainActivityStartTest.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://cloud-ru.example/a/1010")));
        // The link arrives as a new intent; its alarm is expected to open as "Motion 10" in
        // details, with the bottom navigation switched to the alarms tab.
        waitFor("the linked alarm", () -> current(activity) instanceof ScreenAlarmDetails && current(activity).getView() != null
                && text(current(activity).requireView(), R.id.alarm_name).equals("Motion 10"));
        assertEquals(R.id.menu_action_alarms,
                ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        // read from the database, its channels come in the cloud's order
        openSecondGroup(activity, current(activity).requireView().findViewById(R.id.alarm_thumbnail_groups));

        // An id the cloud has no alarm for still opens details.
        MainActivityStartTest.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://cloud-ru.example/a/9999")));
        waitFor("no such alarm", () -> current(activity) instanceof ScreenAlarmDetails && current(activity).getView() != null
                && text(current(activity).requireView(), R.id.alarm_name).equals(activity.getString(R.string.alarms_not_found)));
        // With no alarm found, the confirm button is hidden.
        assertEquals(View.GONE, current(activity).requireView().findViewById(R.id.alarm_confirm).getVisibility());
    }

    /**
     * Opens group 1 and checks the content starts at "Yard", shown as item 2 of 3: the first
     * group's single item comes before the second group's Yard and Hall.
     */
    private static void openSecondGroup(MainActivity activity, ViewGroup groups) {
        groups.getChildAt(1).performClick();
        waitFor("the content screen", () -> current(activity) instanceof ScreenAlarmContent && current(activity).getView() != null);
        waitFor("the content", () -> text(current(activity).requireView(), R.id.alarm_content_name).equals("Yard"));
        assertEquals("2 / 3", text(current(activity).requireView(), R.id.alarm_content_position));
    }
}
