/*
 * Takes the user data the forms gathered, sends it to the cloud through
 * CloudRegistrationViewModel, and mirrors the view model's state on a progress bar, a status text
 * and one action button. newInstance stores the data in the arguments, and onViewCreated reads it
 * back. onViewCreated subscribes to the state and only then starts the registration, so the first
 * state change reaches the view. After a sent registration the button acts as OK and goes back to
 * the sign-in screen. After a failure it acts as retry and registers the same data again.
 */
package dssl.client.screens.cloud;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.navigation.NestedNavigation;
import dssl.client.screens.ScreenCloud;
import dssl.client.screens.NestedScreen;

/**
 * Sends the registration of the forms' data to the cloud and shows its outcome: the link to
 * confirm the account is sent to the e-mail, or the cloud's refusal with a retry.
 */
public class ScreenCloudRegistration extends NestedScreen {
    private static final String ARG_USER_DATA = "user_data";

    /**
     * This is set in onAttach, before super.onAttach, so it is ready when onViewCreated asks
     * ViewModelProvider for the view model.
     */
    @Inject
    CloudRegistrationViewModelFactory viewModelFactory;

    {
        setSectionId(R.layout.screen_cloud_registration);
    }

    public static ScreenCloudRegistration newInstance(CloudRegistrationUserData userData) {
        ScreenCloudRegistration screen = new ScreenCloudRegistration();
        Bundle args = new Bundle();
        // CloudRegistrationUserData travels as a Serializable, so the data is still there when the
        // screen is recreated from its arguments.
        args.putSerializable(ARG_USER_DATA, userData);
        screen.setArguments(args);
        return screen;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        TrassirApp.getInstance().appComponent.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CloudRegistrationUserData userData =
                (CloudRegistrationUserData) requireArguments().getSerializable(ARG_USER_DATA);
        ProgressBar progress = view.findViewById(R.id.cloud_registration_progress);
        TextView status = view.findViewById(R.id.cloud_registration_status);
        Button action = view.findViewById(R.id.cloud_registration_action);

        CloudRegistrationViewModel viewModel = new ViewModelProvider(this, viewModelFactory).get(CloudRegistrationViewModel.class);
        viewModel.getState().observe(getViewLifecycleOwner(), state -> {
            // Sending is a singleton object, so an identity check is enough. Any state that is
            // neither Sending nor Sent is read as Failed.
            boolean sending = state == CloudRegistrationViewModel.State.Sending.INSTANCE;
            progress.setVisibility(sending ? View.VISIBLE : View.GONE);
            action.setVisibility(sending ? View.GONE : View.VISIBLE);
            if (sending) {
                status.setText(R.string.cloud_registration_sending);
            } else if (state instanceof CloudRegistrationViewModel.State.Sent) {
                status.setText(getString(R.string.cloud_registration_sent,
                        ((CloudRegistrationViewModel.State.Sent) state).getEmail()));
                action.setText(android.R.string.ok);
                action.setOnClickListener(v -> backToSignIn());
            } else {
                String error = ((CloudRegistrationViewModel.State.Failed) state).getErrorCode();
                // A null error code means no reason came back, and the general failure text is
                // shown. Otherwise the code is put into the refusal text.
                status.setText(error == null ? getString(R.string.cloud_registration_failed)
                        : getString(R.string.cloud_registration_refused, error));
                action.setText(R.string.cloud_registration_retry);
                action.setOnClickListener(v -> viewModel.register(userData));
            }
        });
        viewModel.register(userData);
    }

    /** Back to the sign-in screen, which now holds the new account. */
    private void backToSignIn() {
        NestedNavigation navigation = getNavigation();
        // navigateBackTo is tried first. If there is no navigation, or navigateBackTo reports
        // false, the screen just goes back one step.
        if (navigation == null || !navigation.navigateBackTo(ScreenCloud.class)) {
            performNavigateBack();
        }
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.button_cloud_register);
    }
}
