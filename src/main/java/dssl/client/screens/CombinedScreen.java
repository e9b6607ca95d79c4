/*
 * Gives a screen a navigation even outside a settings host: getNavigation returns the host's
 * navigation when there is one, otherwise a fallback that forwards destinations and back presses
 * to navRoot and refuses fragment navigation.
 */
package dssl.client.screens;

import androidx.fragment.app.Fragment;

import dssl.client.navigation.NavigationUtils;
import dssl.client.navigation.NestedNavigation;

/**
 * A screen opened either inside the settings host or by the window's navigation (as the cloud
 * sign-in on the wall tab). Outside a host its navigation steps through the window's tab stack.
 */
public class CombinedScreen extends NestedScreen {
    private final NestedNavigation rootNavigation = new NestedNavigation() {
        @Override
        public void navigateToRoot(Fragment fragment) {
            // Fragment navigation is refused here; callers must use a destination.
            throw new UnsupportedOperationException("The window navigates to destinations only");
        }

        @Override
        public void navigateTo(Fragment fragment) {
            throw new UnsupportedOperationException("The window navigates to destinations only");
        }

        @Override
        public boolean navigateBack() {
            // One back press on the window, always reported as handled.
            navRoot.onBackPressed();
            return true;
        }

        @Override
        public boolean navigateBackTo(Class<? extends Fragment> fragmentClass) {
            // Going back to a class is not possible here, so nothing is done and false tells the
            // caller.
            return false;
        }

        @Override
        public void navigateBackToRoot() {
            // Returns to the root of this screen's section.
            navRoot.onRootScreenSelected(screenSection);
        }

        @Override
        public void navigateToRoot(NavigationUtils.Destination destination) {
            navRoot.navigateTo(destination);
        }

        @Override
        public void navigateTo(NavigationUtils.Destination destination) {
            navRoot.navigateTo(destination);
        }

        @Override
        public void navigateBackTo(NavigationUtils.Destination destination) {
            // The destination is ignored: this goes back one step.
            navRoot.onBackPressed();
        }
    };

    @Override
    public NestedNavigation getNavigation() {
        NestedNavigation navigation = super.getNavigation();
        return navigation != null ? navigation : rootNavigation;
    }
}
