package dssl.client.cloud.alarms.settings.models

import kotlinx.serialization.Serializable

/** A body of CloudApi's notification-list / notification-edit calls. */
@Serializable
class AlarmsSettingsNotification
