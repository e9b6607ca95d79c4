/*
 * Picks the panes of a setup screen for one cloud channel. The headers pane is always the
 * channel's settings list. The content pane depends on the optional default-content argument: a
 * tariff change request wins first. Health history is shown when asked for or when the channel is
 * merged; otherwise the specifics view gets the camera found by the channel's server GUID.
 * newInstance stores both arguments that these create methods read.
 */
package dssl.client.screens.cloudchannel

import androidx.fragment.app.Fragment

import dssl.client.R
import dssl.client.TrassirApp
import dssl.client.common.delegates.arguments
import dssl.client.restful.ChannelId
import dssl.client.screens.AdaptiveSetupScreen
import dssl.client.screens.cloudchannel.history.HealthHistoryTableView
import dssl.client.screens.cloudchannel.settings.ScreenChannelSettings
import dssl.client.screens.cloudchannel.specifics.ChannelSpecificsView
import dssl.client.screens.cloudchannel.tariffs.ScreenChannelTariffChange

class ScreenChannelSetup : AdaptiveSetupScreen() {

    private var channelId: ChannelId by arguments()
    /**
     * Null means no preferred pane, so the choice falls through to the merged check and then to
     * the specifics view.
     */
    private var defaultContent: ChannelSettingsScreens? by arguments()

    override fun getScreenTitle(): String = getString(R.string.title_section_setup)
    override fun createHeadersFragment(): ScreenChannelSettings = ScreenChannelSettings.newInstance(channelId)
    override fun createContentFragment(): Fragment {
        return if (defaultContent == ChannelSettingsScreens.TARIFF_CHANGE)
            ScreenChannelTariffChange.newInstance(channelId)
        else
            if (defaultContent == ChannelSettingsScreens.HEALTH_HISTORY || channelId.isMerged)
                HealthHistoryTableView.newInstance(channelId)
            else {
                val cloud = TrassirApp.instance.appComponent.cloud
                // The camera comes from the app-wide cloud component, keyed by channelId.server,
                // and is passed on unchanged.
                val camera = cloud.getCameraByDeviceGuid(channelId.server)
                ChannelSpecificsView.newInstance(channelId, camera)
            }
    }

    enum class ChannelSettingsScreens {
        TARIFF_CHANGE,
        HEALTH_HISTORY
    }

    companion object {

        @JvmStatic
        @JvmOverloads
        fun newInstance(
            channelId: ChannelId,
            defaultContent: ChannelSettingsScreens? = null
        ) =
            ScreenChannelSetup().apply {
                this.channelId = channelId
                this.defaultContent = defaultContent
            }
    }
}
