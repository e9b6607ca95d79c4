package dssl.client.db.data.alarms

/** The newest alarm of a category, shown in the category list. */
data class LastAlarm(
    val id: Long,
    val name: String,
    val time: Long
)
