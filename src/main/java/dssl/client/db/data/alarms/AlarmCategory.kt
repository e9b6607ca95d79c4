/*
 * Holds one alarm category's unprocessed count and mute flag, with lastAlarm defaulting to null.
 */
package dssl.client.db.data.alarms

data class AlarmCategory(
    val id: Long,
    val name: String,
    val unprocessedCount: Int,
    val isMuted: Boolean,
    val lastAlarm: LastAlarm? = null
)
