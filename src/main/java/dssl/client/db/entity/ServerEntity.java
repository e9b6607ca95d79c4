package dssl.client.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A stored server. Added servers (the user's list) have their local id as key and added set;
 * servers that only the cloud lists (type "cloud", not added) keep their trails and fingerprint.
 */
@Entity(tableName = "servers")
public class ServerEntity {
    public static final String TYPE_LOCAL = "local";
    public static final String TYPE_CLOUD = "cloud";

    @PrimaryKey(autoGenerate = true)
    public int id;
    @NonNull
    public String guid = "";
    @NonNull
    public String type = TYPE_LOCAL;
    public boolean added;
    public String name;
    public String address;
    public int sdkPort;
    public int videoPort;
    public String user;
    public String password;
    public boolean enable = true;
    public boolean showNetworkChannels = true;
    public boolean useCloudLogin;
    /** The cloud account that lists this server, for type "cloud". */
    public String cloudUser;
    public String nodeKey;
    public String hub;
    public String connectionKey;
    public String trails;
    public String fingerprint;

    public int getId() {
        return id;
    }

    public boolean isAdded() {
        return added;
    }
}
