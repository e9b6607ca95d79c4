package dssl.client.cloud.alarms.settings.models

import kotlinx.serialization.Serializable

/** The answer of CloudApi's notification-edit. */
@Serializable
class AlarmsSettingsEditResponse(val success: Int = 0)
