package dssl.client.navigation;

/** The window's navigation: one stack of screens per bottom tab. */
public interface RootNavigation {
    void onUserInteraction();

    /** Steps back in the current tab; at a tab's root the window closes. */
    void onBackPressed();

    /** Tab 0 wall, 1 review, 2 alarms, 3 settings; a re-selected tab returns to its root. */
    void onRootScreenSelected(int index);

    void setBottomBarDelegate(BottomBarDelegate delegate);

    void navigateTo(NavigationUtils.Destination destination);

    boolean isEmptyScreen();

    boolean isBottomNavigationRequired();
}
