/*
 * Alarm channel record whose serverGuid defaults to "Cloud" when not supplied.
 */
package dssl.client.db.entity.alarms

/**
 * Generated equality compares all eight properties, including the optional preview, thumbnail and
 * hub.
 */
data class P2PChannel(
    override val id: String,
    override val alarmId: Long,
    val previewUrl: String? = null,
    val thumbnailUrl: String? = null,
    override val channelGuid: String,
    override val name: String,
    override val serverGuid: String = "Cloud",
    val hub: String? = null
) : AlarmChannelInfo
