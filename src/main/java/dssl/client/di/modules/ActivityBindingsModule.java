/*
 * Generates a subcomponent injector for each of three activities. MainActivity's includes
 * FragmentBindingModule, ConfirmationActivity's includes ConfirmationModule, and BillingActivity's
 * uses only the parent graph.
 */
package dssl.client.di.modules;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;
import dssl.client.MainActivity;
import dssl.client.billing.BillingActivity;
import dssl.client.screens.cloud.confirmation.ConfirmationActivity;
import dssl.client.screens.cloud.confirmation.ConfirmationModule;

@Module
public abstract class ActivityBindingsModule {
    @ContributesAndroidInjector(modules = FragmentBindingModule.class)
    abstract MainActivity mainActivity();

    @ContributesAndroidInjector(modules = ConfirmationModule.class)
    abstract ConfirmationActivity confirmationActivity();

    @ContributesAndroidInjector
    abstract BillingActivity billingActivity();
}
