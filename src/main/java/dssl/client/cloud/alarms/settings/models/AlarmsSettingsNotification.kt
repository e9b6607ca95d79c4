package dssl.client.cloud.alarms.settings.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Whether the cloud notifies of an alarm category's alarms: an item of notification-list, the body of notification-edit. */
@Serializable
data class AlarmsSettingsNotification(
    @SerialName("category_id") val categoryId: Long,
    val name: String = "",
    val enabled: Boolean = true
)
