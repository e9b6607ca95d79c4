package dssl.client.screens.cloud.confirmation;

import android.net.Uri;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The factory of the Kotlin {@link ConfirmationViewModel}, which Dagger's processor does not see:
 * the calls the checked-in component makes.
 */
public final class ConfirmationViewModel_Factory implements Factory<ConfirmationViewModel> {
    private final Provider<Uri> uriProvider;

    private ConfirmationViewModel_Factory(Provider<Uri> uriProvider) {
        this.uriProvider = uriProvider;
    }

    @Override
    public ConfirmationViewModel get() {
        return new ConfirmationViewModel(uriProvider.get());
    }

    public static ConfirmationViewModel_Factory create(Provider<Uri> uriProvider) {
        return new ConfirmationViewModel_Factory(uriProvider);
    }
}
