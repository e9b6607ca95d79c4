/*
 * Hosts the drawer's NavigationView and the toolbar's ActionBarDrawerToggle. onCreateView builds
 * the menu, and setUp links the toggle to the drawer layout and the activity's toolbar; until
 * setUp runs, the button methods do nothing and isDrawerOpen returns false. Item clicks close the
 * drawer and go to the activity when it implements NavigationBarDelegate. The sign-in items are
 * refreshed at setUp and on every opening of the drawer.
 */
package dssl.client.navigationbar;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.widgets.TouchManagableDrawerLayout;

/**
 * The drawer: its items go to the activity's navigateByMenuItem; sign in or sign out shows by the
 * cloud's state each time it opens. It also drives the toolbar's navigation button (menu, up, none).
 */
public class TrassirNavigationBar extends Fragment {
    private NavigationView navigationView;
    private TouchManagableDrawerLayout drawerLayout;
    private View fragmentContainerView;
    private ActionBarDrawerToggle drawerToggle;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Built in code with the drawer's menu rather than inflated from a layout.
        navigationView = new NavigationView(requireContext());
        navigationView.inflateMenu(R.menu.navigation_drawer);
        navigationView.setNavigationItemSelectedListener(this::onItemSelected);
        return navigationView;
    }

    private boolean onItemSelected(MenuItem item) {
        closeDrawer();
        if (getActivity() instanceof NavigationBarDelegate) {
            ((NavigationBarDelegate) getActivity()).navigateByMenuItem(item.getItemId());
        }
        // false leaves the item unmarked as selected in the drawer.
        return false;
    }

    public void setUp(int fragmentId, TouchManagableDrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        // The view isDrawerOpen checks for the drawer's state.
        fragmentContainerView = activity.findViewById(fragmentId);
        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Refreshed on each opening, as the user may have signed in or out while the
                // drawer was closed.
                updateSignInItems();
            }
        };
        // the theme's up arrow, shown while the menu icon is off (else the toolbar would show none)
        TypedArray theme = activity.obtainStyledAttributes(new int[]{R.attr.homeAsUpIndicator});
        drawerToggle.setHomeAsUpIndicator(theme.getDrawable(0));
        theme.recycle();
        // Runs when the toggle's own indicator is off, that is while the button shows the up
        // arrow.
        drawerToggle.setToolbarNavigationClickListener(v -> activity.onBackPressed());
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the icon to whether the drawer is open now.
        drawerToggle.syncState();
        // Initial values, before any opening.
        updateSignInItems();
    }

    /** Sign in while the cloud has no signed-in user, sign out while it has one. */
    private void updateSignInItems() {
        // Before onCreateView there is no menu to change.
        if (navigationView == null) return;
        boolean isSignedIn = TrassirApp.getInstance().appComponent.getCloud().isUserSignedIn();
        Menu menu = navigationView.getMenu();
        menu.findItem(R.id.menu_action_signin).setVisible(!isSignedIn);
        menu.findItem(R.id.menu_action_signout).setVisible(isSignedIn);
    }

    public boolean isDrawerOpen() {
        // False before setUp has given the layout and the container view.
        return drawerLayout != null && fragmentContainerView != null
                && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    public void closeDrawer() {
        if (drawerLayout != null) drawerLayout.closeDrawer(GravityCompat.START);
    }

    /** Shows a counter beside a drawer item; an empty text hides it. */
    public void setNavigationItemCounter(int menuId, String counter) {
        if (navigationView == null) return;
        MenuItem item = navigationView.getMenu().findItem(menuId);
        if (item == null) return;
        // The action view is reused across calls and created as a TextView on the first one; e.g.
        // "3" shows, then "" or null hides it.
        TextView counterView = (TextView) item.getActionView();
        if (counterView == null) {
            counterView = new TextView(requireContext());
            item.setActionView(counterView);
        }
        counterView.setText(counter);
        counterView.setVisibility(counter == null || counter.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setNavigationButtonAsHome() {
        if (drawerToggle == null) return;
        drawerToggle.setDrawerIndicatorEnabled(true);
        // Home state: menu icon shown, and the drawer may be swiped open.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerToggle.syncState();
    }

    public void setNavigationButtonAsUp() {
        if (drawerToggle == null) return;
        drawerToggle.setDrawerIndicatorEnabled(false);
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        // Locked closed so a swipe can't open the drawer while the button means back.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void hideActionBarNavigationButton() {
        if (drawerToggle == null) return;
        drawerToggle.setDrawerIndicatorEnabled(false);
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        // Same lock as the up state, but with no button at all.
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(false);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /** Turns the menu icon into the back arrow as progress goes from 0 to 1. */
    public void setNavigationButtonProgress(float progress) {
        // No effect before setUp.
        if (drawerToggle != null) drawerToggle.getDrawerArrowDrawable().setProgress(progress);
    }
}
