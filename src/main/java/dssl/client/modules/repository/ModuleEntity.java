package dssl.client.modules.repository;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/** A module (script page) of a recorder, as last listed by it. */
@Entity(tableName = "modules", primaryKeys = {"serverId", "url"})
public class ModuleEntity {
    public int serverId;
    @NonNull
    public String name = "";
    /** The page's path on the recorder. */
    @NonNull
    public String url = "";
}
