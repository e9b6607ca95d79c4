/*
 * Directions that change the whole window: which tab shows, which screen opens on it and which
 * dialog is up; RootNavigationImpl carries them out.
 */
package dssl.client.navigation;

import dssl.client.restful.ChannelId;
import dssl.client.screens.ScreenSetup;

/** The window-wide directions the coordinator gives. */
public interface NavigationGlobalDirections {
    void showLoginOnWall();

    void showWallScreen();

    void showSetupScreen();

    void showNewsDialog(Long latestNewsId);

    void showFromSettings(ScreenSetup.SettingsSubScreen subScreen);

    void showTariffChange(ChannelId channelId);

    void showAlarmCategoriesSettings();

    void showSupportDialog();

    void showAlarmSettings();
}
