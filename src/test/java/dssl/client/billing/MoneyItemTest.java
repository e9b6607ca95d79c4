/*
 * Robolectric tests of the drawer's money item. Each test starts the CloudStandIn before and stops
 * it after, signs in through the app's first screen, and checks which screen the item opens and
 * what that screen shows for a private and a legal account. signIn keeps the ActivityController in
 * a static field so finish() can tear the activity down in @After. waitFor advances the main
 * looper 100 ms per round for up to 20 s of wall time, which is how asynchronous cloud answers
 * reach the views.
 */
package dssl.client.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.RecorderApp;
import dssl.client.TrassirApp;
import dssl.client.restful.Cloud;
import dssl.client.screens.cloud.ScreenLegalUserPaymentDetails;
import dssl.client.screens.legal.ScreenLegalEntityBilling;
import dssl.client.widgets.TitleTextItemView;
import standin.cloud.CloudStandIn;

/** The drawer's money item, signed into the cloud stand-in as a private or a legal account. */
@RunWith(RobolectricTestRunner.class)
public class MoneyItemTest {
    private CloudStandIn standIn;
    /**
     * Static so the static signIn and finish share it; null while no activity is running.
     */
    private static ActivityController<MainActivity> started;

    @Before
    public void startCloud() throws Exception {
        standIn = RecorderApp.startCloud();
    }

    @After
    public void stopCloud() {
        finish();
        standIn.stop();
    }

    /** Ends the started activity, as leaving the app does, so the next start sets up anew. */
    public static void finish() {
        // Pauses, stops and destroys in the order an exit takes, then clears the field so a second
        // call does nothing.
        if (started != null) started.pause().stop().destroy();
        started = null;
    }

    /** Starts the app, signs in on its first screen (the sign-in on the wall) and waits for the session. */
    public static MainActivity signIn(String login, String password) throws Exception {
        // An activity that an earlier test of this JVM left running keeps the one-time set-up marked done.
        Field init = MainActivity.class.getDeclaredField("init");
        // init is static, so writing it through a null receiver clears it on the class;
        // setAccessible lets reflection write it whatever its access.
        init.setAccessible(true);
        init.setBoolean(null, false);
        started = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = started.get();
        // The sign-in fragment and its view are attached asynchronously, so the test waits for
        // both before finding the fields.
        waitFor(() -> current(activity) != null && current(activity).getView() != null);
        View view = current(activity).getView();
        ((TextInputLayout) view.findViewById(R.id.cloud_editable_login)).getEditText().setText(login);
        ((TextInputLayout) view.findViewById(R.id.cloud_editable_password)).getEditText().setText(password);
        view.findViewById(R.id.cloud_sign_button).performClick();
        Cloud cloud = TrassirApp.getInstance().appComponent.getCloud();
        // A non-empty session id from Cloud marks the sign-in as done; waitFor fails the test
        // after 20 s without one.
        waitFor(() -> cloud.getCurrentSid().length() > 0);
        return activity;
    }

    public static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    public static void drawerItem(MainActivity activity, int item) {
        // Performs the menu action on the drawer's NavigationView without opening the drawer, then
        // idles the looper so the chosen screen is attached.
        Fragment drawer = activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        ((NavigationView) drawer.getView()).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        // Unlike RecorderApp.await, a round does not sleep: it only advances the looper clock 100
        // ms, so the 20 s wall-clock limit can cover far more looper time.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static String text(TitleTextItemView item) {
        return ((TextView) item.findViewById(R.id.item_text)).getText().toString();
    }

    @Test
    public void privateAccountGetsAccountManagement() throws Exception {
        MainActivity activity = signIn("user@example.com", "secret");

        drawerItem(activity, R.id.menu_action_money);

        assertTrue(String.valueOf(current(activity)), current(activity) instanceof ScreenAccountManagement);
        assertEquals("Account management", activity.getSupportActionBar().getTitle().toString());
        assertNull("no billing activity while billing is off", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void legalAccountSeesItsPaymentDetails() throws Exception {
        MainActivity activity = signIn("legal@example.com", "legal");
        Cloud cloud = TrassirApp.getInstance().appComponent.getCloud();
        // Waits for the legal account info before using the money item, which must then open
        // ScreenLegalEntityBilling.
        waitFor(() -> cloud.getLegalAccountInfo() != null);

        drawerItem(activity, R.id.menu_action_money);
        assertTrue(String.valueOf(current(activity)), current(activity) instanceof ScreenLegalEntityBilling);
        current(activity).getView().findViewById(R.id.legal_payment_details).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(String.valueOf(current(activity)), current(activity) instanceof ScreenLegalUserPaymentDetails);
        View details = current(activity).getView();
        // text() reads only the item_text child of each row.
        assertEquals("Example LLC", text(details.findViewById(R.id.recipient)));
        assertEquals("7700000000", text(details.findViewById(R.id.inn)));
        assertEquals("Example Bank", text(details.findViewById(R.id.bank_name)));
        assertEquals("044500000", text(details.findViewById(R.id.bic)));
        assertEquals("30100000000000000000", text(details.findViewById(R.id.correspondent_account)));
        assertEquals("40700000000000000000", text(details.findViewById(R.id.operating_account)));
        assertEquals("Payment under contract No. LE-1001 of 01.12.2026", text(details.findViewById(R.id.payment_reference)));
    }

    /**
     * Opens the money item, types the amount and sends the request, then waits until the answer
     * view has any text, success or refusal alike, so both tests below share this path.
     */
    private static String requestInvoice(MainActivity activity, String amount) {
        drawerItem(activity, R.id.menu_action_money);
        View screen = current(activity).getView();
        ((EditText) screen.findViewById(R.id.legal_invoice_amount)).setText(amount);
        screen.findViewById(R.id.legal_invoice_request).performClick();
        TextView answer = screen.findViewById(R.id.legal_invoice_answer);
        waitFor(() -> answer.getText().length() > 0);
        return answer.getText().toString();
    }

    @Test
    public void legalAccountRequestsAnInvoice() throws Exception {
        MainActivity activity = signIn("legal@example.com", "legal");

        // the stand-in takes the amount only as a JSON string
        assertEquals("An invoice over 1500 has been requested.", requestInvoice(activity, "1500"));
    }

    @Test
    public void anInvoiceTheCloudRefusesShowsWhy() throws Exception {
        MainActivity activity = signIn("legal@example.com", "legal");

        // For an amount of 0, the shown text is the screen's refusal prefix followed by the reason
        // the cloud gives.
        assertEquals("The invoice was not requested: amount is not positive", requestInvoice(activity, "0"));
    }
}
