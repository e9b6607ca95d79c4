/*
 * Creates CloudRegistrationViewModel for ViewModelProvider and hands it the Cloud that the
 * injected provider gives at creation time. Any other requested class is refused.
 */
package dssl.client.screens.cloud;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Provider;

import dssl.client.restful.Cloud;

/** Builds ScreenCloudRegistration's view model on the app's Cloud. */
public class CloudRegistrationViewModelFactory implements ViewModelProvider.Factory {
    private final Provider<Cloud> cloudProvider;

    public CloudRegistrationViewModelFactory(Provider<Cloud> cloudProvider) {
        this.cloudProvider = cloudProvider;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom accepts CloudRegistrationViewModel itself or one of its supertypes,
        // such as ViewModel. A request for any other ViewModel subclass throws.
        if (!modelClass.isAssignableFrom(CloudRegistrationViewModel.class)) {
            throw new IllegalArgumentException("Unknown view model " + modelClass);
        }
        return (T) new CloudRegistrationViewModel(cloudProvider.get());
    }
}
