package dssl.client.screens.alarms.content;

import dssl.client.screens.alarms.AlarmViewModelFactory;

/**
 * Members injection of the Kotlin {@link ScreenAlarmContent}, which Dagger's processor does not
 * see: the call the checked-in component makes.
 */
public final class ScreenAlarmContent_MembersInjector {

    private ScreenAlarmContent_MembersInjector() {}

    public static void injectViewModelFactory(ScreenAlarmContent instance, AlarmViewModelFactory viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }
}
