/*
 * Chooses the first screen at startup and forwards every other navigation request to
 * NavigationGlobalDirections. Startup reads saved servers, cloud sign-in state and the activity's
 * first-launch flag. Two methods do more than forward: one clears the wall history first, and the
 * other opens the wall before a tariff change.
 */
package dssl.client.navigation

import dssl.client.MainActivity
import dssl.client.restful.ChannelId
import dssl.client.restful.CloudContracts
import dssl.client.restful.SettingsContracts
import dssl.client.screens.ScreenSetup

class CoordinatorRootImpl(
    private val activity: MainActivity,
    private val cloud: CloudContracts,
    private val settings: SettingsContracts,
    private val navigationGlobal: NavigationGlobalDirections,
) : CoordinatorRoot {

    /**
     * A saved server or a signed-in user leads to the wall. Otherwise a first launch shows the
     * login over the wall, and any later launch shows setup. Example: no servers, signed out, not
     * first launch gives setup.
     */
    override fun start() {
        val isAnyServerAdded: Boolean = settings.hasServers()
        if (isAnyServerAdded || cloud.isUserSignedIn()) {
            showWallScreen()
        } else {
            if (activity.isFirstLaunch()) {
                navigationGlobal.showLoginOnWall()
            } else {
                showSetupScreen()
            }
        }
    }

    override fun showSupportDialog() {
        navigationGlobal.showSupportDialog()
    }

    override fun showAlarmSettings() {
        navigationGlobal.showAlarmSettings()
    }

    override fun showWallScreen() {
        navigationGlobal.showWallScreen()
    }

    override fun showCleanWallScreen() {
        MainActivity.screen_history.clearWallState()
        navigationGlobal.showWallScreen()
    }

    override fun showSetupScreen() {
        navigationGlobal.showSetupScreen()
    }

    override fun showNewsDialog(latestNewsId: Long?) {
        navigationGlobal.showNewsDialog(latestNewsId)
    }

    override fun showFromSettings(subScreen: ScreenSetup.SettingsSubScreen) {
        navigationGlobal.showFromSettings(subScreen)
    }

    override fun showTariffChange(channelId: ChannelId) {
        navigationGlobal.showTariffChange(channelId)
    }

    override fun showAlarmCategoriesSettings() {
        navigationGlobal.showAlarmCategoriesSettings()
    }

    /**
     * The wall is requested before the tariff change, so the tariff change is the last navigation
     * request issued.
     */
    override fun showTariffChangeFromWall(channelId: ChannelId) {
        showWallScreen()
        showTariffChange(channelId)
    }
}
