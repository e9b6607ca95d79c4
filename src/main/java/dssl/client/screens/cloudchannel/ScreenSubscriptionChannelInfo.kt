/*
 * Shows an information screen about a channel subscription, with no bottom bar, no app-bar
 * navigation and a transparent navigation bar. onViewCreated fills a bullet list from a string
 * array and renders the body string as HTML. It also wires two buttons: add-tariff returns to the
 * wall screen and then opens the tariff change for the stored channel id, while dismiss only
 * returns to the wall. The channel id is set by newInstance and is read only when the add button
 * is pressed.
 */
package dssl.client.screens.cloudchannel

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.text.HtmlCompat

import dssl.client.R
import dssl.client.common.delegates.arguments
import dssl.client.restful.ChannelId
import dssl.client.screens.NestedScreen
import dssl.client.screens.Screen
import dssl.client.widgets.BulletListTextView

class ScreenSubscriptionChannelInfo : NestedScreen() {

    private var channelId: ChannelId by arguments()

    init {
        // This layout holds the list, body and button ids that onViewCreated looks up.
        sectionId = R.layout.screen_subscription_channel_info
        addFlag(Screen.ScreenFlag.NO_BOTTOM_BAR)
        addFlag(Screen.ScreenFlag.NO_APP_BAR_NAVIGATION)
        addFlag(Screen.ScreenFlag.TRANSPARENT_NAVIGATION_BAR)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val options = requireView().findViewById<BulletListTextView>(R.id.subscription_channel_info_options_list)
        options.collection = resources.getStringArray(R.array.subscription_channel_tariff_options).toList()
        val bodyText = resources.getString(R.string.subscription_channel_info_body)
        val body = requireView().findViewById<TextView>(R.id.subscription_channel_info_body)
        // Legacy mode separates block elements such as paragraphs with two newlines.
        body.text = HtmlCompat.fromHtml(bodyText, HtmlCompat.FROM_HTML_MODE_LEGACY)

        requireView().findViewById<Button>(R.id.button_add_tariff)
            .setOnClickListener {
                coordinatorRoot.showWallScreen()
                coordinatorRoot.showTariffChange(channelId)
            }
        requireView().findViewById<Button>(R.id.archive_dismiss_button)
            .setOnClickListener {
                coordinatorRoot.showWallScreen()
            }
    }

    override fun getScreenTitle(): String = ""

    companion object {

        @JvmStatic
        fun newInstance(channelId: ChannelId) =
            ScreenSubscriptionChannelInfo().apply {
                this.channelId = channelId
            }
    }
}
