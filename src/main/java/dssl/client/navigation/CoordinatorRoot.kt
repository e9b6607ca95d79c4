/*
 * Declares the navigation entry points a root coordinator offers: startup routing, wall and setup
 * screens, dialogs, settings sub-screens and tariff changes for a channel.
 */
package dssl.client.navigation

import dssl.client.restful.ChannelId
import dssl.client.screens.ScreenSetup

interface CoordinatorRoot {

    fun start()

    fun showCleanWallScreen()

    fun showWallScreen()

    fun showSetupScreen()

    fun showNewsDialog(latestNewsId: Long?)

    fun showFromSettings(subScreen: ScreenSetup.SettingsSubScreen)

    fun showTariffChangeFromWall(channelId: ChannelId)

    fun showAlarmCategoriesSettings()

    fun showSupportDialog()

    fun showTariffChange(channelId: ChannelId)

    fun showAlarmSettings()
}
