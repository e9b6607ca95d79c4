package dssl.client.cloud.alarms.settings.models

import kotlinx.serialization.Serializable

/** The answer of CloudApi's notification-list: the notification setting of each alarm category. */
@Serializable
class AlarmsSettingsListResponse(
    val success: Int = 0,
    val notifications: List<AlarmsSettingsNotification> = emptyList()
)
