package dssl.client.navigation;

import androidx.fragment.app.Fragment;

/**
 * Navigation inside a host screen that keeps its own stack of child screens (the settings host on
 * the settings tab). Children reach it through Screen.getNavigation().
 */
public interface NestedNavigation {
    void navigateToRoot(Fragment fragment);

    void navigateTo(Fragment fragment);

    boolean navigateBack();

    boolean navigateBackTo(Class<? extends Fragment> fragmentClass);

    void navigateBackToRoot();

    void navigateToRoot(NavigationUtils.Destination destination);

    void navigateTo(NavigationUtils.Destination destination);

    void navigateBackTo(NavigationUtils.Destination destination);
}
