package dssl.client.navigation;

/** Shows or hides the bottom tabs as the current screen and the keyboard require. */
public interface BottomBarDelegate {
    void updateBottomNavigationVisibility();
}
