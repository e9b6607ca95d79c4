/*
 * Lists the main activity's fragments that dagger-android can inject, and each abstract method
 * makes a subcomponent for its return type. Modules named in an annotation go into that screen's
 * subcomponent alone. Their bindings, such as the tariff screen's ChannelId, can therefore use the
 * fragment itself and are seen by no other screen. A method without modules gets only the parent
 * graph. A fragment that calls its injector without a method here finds no injector factory bound
 * and fails at runtime.
 */
package dssl.client.di.modules;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;
import dssl.client.channelsgroup.di.ChannelsGroupModule;
import dssl.client.channelsgroup.ui.ScreenChannelsGroup;
import dssl.client.modules.di.ScriptBrowseModule;
import dssl.client.modules.ui.ScreenModules;
import dssl.client.modules.ui.ScreenScriptBrowse;
import dssl.client.myservices.ui.ScreenMyServices;
import dssl.client.news.di.NewsDialogFragmentModule;
import dssl.client.news.di.NewsScreenModule;
import dssl.client.news.ui.NewsDialogFragment;
import dssl.client.news.ui.NewsFeedScreen;
import dssl.client.news.ui.NewsScreen;
import dssl.client.screens.ScreenCloud;
import dssl.client.screens.cloud.ScreenLegalUserPaymentDetails;
import dssl.client.screens.cloudchannel.settings.ChannelSettingsModule;
import dssl.client.screens.cloudchannel.settings.ScreenChannelSettings;
import dssl.client.screens.cloudchannel.tariffs.ScreenChannelTariffChange;
import dssl.client.screens.legal.ScreenLegalEntityBilling;
import dssl.client.screens.preference.ScreenSetupDiscovery;
import dssl.client.screens.setup.ScreenCameraAdded;
import dssl.client.screens.setup.ScreenCameraDiscovery;

/** The screens of MainActivity that dagger-android injects. */
@Module
public abstract class FragmentBindingModule {
    @ContributesAndroidInjector(modules = ChannelSettingsModule.class)
    abstract ScreenChannelSettings channelSettingsScreen();

    /**
     * ChannelTariffChangeModule reads the ChannelId off this very fragment, which the subcomponent
     * receives when it is created.
     */
    @ContributesAndroidInjector(modules = ChannelTariffChangeModule.class)
    abstract ScreenChannelTariffChange changeTariffScreen();

    @ContributesAndroidInjector
    abstract ScreenLegalEntityBilling legalEntityBillingScreen();

    /**
     * The module reads LegalAccountInfo from the cloud at injection, so this screen gets whatever
     * the cloud holds at that moment.
     */
    @ContributesAndroidInjector(modules = LegalUserPaymentDetailsModule.class)
    abstract ScreenLegalUserPaymentDetails legalPurchaseScreen();

    @ContributesAndroidInjector
    abstract ScreenModules modulesScreen();

    @ContributesAndroidInjector(modules = ScriptBrowseModule.class)
    abstract ScreenScriptBrowse scriptBrowseScreen();

    @ContributesAndroidInjector
    abstract ScreenSetupDiscovery serverDiscoveryScreen();

    @ContributesAndroidInjector
    abstract ScreenCameraDiscovery cameraDiscoveryScreen();

    @ContributesAndroidInjector(modules = NewsDialogFragmentModule.class)
    abstract NewsDialogFragment newsDialogFragment();

    @ContributesAndroidInjector
    abstract NewsFeedScreen newsFeedScreen();

    @ContributesAndroidInjector(modules = NewsScreenModule.class)
    abstract NewsScreen newsScreen();

    @ContributesAndroidInjector
    abstract ScreenMyServices myServicesScreen();

    @ContributesAndroidInjector
    abstract ScreenCloud cloudScreen();

    @ContributesAndroidInjector(modules = ChannelsGroupModule.class)
    abstract ScreenChannelsGroup channelsGroupScreen();

    @ContributesAndroidInjector(modules = AddCloudCameraModule.class)
    abstract ScreenCameraAdded cameraAddedScreen();
}
