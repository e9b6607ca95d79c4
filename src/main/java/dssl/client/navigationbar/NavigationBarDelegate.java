package dssl.client.navigationbar;

import android.view.View;

/** What a screen asks of the window: title, toolbar, navigation button and drawer. */
public interface NavigationBarDelegate {
    void setTitle(String title);

    void setCustomTitleView(View view);

    void navigateByMenuItem(int menuItemId);

    void setNavigationButtonAsUp();

    void hideActionBarNavigationButton();

    void setNavigationButtonAsHome();

    /** 0: opaque toolbar; any other: transparent toolbar under the banner. */
    void setNavigationBarStyle(int style);

    void setUndetectableDrawerZone(float left, float right);

    void clearUndetectableDrawerZone();

    boolean isDrawerOpen();

    void setNavigationProgress(float progress);
}
