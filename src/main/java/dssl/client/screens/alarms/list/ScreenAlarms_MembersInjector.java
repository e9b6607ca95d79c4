package dssl.client.screens.alarms.list;

/**
 * Members injection of the Kotlin {@link ScreenAlarms}, which Dagger's processor does not see: the
 * call the checked-in component makes.
 */
public final class ScreenAlarms_MembersInjector {

    private ScreenAlarms_MembersInjector() {}

    public static void injectViewModelFactory(ScreenAlarms instance, AlarmsViewModelFactory viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }
}
