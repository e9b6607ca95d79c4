package dssl.client.db.entity.alarms;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A row of alarm_categories: a category of the cloud account with its count of unprocessed alarms
 * and its newest alarm. */
@Entity(tableName = "alarm_categories")
public class AlarmCategoryEntity {
    @PrimaryKey public long id;
    @NonNull public String name = "";
    public int unprocessedCount;
    public boolean isMuted;
    /** The newest alarm of the category, if any (lastAlarmId 0 for none). */
    public long lastAlarmId;
    public String lastAlarmName;
    public long lastAlarmTime;
}
