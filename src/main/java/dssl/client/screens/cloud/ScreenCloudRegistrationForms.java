/*
 * Hosts the two registration forms in one child container and switches between them as
 * CloudRegistrationFormsViewModel's step changes. The forms reach the same view model through this
 * screen as their parent fragment, so the step, the region and the submitted data all live here.
 * When submitted user data arrives, the screen hides the keyboard and navigates to the
 * registration screen with that data. Back presses go to the view model first, so a later step can
 * return to an earlier one.
 */
package dssl.client.screens.cloud;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.di.modules.DaggerViewModelFactory;
import dssl.client.navigation.NavigationUtils;
import dssl.client.screens.NestedScreen;

/**
 * The registration forms: the account type (AccountTypeFragment), then the user data
 * (UserDataFragment); their data go on to ScreenCloudRegistration.
 */
public class ScreenCloudRegistrationForms extends NestedScreen {
    @Inject
    DaggerViewModelFactory viewModelFactory;

    private CloudRegistrationFormsViewModel viewModel;

    {
        setSectionId(R.layout.screen_cloud_registration_forms);
    }

    public static ScreenCloudRegistrationForms newInstance() {
        return new ScreenCloudRegistrationForms();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        TrassirApp.getInstance().appComponent.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(CloudRegistrationFormsViewModel.class);
        viewModel.getStep().observe(getViewLifecycleOwner(), step -> {
            Fragment shown = getChildFragmentManager().findFragmentById(R.id.cloud_registration_form);
            // A form is created only when the shown one does not match the step. A repeated step,
            // as after the view is recreated with the child fragment restored, keeps the existing
            // form and what was typed in it.
            Fragment form = step == CloudRegistrationFormsViewModel.Step.USER_DATA
                    ? (shown instanceof UserDataFragment ? null : new UserDataFragment())
                    : (shown instanceof AccountTypeFragment ? null : new AccountTypeFragment());
            if (form != null) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.cloud_registration_form, form)
                        .commitNow();
            }
        });
        viewModel.getUserData().observe(getViewLifecycleOwner(), event -> {
            // getContentIfNotHandled yields the data only once, so observing the same event again
            // does not navigate a second time.
            CloudRegistrationUserData userData = event.getContentIfNotHandled();
            if (userData != null) {
                hideSoftKeyboard();
                getNavigation().navigateTo(NavigationUtils.Companion.getScreenWrapperFromDestination(
                        new NavigationUtils.Destination.CloudRegistration(userData)).getScreen());
            }
        });
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.button_cloud_register);
    }

    @Override
    public boolean performInnerBackPressed() {
        // Before onViewCreated there is no view model, and the press is not handled here.
        return viewModel != null && viewModel.back();
    }
}
