package dssl.client.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/** A stored channel, live or lost, of an added server, a cloud server or a cloud camera. */
@Entity(tableName = "channels", primaryKeys = {"serverGuid", "channelGuid"})
public class ChannelEntity {
    @NonNull
    public String serverGuid = "";
    @NonNull
    public String channelGuid = "";
    public String name;
    public String remoteGuid;
    public String tariff;
    public boolean activeService;
    public boolean mainStream = true;
    public boolean subStream = true;
    public boolean fromCloudCamera;
    public boolean fromCloudTrassir;
    public boolean merged;
    /** A channel its server no longer lists, kept while a template shows it. */
    public boolean lost;
    public boolean removed;
    /** The cloud account the channel came with; null for an added server's channel. */
    public String cloudUser;
}
