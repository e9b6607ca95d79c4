/*
 * Cloud login screen that drives an injected Cloud object through email, demo or Google sign-in
 * and sign-out. Clicks, the password field's Done action and the sign button's checked toggle all
 * lead to switchCloudState or googleSignIn, which change Cloud and then refresh the controls.
 * Session events from the cloud subscription are delivered to the methods annotated with Subscribe
 * between onStart and onStop; each of them redraws the status text, the loading indicator and the
 * controls through updateSignButtonState. When the session comes online after a sign-in the user
 * started, the screen navigates back to the root.
 */
package dssl.client.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import dagger.android.support.AndroidSupportInjection;

import dssl.client.R;
import dssl.client.common.contracts.SignInWithGoogle;
import dssl.client.eventbus.Subscribe;
import dssl.client.eventbus.UiThread;
import dssl.client.events.SessionAvailableEvent;
import dssl.client.events.SubscriptionWindow;
import dssl.client.featuretoggle.FeatureToggleRegistry;
import dssl.client.navigation.NavigationUtils;
import dssl.client.restful.Cloud;
import dssl.client.restful.Server;
import dssl.client.util.UiUtils;

import javax.inject.Inject;

public class ScreenCloud extends CombinedScreen implements View.OnClickListener {

	/**
	 * Guards subscribe and unsubscribe so repeated onStart or onStop calls neither register twice
	 * nor remove a registration that does not exist.
	 */
	private boolean subscribedToCloudAvailabilityChanges = false;
	/**
	 * Set only by cloudLogin and cleared in cloudSessionAvailable, so a session that comes online
	 * without a user sign-in does not navigate away.
	 */
	private boolean userStartSignin = false;

	public static ScreenCloud newInstance() {
		return new ScreenCloud();
	}

	@Inject Cloud cloud;

	private TextView cloudConnectionState;
	private ProgressBar cloudPageLoadingIndicator;
	private Button registerTextButton;
	private TextInputLayout usernameField;
	private TextInputLayout passwordField;
	private MaterialButton cloudSignButton;
	private Button demoButton;
	private SignInButton googleSignInButton;

	{
		setSectionId(R.layout.screen_cloud);
		addFlag(Screen.ScreenFlag.FORCED_TOP_LEVEL_ALERTS);
	}

	@Override
	public void onAttach(Context context) {
		// Injection comes first so cloud is set before onViewCreated and onStart read it.
		AndroidSupportInjection.inject(this);
		super.onAttach(context);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		cloudConnectionState = view.findViewById(R.id.cloud_connection_state);
		cloudPageLoadingIndicator = view.findViewById(R.id.cloud_wait_indicator);
		usernameField = view.findViewById(R.id.cloud_editable_login);
		passwordField = view.findViewById(R.id.cloud_editable_password);
		cloudSignButton = view.findViewById(R.id.cloud_sign_button);
		// When Google sign-in is unavailable the field stays null, which the null check in
		// updateSignButtonState relies on.
		if (cloud.isGoogleSignInAvailable()) {
			googleSignInButton = view.findViewById(R.id.google_sign_in_button);
			googleSignInButton.setVisibility(View.VISIBLE);
			googleSignInButton.setOnClickListener(this);
		}
		demoButton = view.findViewById(R.id.demo_button);
		demoButton.setOnClickListener(this);
		registerTextButton = view.findViewById(R.id.cloud_register_button);
		registerTextButton.setOnClickListener(this);
		if (FeatureToggleRegistry.isRegistrationEnabled()) {
			registerTextButton.setVisibility(View.VISIBLE);
		}

		setTextInTextInputLayout(usernameField, cloud.user);
		setTextInTextInputLayout(passwordField, cloud.password);

		// Done on the password field acts like pressing sign in: false means "not connected", so
		// switchCloudState runs cloudLogin. Returning false leaves the event unconsumed.
		passwordField.getEditText().setOnEditorActionListener((tv, id, ev) -> {
			if (id == EditorInfo.IME_ACTION_DONE) {
				hideSoftKeyboard();
				updateCloudCredentials();
				switchCloudState(false);
			}
			return false;
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		subscribeToCloudEvents();
		// Subscribing may already have drawn a state; this call then redraws the status text and
		// controls from the cloud's current state.
		cloudSessionNotAvailable(null);
	}

	@Override
	public void onStop() {
		super.onStop();
		unsubscribeFromCloudEvents();
	}

	@Override
	public String getScreenTitle() {
		return getString(R.string.title_section_cloud_login);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.demo_button:
				setTextInTextInputLayout(usernameField, getString(R.string.demo_user));
				setTextInTextInputLayout(passwordField, getString(R.string.demo_password));
				// The demo credentials are written into the fields first, because
				// updateCloudCredentials reads them back from the fields.
				clickButtonSingIn(false);
				break;
			case R.id.cloud_register_button:
				hideSoftKeyboard();
				getNavigation().navigateTo(NavigationUtils.Destination.CloudRegistrationForms.INSTANCE);
				break;
			case R.id.google_sign_in_button:
				// Disabled to block repeated launches; updateSignButtonState enables it again only
				// while the cloud is not available.
				view.setEnabled(false);
				googleSignIn();
				break;
		}
	}

	private void setTextInTextInputLayout(TextInputLayout textInputLayout, String value) {
		textInputLayout.getEditText().setText(value);
	}

	private void clickButtonSingIn(boolean connected) {
		// The title follows the button's checked state before login or logout runs;
		// switchCloudState then resets the controls.
		updateSignButtonTitle();
		updateCloudCredentials();
		switchCloudState(connected);
	}

	private void googleSignIn(){
		cloudConnectionState.setText(getString(R.string.google_auth_request));
		cloudPageLoadingIndicator.setVisibility(View.VISIBLE);

		// The result comes back through the signInWithGoogle launcher to handleGoogleSignInResult.
		cloud.setAvailabilty(Server.AvailabilityState.CONNECTING);
		cloud.setSilentLogin(false);
		signInWithGoogle.launch(cloud.getGoogleSignInClient());
	}

	private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
		if (cloud.handleGoogleSignIn(completedTask))
			setTextInTextInputLayout(usernameField, cloud.user);
	}

	/**
	 * The button is checked when the user signs in, so isChecked true becomes connected false and
	 * runs cloudLogin; unchecking runs cloudLogout.
	 */
	final private MaterialButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) -> {
		clickButtonSingIn(!isChecked);
	};

	private void subscribeToCloudEvents() {
		if (!subscribedToCloudAvailabilityChanges) {
			subscribedToCloudAvailabilityChanges = true;
			// The state is analysed before registering, so the screen is drawn once even if no
			// event arrives.
			analyzeCloudSessionAvailableState();
			SubscriptionWindow.getCloudSubscription().subscribe(this);
		}
	}

	private void unsubscribeFromCloudEvents() {
		if (subscribedToCloudAvailabilityChanges) {
			subscribedToCloudAvailabilityChanges = false;
			SubscriptionWindow.getCloudSubscription().unsubscribe(this);
		}
	}

	private void updateSignButtonTitle() {
		cloudSignButton.setText(cloudSignButton.isChecked() ? R.string.button_cloud_sign_out : R.string.button_cloud_sign_in);
	}

	private void updateSignButtonState() {
		// Event handlers may run when there is no view, and the fields below would then be stale
		// or null.
		if(getView() == null) return;
		// Example: an enabled cloud that is offline gives signInMode true and cloudAvailable
		// false, so editMode is true and the credentials can be edited. An online cloud makes
		// editMode false.
		boolean signInMode = !(cloud.isDisabledConnection() || cloud.isInactiveConnection());
		boolean cloudAvailable = cloud.isActiveConnectingNow() || cloud.isOnline();
		boolean editMode = !signInMode || !cloudAvailable;
		usernameField.getEditText().setEnabled(editMode);
		passwordField.getEditText().setEnabled(editMode);
		passwordField.setEndIconVisible(editMode);
		if (cloudSignButton != null) {
			// The listener is removed around setChecked so that this refresh does not itself
			// trigger a login or logout.
			cloudSignButton.removeOnCheckedChangeListener(onCheckedChangeListener);
			cloudSignButton.setChecked(cloudAvailable);
			updateSignButtonTitle();
			cloudSignButton.addOnCheckedChangeListener(onCheckedChangeListener);
			// A Google session counts as signed in, and the password field is hidden since Google
			// sign-in does not use it.
			if (cloud.getAuthenticationMethod() == Cloud.AuthenticationMethod.GOOGLE && cloudAvailable) {
				cloudSignButton.removeOnCheckedChangeListener(onCheckedChangeListener);
				cloudSignButton.setChecked(true);
				updateSignButtonTitle();
				cloudSignButton.addOnCheckedChangeListener(onCheckedChangeListener);
				passwordField.setVisibility(View.GONE);
			} else
				passwordField.setVisibility(View.VISIBLE);
		}
		// The demo button uses INVISIBLE and keeps its layout space, while register and Google use
		// GONE.
		if (demoButton != null)
			demoButton.setVisibility(cloudAvailable ? View.INVISIBLE : View.VISIBLE);
		if (registerTextButton != null)
			registerTextButton.setVisibility((!cloudAvailable && FeatureToggleRegistry.isRegistrationEnabled()) ? View.VISIBLE : View.GONE);
		if (googleSignInButton != null) {
			googleSignInButton.setEnabled(!cloudAvailable);
			googleSignInButton.setVisibility(cloudAvailable ? View.GONE : View.VISIBLE);
		}
	}

	private void switchCloudState(boolean connected) {
		// The order matters: change the connection, redraw from the new state, then persist the
		// cloud settings.
		if (connected)
			cloudLogout();
		else cloudLogin();
		updateSignButtonState();
		saveCloudLogin();
	}

	private void saveCloudLogin() {
		cloud.saveToPreferences();
	}

	private void updateCloudCredentials() {
		// All whitespace is stripped from the username (" a b@x" becomes "ab@x"), but the password
		// is kept exactly as typed.
		cloud.setCredentials( String.valueOf(usernameField.getEditText().getText()).replaceAll("\\s",""),
				String.valueOf(passwordField.getEditText().getText()) );
	}

	private void cloudLogin() {
		userStartSignin = true;
		// An existing session is logged out first, marked as user-initiated, so the new
		// credentials start a fresh connection.
		if (cloud.enable) {
			cloud.isUserLogout = true;
			cloud.logout();
		}
		// An empty username disables the cloud instead of trying to connect.
		if (cloud.user.length() == 0) {
			cloud.isUserLogout = true;
			cloud.disable();
		} else {
			cloud.setAuthenticationMethod(Cloud.AuthenticationMethod.EMAIL);
			cloud.setSilentLogin(false);
			cloud.enable();

			cloudConnectionState.setText(getString(R.string.connecting));
			cloudPageLoadingIndicator.setVisibility(View.VISIBLE);
		}
	}

	private void cloudLogout() {
		if (cloud.enable) {
			cloud.isUserLogout = true;
			cloud.disable();
		}

		cloudConnectionState.setText(getString(R.string.hint_cloud_signout));
		cloudPageLoadingIndicator.setVisibility(View.GONE);
		cloud.setAuthenticationMethod(Cloud.AuthenticationMethod.NONE);
	}

	private void analyzeCloudSessionAvailableState() {
		// A disabled cloud leaves the controls as they are.
		if (!cloud.enable) {
			return;
		}

		// No session id with no recorded error means a connection may still be in progress, so the
		// renewing state is drawn over the not-available one.
		if (cloud.getCurrentSid().length() == 0) {
			cloudSessionNotAvailable(null);
			if (cloud.last_error == null) {
				cloudSessionRenewing(null);
			}
		} else {
			cloudSessionAvailable(null);
		}
	}

	@Subscribe(tagged = Subscribe.Tags.Running)
	@UiThread
	public void cloudSessionRenewing(SessionAvailableEvent value) {
		cloudConnectionState.setText(getString(R.string.availability_state_cloud_connecting));
		cloudPageLoadingIndicator.setVisibility(View.VISIBLE);
		updateSignButtonState();
	}

	@Subscribe(tagged = {Subscribe.Tags.Failed, Subscribe.Tags.Disable})
	@UiThread
	public void cloudSessionNotAvailable(SessionAvailableEvent value) {
		updateSignButtonState();
		cloudConnectionState.setText(UiUtils.getLocalizedConnectionState(cloud, getResources()));
		cloudPageLoadingIndicator.setVisibility(View.GONE);
	}

	@Subscribe(tagged = {Subscribe.Tags.Complete, Subscribe.Tags.Produced})
	@UiThread
	public void cloudSessionAvailableComplete(SessionAvailableEvent value) {
		cloudSessionAvailable(null);
	}

	@Subscribe(tagged = Subscribe.Tags.Update)
	@UiThread
	public void cloudSessionAvailable(SessionAvailableEvent event) {
		// Only an Update event can carry a non-available state; null calls from
		// analyzeCloudSessionAvailableState and the Complete or Produced handler skip this branch
		// and depend on isOnline.
		if( event != null && event.serverAvailabilityState != Server.AvailabilityState.AVAILABLE) {
			updateSignButtonState();
			cloudConnectionState.setText(UiUtils.getLocalizedConnectionState(cloud, getResources()));
			cloudPageLoadingIndicator.setVisibility(View.GONE);
			return;
		}
		if (!cloud.isOnline())
			return;

		updateSignButtonState();
		cloudConnectionState.setText(getString(R.string.connected_success));
		cloudPageLoadingIndicator.setVisibility(View.GONE);

		// Navigation happens once per user sign-in because the flag is cleared first.
		if (userStartSignin){
			userStartSignin = false;
			getNavigation().navigateBackToRoot();
		}
	}

	/**
	 * Registered as a field initializer, because an activity-result launcher must be registered
	 * before the fragment is created.
	 */
	final private ActivityResultLauncher<GoogleSignInClient> signInWithGoogle = registerForActivityResult(new SignInWithGoogle(),
			task -> handleGoogleSignInResult(task));
}
