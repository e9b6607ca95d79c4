/*
 * Account management screen that shows a fixed layout under a localized title.
 */
package dssl.client.billing

import dssl.client.R
import dssl.client.screens.Screen

/**
 * Экран управления аккаунтом
 */
class ScreenAccountManagement : Screen() {
    init {
        sectionId = R.layout.screen_account_management
    }

    override fun getScreenTitle() = getString(R.string.account_management_title)

    companion object {
        // @JvmStatic lets Java code call ScreenAccountManagement.newInstance() without going
        // through Companion.
        @JvmStatic
        fun newInstance() = ScreenAccountManagement()
    }
}
