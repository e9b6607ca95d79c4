/*
 * Read-only properties shared by alarm channel classes, tying each channel to its alarm.
 */
package dssl.client.db.entity.alarms

interface AlarmChannelInfo {
    val alarmId: Long
    val id: String
    val serverGuid: String
    val channelGuid: String
    val name: String
}
