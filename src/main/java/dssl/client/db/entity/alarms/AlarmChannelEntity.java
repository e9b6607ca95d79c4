package dssl.client.db.entity.alarms;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;

/**
 * A row of alarm_channels: a channel of an alarm, a P2PChannel when hub is set or p2p is true,
 * else a TrassirChannel.
 */
@Entity(tableName = "alarm_channels", primaryKeys = {"alarmId", "id"}, indices = {@Index("alarmId")})
public class AlarmChannelEntity {
    public long alarmId;
    @NonNull public String id = "";
    public boolean p2p;
    @NonNull public String serverGuid = "";
    @NonNull public String channelGuid = "";
    @NonNull public String name = "";
    public String previewUrl;
    public String thumbnailUrl;
    public String hub;
}
