/*
 * Maps each navigation destination onto a screen built by that screen's factory, packed in a
 * ScreenWrapper with optional navigation parameters. Destination is a sealed class: objects stand
 * for targets that need no arguments, and classes carry the arguments their screen's factory
 * takes. Callers build a Destination and pass it to getScreenWrapperFromDestination in the
 * companion. That method reads the destination's fields and hands them to the matching newInstance
 * call. Only the GroupedWall and VideoPager branches forward NavigationParams; every other branch
 * leaves them null.
 */
package dssl.client.navigation

import dssl.client.billing.ScreenAccountManagement
import dssl.client.channelsgroup.model.DynamicChannelsGroup
import dssl.client.channelsgroup.ui.ScreenChannelsGroup
import dssl.client.db.data.alarms.Alarm
import dssl.client.modules.ui.ScreenModulesAdaptive
import dssl.client.myservices.ui.ScreenMyServices
import dssl.client.news.ui.NewsFeedScreen
import dssl.client.news.ui.NewsScreen
import dssl.client.restful.ChannelId
import dssl.client.restful.Template
import dssl.client.screens.Screen
import dssl.client.screens.Screen.NavigationParams
import dssl.client.screens.ScreenCloud
import dssl.client.screens.ScreenReview
import dssl.client.screens.ScreenSetup
import dssl.client.screens.ScreenVideoPager
import dssl.client.screens.alarms.categories.ScreenAlarmCategories
import dssl.client.screens.alarms.content.ScreenAlarmContent
import dssl.client.screens.alarms.details.ScreenAlarmDetails
import dssl.client.screens.alarms.list.ScreenAlarms
import dssl.client.screens.archive.ScreenArchive
import dssl.client.screens.cloud.CloudRegistrationUserData
import dssl.client.screens.cloud.ScreenCloudRegistration
import dssl.client.screens.cloud.ScreenCloudRegistrationForms
import dssl.client.screens.cloud.ScreenLegalUserPaymentDetails
import dssl.client.screens.cloudchannel.ScreenChannelSetup
import dssl.client.screens.cloudchannel.ScreenChannelSetup.ChannelSettingsScreens
import dssl.client.screens.cloudchannel.ScreenSubscriptionChannelInfo
import dssl.client.screens.cloudchannel.history.HealthHistoryTableView
import dssl.client.screens.editor.ScreenTemplateEditor
import dssl.client.screens.legal.ScreenLegalEntityBilling
import dssl.client.screens.wall.Wall2
import dssl.client.screens.wall.WallAdapter

/**
 * Utility class for processing Destinations / converting them into Screens
 */
class NavigationUtils {

    /**
     * The mapping lives in the companion, so callers convert a destination without creating a
     * NavigationUtils instance.
     */
    companion object {

        /**
         * Converts app destinations into [Screen] objects with [Screen.NavigationParams]
         */
        fun getScreenWrapperFromDestination(destination: Destination): ScreenWrapper {
            // The when is returned as an expression over a sealed class, so it must cover every
            // Destination subtype, and a new subtype will not compile until it gets a branch here.
            // Objects match by equality, while classes match with is, which smart-casts
            // destination so its properties can be read.
            return when (destination) {
                Destination.LegalEntityBilling -> {
                    ScreenWrapper(screen = ScreenLegalEntityBilling.newInstance())
                }
                Destination.AccountManagement -> {
                    ScreenWrapper(screen = ScreenAccountManagement.newInstance())
                }
                Destination.ModulesAdaptive -> {
                    ScreenWrapper(screen = ScreenModulesAdaptive.newInstance())
                }
                Destination.NewsFeed -> {
                    ScreenWrapper(screen = NewsFeedScreen.newInstance())
                }
                is Destination.News -> {
                    // The id is passed through as it is; any lookup happens inside the news
                    // screen.
                    ScreenWrapper(
                            screen = NewsScreen.newInstance(
                                    destination.latestNewsId
                            )
                    )
                }
                Destination.MyServices -> {
                    ScreenWrapper(screen = ScreenMyServices.newInstance())
                }
                is Destination.ChannelsGroup -> {
                    ScreenWrapper(
                            screen = ScreenChannelsGroup.newInstance(destination.channelsGroup)
                    )
                }
                is Destination.AlarmDetails -> {
                    ScreenWrapper(
                            screen = ScreenAlarmDetails.newInstance(destination.alarmId)
                    )
                }
                Destination.CloudRegistrationForms -> {
                    ScreenWrapper(
                            screen = ScreenCloudRegistrationForms.newInstance()
                    )
                }
                is Destination.CloudRegistration -> {
                    ScreenWrapper(
                            screen = ScreenCloudRegistration.newInstance(
                                    destination.userData
                            )
                    )
                }
                is Destination.GroupedWall -> {
                    // enableTransitions is applied through also, so the wrapper holds the same
                    // Wall2 instance after it has been configured. The params are never null here
                    // because GroupedWall declares them non-nullable.
                    ScreenWrapper(screen = Wall2.newInstance(
                            destination.group,
                            destination.columnCountPortrait,
                            destination.columnCountLandscape
                    ).also { it.enableTransitions() },
                            navigationParams = destination.params)
                }
                is Destination.VideoPager -> {
                    // Named arguments map startIndex onto firstPos. When params is null, the
                    // wrapper ends up the same as one built with the default.
                    ScreenWrapper(
                            screen = ScreenVideoPager.newInstance(
                                    channelIds = destination.channelIds,
                                    firstPos = destination.startIndex,
                                    animateHamburgerOnDismiss = destination.animateHamburgerOnDismiss
                            ),
                            navigationParams = destination.params
                    )
                }
                is Destination.Archive -> {
                    // hq and hw are passed by position and are both Boolean, so swapping them in
                    // either constructor would still compile but flip their meaning.
                    ScreenWrapper(
                            screen = ScreenArchive.newInstance(
                                    destination.channelId,
                                    destination.hq,
                                    destination.hw
                            )
                    )
                }
                is Destination.TemplateEditor -> {
                    ScreenWrapper(
                            screen = ScreenTemplateEditor.newInstance(
                                    destination.template,
                                    destination.title
                            )
                    )
                }
                is Destination.HealthHistoryTable -> {
                    ScreenWrapper(
                            screen = HealthHistoryTableView.newInstance(destination.channelId)
                    )
                }
                is Destination.ChannelSetup -> {
                    // defaultScreen may be null and is forwarded as it is, as defaultContent.
                    ScreenWrapper(
                            screen = ScreenChannelSetup.newInstance(
                                    channelId = destination.channelId,
                                    defaultContent = destination.defaultScreen
                            )
                    )
                }
                is Destination.Alarms -> {
                    ScreenWrapper(screen = ScreenAlarms.newInstance(destination.alarmCategoryId))
                }
                is Destination.AlarmContent -> {
                    // contentIndex reaches the screen without any range check against the alarm's
                    // content.
                    ScreenWrapper(
                            screen = ScreenAlarmContent.newInstance(
                                    alarm = destination.alarm,
                                    contentIndex = destination.contentIndex
                            )
                    )
                }
                Destination.CloudLogin -> {
                    ScreenWrapper(screen = ScreenCloud.newInstance())
                }
                is Destination.LegalUserPaymentDetails -> {
                    // This branch matches an object with is, which finds the same single instance
                    // an equality branch would.
                    ScreenWrapper(
                            screen = ScreenLegalUserPaymentDetails.newInstance(),
                    )
                }
                is Destination.SubscriptionChannelInfo -> {
                    ScreenWrapper(
                            screen = ScreenSubscriptionChannelInfo.newInstance(
                                    channelId = destination.channelId
                            )
                    )
                }
                Destination.AlarmCategories -> {
                    ScreenWrapper(screen = ScreenAlarmCategories.newInstance())
                }
                Destination.Review -> {
                    // Unlike the other branches, this screen is built with its constructor rather
                    // than a newInstance factory.
                    ScreenWrapper(screen = ScreenReview())
                }
                Destination.Setup -> {
                    ScreenWrapper(screen = ScreenSetup.newInstance())
                }
                Destination.Wall -> {
                    // This is the argument-free form of Wall2. GroupedWall passes a group and
                    // column counts and also enables transitions.
                    ScreenWrapper(screen = Wall2.newInstance())
                }
            }
        }
    }

    /**
     * Pairs the built screen with the parameters the caller applies while navigating. Because it
     * is a data class, equality compares both fields, and navigationParams defaults to null for
     * destinations that carry none.
     */
    data class ScreenWrapper(val screen: Screen, val navigationParams: NavigationParams? = null)

    /**
     * All possible app destinations
     */
    sealed class Destination {

        /**
         * Holds only the channel id, which the converter passes by name as channelId.
         */
        class SubscriptionChannelInfo(val channelId: ChannelId) : Destination()

        /**
         * defaultScreen defaults to null, which lets callers open channel setup without choosing a
         * settings page.
         */
        class ChannelSetup(val channelId: ChannelId, val defaultScreen: ChannelSettingsScreens? = null) : Destination()

        class HealthHistoryTable(val channelId: ChannelId) : Destination()

        class TemplateEditor(val template: Template, val title: String) : Destination()

        /**
         * The two flags keep this order: the converter passes them to ScreenArchive by position.
         */
        class Archive(val channelId: ChannelId, val hq: Boolean, val hw: Boolean) : Destination()

        /**
         * Object destinations are singletons that carry no data, so each one maps to a factory
         * call with no arguments.
         */
        object CloudRegistrationForms : Destination()

        class CloudRegistration(val userData: CloudRegistrationUserData) : Destination()

        /**
         * The id is forwarded unchanged to ScreenAlarmDetails.newInstance.
         */
        class AlarmDetails(val alarmId: Long) : Destination()

        object LegalUserPaymentDetails : Destination()

        object AccountManagement : Destination()

        object LegalEntityBilling : Destination()

        object ModulesAdaptive : Destination()

        object NewsFeed : Destination()

        /**
         * latestNewsId is the only value NewsScreen receives.
         */
        class News(val latestNewsId: Long) : Destination()

        object MyServices : Destination()

        /**
         * Carries the whole DynamicChannelsGroup object instead of an id, and the converter hands
         * that reference straight to the screen.
         */
        class ChannelsGroup(val channelsGroup: DynamicChannelsGroup) : Destination()

        object Wall : Destination()

        /**
         * The category id is forwarded unchanged to ScreenAlarms.newInstance.
         */
        class Alarms(val alarmCategoryId: Long) : Destination()

        /**
         * Carries the full Alarm object together with the index of the content item to show.
         */
        class AlarmContent(val alarm: Alarm, val contentIndex: Int) : Destination()

        object CloudLogin : Destination()

        object AlarmCategories : Destination()

        object Review : Destination()

        object Setup : Destination()

        /**
         * params is non-nullable here, unlike VideoPager, so a grouped wall always passes
         * navigation parameters into its wrapper.
         */
        class GroupedWall(val group: WallAdapter.Group,
                          val columnCountPortrait: Int,
                          val columnCountLandscape: Int,
                          val params: NavigationParams) : Destination()

        /**
         * animateHamburgerOnDismiss has a default but comes before params, which has none. A
         * caller that leaves out the flag must therefore pass params by name, and params must
         * always be given, even as null.
         */
        class VideoPager(val channelIds: Array<ChannelId>,
                         val startIndex: Int,
                         val animateHamburgerOnDismiss: Boolean = true,
                         val params: NavigationParams?) : Destination()
    }

}
