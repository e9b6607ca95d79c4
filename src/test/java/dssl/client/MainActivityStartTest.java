package dssl.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import javax.inject.Inject;

import dssl.client.screens.ScreenCloud;
import dssl.client.screens.ScreenSetup;
import dssl.client.screens.wall.Wall2;

/** S1 and S2: the launcher start opens the first screen by state, and the tabs switch roots. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    static MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        long end = System.currentTimeMillis() + 10000;
        while (current(activity) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return activity;
    }

    static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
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
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("first_launch", true));

        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        tabs.setSelectedItemId(R.id.menu_action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(current(activity)), current(activity) instanceof ScreenSetup);
        tabs.setSelectedItemId(R.id.menu_action_wall);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof ScreenCloud);
        tabs.setSelectedItemId(R.id.menu_action_wall);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Wall2.class, current(activity).getClass());
    }
}
