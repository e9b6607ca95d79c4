/*
 * Gives AdaptiveSetupScreen the tab's title and its two panes: the headers list and, as the first
 * content, the discovery screen. Other parts of the app name a settings page through
 * SettingsSubScreen. showSubScreen turns that into a fragment and hands it to navigateToRoot.
 */
package dssl.client.screens

import androidx.fragment.app.Fragment
import dssl.client.R
import dssl.client.restful.Registrator
import dssl.client.screens.preference.ScreenAbout
import dssl.client.screens.preference.ScreenSetupDiscovery
import dssl.client.screens.preference.ScreenSetupHeaders

/**
 * The settings tab: the settings root (headers) beside or before the screen it opens.
 */
class ScreenSetup : AdaptiveSetupScreen() {

    /** A settings screen opened from elsewhere in the app. */
    sealed class SettingsSubScreen {
        class RegistratorDetails(val registrator: Registrator) : SettingsSubScreen()
        object Cloud : SettingsSubScreen()
        object About : SettingsSubScreen()
    }

    override fun getScreenTitle(): String = getString(R.string.settings)

    override fun createHeadersFragment(): Fragment = ScreenSetupHeaders()

    override fun createContentFragment(): Fragment = ScreenSetupDiscovery()

    fun showSubScreen(subScreen: SettingsSubScreen) {
        // The when is an expression over a sealed class, so it must cover every subclass. A new
        // SettingsSubScreen will not compile until it has a branch here.
        navigateToRoot(
            when (subScreen) {
                is SettingsSubScreen.RegistratorDetails ->
                    dssl.client.screens.preference.RegistratorDetails.newInstance(subScreen.registrator)
                SettingsSubScreen.Cloud -> ScreenCloud.newInstance()
                SettingsSubScreen.About -> ScreenAbout()
            }
        )
    }

    companion object {
        @JvmStatic
        fun newInstance() = ScreenSetup()
    }
}
