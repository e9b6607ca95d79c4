/*
 * Signs in to the cloud through MoneyItemTest with an account that has two paid cameras, opens the
 * services item of the drawer and checks the rows of the my_services_list RecyclerView. Each test
 * gets a fresh CloudStandIn from RecorderApp.startCloud in startCloud. stopCloud calls
 * MoneyItemTest.finish first and only then stops the cloud. Rows are matched by their name text
 * rather than by position.
 */
package dssl.client.myservices.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.RecorderApp;
import dssl.client.TrassirApp;
import dssl.client.restful.Cloud;
import dssl.client.screens.cloudchannel.ScreenChannelSetup;
import dssl.client.billing.MoneyItemTest;
import standin.cloud.CloudStandIn;

/** "My services" lists the account's paid channels, one row each, with tariff, archive and price. */
@RunWith(RobolectricTestRunner.class)
public class ScreenMyServicesTest {
    private CloudStandIn standIn;

    @Before
    public void startCloud() throws Exception {
        standIn = RecorderApp.startCloud();
    }

    @After
    public void stopCloud() {
        MoneyItemTest.finish();
        standIn.stop();
    }

    /**
     * Reads the text of a view inside the row'th attached child of the list, so it only works once
     * waitFor has seen that many rows laid out.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void theAccountsTwoServicesMakeTwoRows() throws Exception {
        MainActivity activity = MoneyItemTest.signIn("services@example.com", "services");
        Cloud cloud = TrassirApp.getInstance().appComponent.getCloud();
        // The screen is opened only after the cloud knows both paid cameras and the user's
        // currency.
        MoneyItemTest.waitFor(() -> cloud.getCameraByDeviceGuid("cam-paid-1") != null
                && cloud.getCameraByDeviceGuid("cam-paid-2") != null && cloud.userHasDefinedCurrency());

        MoneyItemTest.drawerItem(activity, R.id.menu_action_services);
        assertTrue(String.valueOf(MoneyItemTest.current(activity)), MoneyItemTest.current(activity) instanceof ScreenMyServices);
        RecyclerView list = MoneyItemTest.current(activity).getView().findViewById(R.id.my_services_list);
        // getChildCount counts attached rows only, so two means both services were bound.
        MoneyItemTest.waitFor(() -> list.getChildCount() == 2);

        // The two rows may come in either order: gate is 0 when the first row is named Gate,
        // otherwise 1, and 1 - gate picks the other row. For example, Yard first gives gate 1 and
        // Yard at index 0.
        int gate = text(list, 0, R.id.name).equals("Gate") ? 0 : 1;
        assertEquals("Archive 7 days", text(list, gate, R.id.tariff));
        assertEquals("Archive: 7 days", text(list, gate, R.id.archive_depth));
        assertEquals("199 RUB per month", text(list, gate, R.id.price));
        assertEquals("Yard", text(list, 1 - gate, R.id.name));
        assertEquals("499 RUB per month", text(list, 1 - gate, R.id.price));

        // After the click, the main looper's queued tasks are run so that the fragment change has
        // happened before the check.
        list.getChildAt(gate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(MoneyItemTest.current(activity)), MoneyItemTest.current(activity) instanceof ScreenChannelSetup);
    }
}
