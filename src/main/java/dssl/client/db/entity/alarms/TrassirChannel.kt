/*
 * Alarm channel record that needs an explicit serverGuid and, unlike P2PChannel, has no hub.
 */
package dssl.client.db.entity.alarms

data class TrassirChannel(
    override val id: String,
    override val alarmId: Long,
    val previewUrl: String? = null,
    val thumbnailUrl: String? = null,
    override val serverGuid: String,
    override val channelGuid: String,
    override val name: String
) : AlarmChannelInfo
