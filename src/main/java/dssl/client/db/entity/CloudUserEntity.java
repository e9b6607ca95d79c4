package dssl.client.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A cloud account that signed in on this device. */
@Entity(tableName = "cloud_users")
public class CloudUserEntity {
    @PrimaryKey
    @NonNull
    public String user = "";
}
