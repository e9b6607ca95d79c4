package dssl.client.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A cloud camera of the last session, shown before the cloud reports it again. */
@Entity(tableName = "camera_placeholders")
public class CameraPlaceholderEntity {
    @PrimaryKey
    @NonNull
    public String connectionKey = "";
    public String guid;
    public String name;
    public String user;
    public String nodeKey;
    public long deviceId;
    public boolean isShared;
    public boolean enable = true;
}
