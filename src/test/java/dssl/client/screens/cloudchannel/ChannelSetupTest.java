/*
 * Runs a cloud channel's set-up in a tablet-sized landscape configuration under Robolectric,
 * against a CloudStandIn whose paid() answer the test can flip. signedIn saves an account and
 * starts the process so the app signs in by itself, then waits until the cloud camera and its
 * settings channel are known. The tests open screens through the coordinator or navigation root
 * and find their views with child, which searches the children of every added top-level fragment.
 * waitFor advances the main looper in 100 ms steps for up to 20 seconds, so asynchronous cloud
 * answers and UI updates land between checks.
 */
package dssl.client.screens.cloudchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.RecorderApp;
import dssl.client.TrassirApp;
import dssl.client.navigation.NavigationUtils;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Cloud;
import dssl.client.screens.cloudchannel.history.HealthHistoryTableView;
import dssl.client.screens.cloudchannel.settings.ScreenChannelSettings;
import dssl.client.screens.cloudchannel.tariffs.ScreenChannelTariffChange;
import standin.cloud.CloudStandIn;

/**
 * A cloud channel's set-up on a tablet, opened as the review, the archive and the wall open
 * it for a tariff change (against the cloud stand-in): the settings beside the tariff change, a
 * change refused while unpaid, then paid, sent and shown, then the health history, after a
 * start with the account signed in at an earlier run; the subscription channel info's "add
 * tariff".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class ChannelSetupTest {
    /**
     * Created in startCloud as an anonymous subclass that reads the paid flag, and stopped after
     * each test.
     */
    private CloudStandIn cloud;
    /**
     * False until the test sets it, so the first purchase is refused. It is volatile so the test's
     * write is seen by the cloud's paid() check on whatever thread that runs.
     */
    private volatile boolean paid;

    @Before
    public void startCloud() throws Exception {
        // Built from the cloud.json data file, with paid() answering from the test's flag instead
        // of a fixed value.
        cloud = RecorderApp.startCloud(new CloudStandIn(new File(CloudStandIn.DIR + "/cloud.json")) {
            @Override
            protected boolean paid() {
                return paid;
            }
        });
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private static void waitFor(BooleanSupplier condition) {
        // The deadline is 20 seconds of wall-clock time. Each pass idles the main looper for 100
        // ms of its clock, which also runs delayed tasks posted within that span.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked once more after the loop, so a timeout fails the assertion instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the app of a user who signed in at an earlier run: the saved account signs in again by itself. */
    private static MainActivity signedIn() throws Exception {
        // The account is saved before startProcess, so the app finds it at start-up and signs in
        // with no screen involved.
        RecorderApp.saveCloudAccount("user@example.com", "secret");
        RecorderApp.startProcess();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Cloud cloud = TrassirApp.getInstance().appComponent.getCloud();
        // Both are needed before a tariff change can open: the cloud must know camera cam-1, and
        // the settings must hold its channel ch-1.
        waitFor(() -> cloud.getCameraByDeviceGuid("cam-1") != null
                && TrassirApp.getInstance().appComponent.getSettings().getChannel(new ChannelId("ch-1", "cam-1")) != null);
        return activity;
    }

    /**
     * Searches one level deep: for each added fragment of the activity, its children are scanned
     * for the first instance of type that already has a view. Children without a view are passed
     * over, so requireView on the result won't throw. Returns null when nothing matches.
     */
    private static Fragment child(MainActivity activity, Class<?> type) {
        for (Fragment screen : activity.getSupportFragmentManager().getFragments()) {
            if (!screen.isAdded())
                continue;
            for (Fragment fragment : screen.getChildFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null)
                    return fragment;
            }
        }
        return null;
    }

    @Test
    public void tariffIsChangedThenTheHealthHistoryIsRead() throws Exception {
        MainActivity activity = signedIn();
        ChannelId channelId = new ChannelId("ch-1", "cam-1");
        // Set before showTariffChange so the channel is treated as a cloud camera's.
        channelId.fromCloudCamera = true;

        activity.getCoordinatorRoot().showTariffChange(channelId);
        waitFor(() -> child(activity, ScreenChannelTariffChange.class) != null);
        // In this tablet layout the settings pane and the tariff change are shown together, so
        // both are found at once.
        View settings = child(activity, ScreenChannelSettings.class).requireView();
        View tariffs = child(activity, ScreenChannelTariffChange.class).requireView();
        RadioGroup list = tariffs.findViewById(R.id.tariff_change_list);
        // Waits for the list to be filled from the cloud: two radio buttons, of which index 1 is
        // checked below.
        waitFor(() -> list.getChildCount() == 2);

        RadioButton monthly = (RadioButton) list.getChildAt(1);
        monthly.setChecked(true);
        tariffs.findViewById(R.id.tariff_change_apply).performClick();
        // a tariff is bought: unpaid, the change is refused and the channel keeps its tariff
        waitFor(() -> activity.getString(R.string.tariff_change_failed).equals(ShadowToast.getTextOfLatestToast()));
        TextView current = tariffs.findViewById(R.id.tariff_change_current);
        assertEquals("Tariff: No tariff", current.getText().toString());
        // The settings keep an empty tariff for the channel, so the refused purchase stored
        // nothing.
        assertEquals("", TrassirApp.getInstance().appComponent.getSettings().getChannel(channelId).tariff);

        // From here the cloud's paid() returns true, so the same apply click goes through.
        paid = true;
        tariffs.findViewById(R.id.tariff_change_apply).performClick();
        waitFor(() -> current.getText().toString().equals("Tariff: Archive 30 days"));
        TextView summary = settings.findViewById(R.id.channel_settings_tariff_summary);
        // The settings pane beside it updates its summary from the same change.
        waitFor(() -> summary.getText().toString().equals("Archive 30 days"));

        settings.findViewById(R.id.channel_settings_history).performClick();
        waitFor(() -> child(activity, HealthHistoryTableView.class) != null);
        TableLayout table = child(activity, HealthHistoryTableView.class).requireView().findViewById(R.id.health_history_table);
        // The channel's health history is expected to hold exactly one row.
        waitFor(() -> table.getChildCount() == 1);
        assertEquals("connected", ((TextView) table.getChildAt(0).findViewById(R.id.health_history_indicator)).getText().toString());
    }

    @Test
    public void addTariffOfASubscriptionChannelOpensItsTariffChange() {
        // No saved account here; the channel info is reached straight through the navigation root.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChannelId channelId = new ChannelId("ch-demo", "cam-demo");
        activity.getNavigationRoot().navigateTo(new NavigationUtils.Destination.SubscriptionChannelInfo(channelId));
        waitFor(() -> activity.findViewById(R.id.button_add_tariff) != null);

        activity.findViewById(R.id.button_add_tariff).performClick();
        waitFor(() -> child(activity, ScreenChannelTariffChange.class) != null);
        assertEquals(channelId, ((ScreenChannelTariffChange) child(activity, ScreenChannelTariffChange.class)).getChannelId());
        // The tariff change opens inside ScreenChannelSetup in the main container, not as its own
        // top-level screen.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ScreenChannelSetup);
    }
}
