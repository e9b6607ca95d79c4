/*
 * Applies the bottom-tab visibility from what the activity reports and keeps no state of its own;
 * RootNavigationImpl calls it after every shown screen.
 */
package dssl.client.navigation;

import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import dssl.client.MainActivity;

/** The bottom tabs show unless the keyboard is up or the current screen hides them. */
public class BottomBarDelegateImpl implements BottomBarDelegate {
    private final MainActivity activity;
    private final BottomNavigationView bottomNavigationView;

    public BottomBarDelegateImpl(MainActivity activity, BottomNavigationView bottomNavigationView) {
        this.activity = activity;
        this.bottomNavigationView = bottomNavigationView;
    }

    @Override
    public void updateBottomNavigationVisibility() {
        // Both conditions must hold: an open keyboard hides the tabs even on a screen that wants
        // them.
        boolean isVisible = !activity.isKeyboardVisible() && activity.isBottomNavigationRequired();
        bottomNavigationView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
