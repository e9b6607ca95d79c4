/*
 * Collects the string constants sent as analytics event names and parameters: top-level constants
 * are event names, and nested objects hold parameter keys together with their allowed values.
 */
package dssl.client.analytics

/**
 * Константы для событий, которые отправляются на Firebase, если их меняешь, то тут поменяй и на стороне Firebase
 */
object FirebaseEvents {
    const val SHOW_DIALOG_KEY = "show_dialog"
    /**
     * Name and Type hold the values for NAME_KEY and TYPE_KEY, for example name = paid_service
     * with type = export or privacy_mode.
     */
    object Dialog {
        const val NAME_KEY = "name"
        const val TYPE_KEY = "type"

        object Name {
            const val PAID_SERVICE = "paid_service"
        }

        object Type {
            const val EXPORT = "export"
            const val PRIVACY_MODE = "privacy_mode"
        }
    }

    const val EXPORT_STARTED_KEY = "export_started"
    const val TARIFF_CHANGE_KEY = "tariff_change"
    /**
     * TYPE_KEY takes ADDED or EDITED, which are written in upper case unlike the other values
     * here.
     */
    object TariffChange {
        const val TYPE_KEY = "type"
        object Type {
            const val ADDED = "ADDED"
            const val EDITED = "EDITED"
        }
    }

    const val TARIFF_REMOVED_KEY = "tariff_remove"

    /**
     * Parameter keys for surveys; Channel has a single value, remote_config_survey.
     */
    object Survey{
        const val NAME_KEY = "name"
        const val CHANNEL_KEY = "channel"

        object Channel{
            const val REMOTE_CONFIG = "remote_config_survey"
        }

    }

    const val SURVEY_RECEIVE_KEY = "survey_receive"
    const val SURVEY_OPEN_KEY = "survey_open"
    const val SURVEY_DISMISS_KEY = "survey_dismiss"
    const val PROMO_ENDING_SOON_POPUP_SHOW = "show_promo_warning"
    const val PROMO_INVITE_POPUP_SHOW = "show_promo_invite"
    const val PROMO_ENDING_SOON_POPUP_IGNORE = "reset_PROMO_END_WARNING"
    const val UNBLOCK_CHANNEL = "unblock_channel"                  //Разблокировка канала
}
