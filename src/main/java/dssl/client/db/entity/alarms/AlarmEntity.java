package dssl.client.db.entity.alarms;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** A row of alarms; time in milliseconds, status an AlarmStatus name. */
@Entity(tableName = "alarms", indices = {@Index("categoryId")})
public class AlarmEntity {
    @PrimaryKey public long id;
    public long categoryId;
    @NonNull public String name = "";
    public long time;
    @NonNull public String status = "";
}
