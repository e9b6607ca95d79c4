/*
 * Drives cloud registration through MainActivity under Robolectric, against a CloudStandIn that is
 * started before each test and stopped after it. The helpers chain the navigation. openForms
 * reaches ScreenCloud from settings and presses register. content and form look up the current
 * child fragments after idling. submit picks the individual account type, types the e-mail and
 * password and presses submit. The tests then check the screen that follows, the status text and
 * the confirmation link the cloud holds for the e-mail. They also check what ConfirmationActivity
 * starts when that link reaches it as a VIEW intent.
 */
package dssl.client.screens.cloud;

import static dssl.client.RecorderApp.await;
import static dssl.client.RecorderApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.RecorderApp;
import dssl.client.TrassirApp;
import dssl.client.restful.Cloud;
import dssl.client.screens.ScreenCloud;
import dssl.client.screens.ScreenSetup;
import dssl.client.screens.cloud.confirmation.ConfirmationActivity;
import standin.cloud.CloudStandIn;

/**
 * The sign-in screen's "create account" opens the registration forms, whose registration the
 * cloud (stand-in) accepts; the link it mails confirms the account and starts the app signed in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRegistrationTest {
    /**
     * Address for the new account. The cloud's confirmation link is looked up by this same string,
     * so the registration and the lookups must use it unchanged.
     */
    private static final String EMAIL = "new@example.com";
    /**
     * Created fresh in startCloud before each test and stopped in stopCloud after it, so
     * registrations from one test don't carry into the next.
     */
    private CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = RecorderApp.startCloud();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * Returns the fragment now in ScreenSetup's content container. idle() runs first so that
     * fragment changes queued by a click just made are applied before the lookup.
     */
    private static Fragment content(ScreenSetup setup) {
        idle();
        return setup.getChildFragmentManager().findFragmentById(R.id.content_container);
    }

    /**
     * The same lookup one level deeper: the step shown inside the registration forms' own
     * container. It changes from AccountTypeFragment to the user-data step once a type is clicked.
     */
    private static Fragment form(ScreenCloudRegistrationForms forms) {
        idle();
        return forms.getChildFragmentManager().findFragmentById(R.id.cloud_registration_form);
    }

    /**
     * The id belongs to the TextInputLayout, not to its EditText, hence the cast before
     * getEditText. Text is set directly, without key events.
     */
    private static void type(Fragment form, int field, String text) {
        ((TextInputLayout) form.requireView().findViewById(field)).getEditText().setText(text);
    }

    /** Settings → cloud, then "create account": the forms open on the account type. */
    private static ScreenSetup openForms(MainActivity activity) {
        // Opens ScreenSetup straight on its cloud sub-screen. The setup fragment is then taken
        // from the main container and its content cast to ScreenCloud.
        activity.getCoordinatorRoot().showFromSettings(ScreenSetup.SettingsSubScreen.Cloud.INSTANCE);
        idle();
        ScreenSetup setup = (ScreenSetup) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        ScreenCloud screen = (ScreenCloud) content(setup);
        // No idle after the click: callers reach the result through content or form, which idle
        // before looking.
        screen.requireView().findViewById(R.id.cloud_register_button).performClick();
        return setup;
    }

    /** Fills the forms as a private person and submits them; returns the user-data form. */
    private static Fragment submit(ScreenCloudRegistrationForms forms, String email, String password) {
        // Choosing the type replaces the step, so form(forms) is read again below instead of
        // reusing the account-type fragment.
        form(forms).requireView().findViewById(R.id.account_type_individual).performClick();
        Fragment userData = form(forms);
        type(userData, R.id.cloud_registration_email, email);
        type(userData, R.id.cloud_registration_password, password);
        userData.requireView().findViewById(R.id.cloud_registration_submit).performClick();
        // Lets the submit's validation and any screen change run. Callers that need the cloud's
        // answer still await it.
        idle();
        return userData;
    }

    /**
     * The status view sits on ScreenCloudRegistration, so this works only after a valid submit has
     * switched the content to it.
     */
    private static TextView status(ScreenSetup setup) {
        return content(setup).requireView().findViewById(R.id.cloud_registration_status);
    }

    @Test
    public void createAccountOpensTheFormsWhoseRegistrationTheCloudAccepts() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenSetup setup = openForms(activity);
        ScreenCloudRegistrationForms forms = (ScreenCloudRegistrationForms) content(setup);
        // Before any choice is made, the forms show the account-type step.
        assertTrue(form(forms) instanceof AccountTypeFragment);

        submit(forms, EMAIL, "fresh");

        // Checked without waiting: after the submit's idle the content is already
        // ScreenCloudRegistration, while the status text is awaited separately.
        assertTrue(content(setup) instanceof ScreenCloudRegistration);
        await(() -> status(setup).getText().toString().equals(activity.getString(R.string.cloud_registration_sent, EMAIL)));
        // A non-null link shows that the cloud accepted the registration for this address.
        assertNotNull(cloud.confirmationLink(EMAIL));
        // The app's Cloud component already reports the new e-mail as its user, before any
        // confirmation.
        assertEquals(EMAIL, TrassirApp.getInstance().appComponent.getCloud().getUser());
    }

    @Test
    public void theMailedLinkConfirmsTheAccountAndStartsTheAppWithIt() throws Exception {
        // The controller is kept so that the intent ConfirmationActivity starts can be delivered
        // to this same activity through newIntent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        ScreenSetup setup = openForms(activity);
        ScreenCloudRegistrationForms forms = (ScreenCloudRegistrationForms) content(setup);
        form(forms).requireView().findViewById(R.id.account_type_individual).performClick();
        Fragment userData = form(forms);
        AutoCompleteTextView region = userData.requireView().findViewById(R.id.cloud_registration_region);
        // The dropdown is opened and idled so its list exists before an entry is selected. The
        // region chosen here is what the final await checks as the primary region.
        region.performClick();
        idle();
        region.setListSelection(1); // Europe
        region.performCompletion();
        type(userData, R.id.cloud_registration_email, EMAIL);
        type(userData, R.id.cloud_registration_password, "fresh");
        userData.requireView().findViewById(R.id.cloud_registration_submit).performClick();
        // This test waits on the link itself rather than on the status text.
        await(() -> cloud.confirmationLink(EMAIL) != null);

        // The mailed link becomes an ACTION_VIEW intent, the form in which a mail app would open
        // it, and is handed to ConfirmationActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(cloud.confirmationLink(EMAIL)));
        ConfirmationActivity confirmation = Robolectric.buildActivity(ConfirmationActivity.class, link).setup().get();
        // The activity finishes itself when confirmation is done; only then is the intent it
        // started read.
        await(confirmation::isFinishing);

        // The started intent must target MainActivity's get-started action and carry the confirmed
        // e-mail as its account extra.
        Intent started = shadowOf(confirmation).getNextStartedActivity();
        assertEquals(MainActivity.ACTION_CLOUD_GET_STARTED, started.getAction());
        assertEquals(EMAIL, started.getStringExtra(MainActivity.EXTRA_CLOUD_ACCOUNT));
        // Delivering that intent to the running MainActivity is what leads to the sign-in checked
        // below.
        main.newIntent(started);
        Cloud signedIn = TrassirApp.getInstance().appComponent.getCloud();
        // signed in with the confirmed account, homed in the region it was registered for
        await(() -> signedIn.getCurrentAvailability() == Cloud.AvailabilityState.AVAILABLE && "eu".equals(signedIn.getPrimaryRegion()));
        assertEquals(EMAIL, signedIn.user);
    }

    @Test
    public void aWrongCodeConfirmsNothing() throws Exception {
        // A code the cloud never issued; no registration is made in this test.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cloud-ru.example/confirm?code=forged"));
        ConfirmationActivity confirmation = Robolectric.buildActivity(ConfirmationActivity.class, link).setup().get();
        TextView status = confirmation.findViewById(R.id.confirmation_status);
        await(() -> status.getText().toString().equals(confirmation.getString(R.string.cloud_confirmation_failed)));
        // Null: after a failed confirmation no activity is started.
        assertNull(shadowOf(confirmation).getNextStartedActivity());
    }

    @Test
    public void invalidDataStayOnTheFormAndBackReturnsToTheAccountType() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenSetup setup = openForms(activity);
        ScreenCloudRegistrationForms forms = (ScreenCloudRegistrationForms) content(setup);

        // Both fields are wrong: the e-mail has no valid form and the password is empty, so each
        // layout should show its own error.
        Fragment userData = submit(forms, "not-an-email", "");

        // Failed validation keeps the forms as the content; no ScreenCloudRegistration appears.
        assertTrue(content(setup) instanceof ScreenCloudRegistrationForms);
        assertEquals(activity.getString(R.string.cloud_registration_email_invalid),
                ((TextInputLayout) userData.requireView().findViewById(R.id.cloud_registration_email)).getError().toString());
        assertEquals(activity.getString(R.string.cloud_registration_password_empty),
                ((TextInputLayout) userData.requireView().findViewById(R.id.cloud_registration_password)).getError().toString());
        // Returns true when the forms handle back themselves, here by stepping from user data to
        // the account type instead of leaving the screen.
        assertTrue(forms.performInnerBackPressed());
        assertTrue(form(forms) instanceof AccountTypeFragment);
    }

    @Test
    public void aTakenLoginIsRefusedWithItsReason() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenSetup setup = openForms(activity);
        // An address the cloud already knows as a user; the cloud's reason is expected inside the
        // refusal text.
        submit((ScreenCloudRegistrationForms) content(setup), "user@example.com", "other");

        await(() -> status(setup).getText().toString().equals(
                activity.getString(R.string.cloud_registration_refused, "user exists")));
        // After a refusal, the action button offers to retry.
        assertEquals(activity.getString(R.string.cloud_registration_retry),
                ((TextView) content(setup).requireView().findViewById(R.id.cloud_registration_action)).getText().toString());
    }
}
