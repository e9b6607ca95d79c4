package dssl.client.featuretoggle;

import dssl.client.BuildConfig;

/**
 * The app's optional features, decided by the build (BuildConfig). Features with no flag of their
 * own in the build are on; alarms need the Google services (push) of the build.
 */
public final class FeatureToggleRegistry {
    private FeatureToggleRegistry() {
    }

    public static boolean isBillingEnabled() {
        return BuildConfig.enableBilling;
    }

    public static boolean isRegistrationEnabled() {
        return BuildConfig.enableOnboarding;
    }

    public static boolean isAlarmsEnabled() {
        return BuildConfig.googleServicesEnable;
    }

    public static boolean isSubscriptionCameraEnabled() {
        return true;
    }

    public static boolean isNewsFeedEnabled() {
        return true;
    }

    public static boolean isHealthNotificationEnabled() {
        return true;
    }
}
