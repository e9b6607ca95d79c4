package dssl.client.db.data.alarms

import dssl.client.db.entity.alarms.AlarmChannelInfo
import dssl.client.models.AlarmStatus

/**
 * An alarm of a category; time is in milliseconds. contents are its channels grouped by server:
 * each group is one thumbnail group of the alarm list.
 */
data class Alarm(
    val id: Long,
    val categoryId: Long,
    val name: String,
    val time: Long,
    val status: AlarmStatus,
    val contents: List<List<AlarmChannelInfo>>
)
