package dssl.client.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import dssl.client.db.entity.ChannelEntity;

@Dao
public interface ChannelsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<ChannelEntity> channels);

    /** Channels of added servers, and those that came with the cloud while it is signed in as cloudUser. */
    @Query("SELECT * FROM channels WHERE (fromCloudCamera = 0 AND fromCloudTrassir = 0 AND cloudUser IS NULL)"
            + " OR (:cloudEnabled AND (cloudUser IS NULL OR cloudUser = :cloudUser))")
    List<ChannelEntity> getAll(boolean cloudEnabled, String cloudUser);

    @Query("SELECT COUNT(*) FROM template_channels WHERE serverGuid = :serverGuid")
    int countTemplateChannels(String serverGuid);

    @Query("DELETE FROM channels WHERE serverGuid = :serverGuid")
    void deleteForServer(String serverGuid);

    /** Keeps the server's channels that a template shows, as lost ones, and drops the others. */
    @Query("UPDATE channels SET lost = 1 WHERE serverGuid = :serverGuid AND (serverGuid || '/' || channelGuid) IN (SELECT channelKey FROM template_channels)")
    void markTemplateChannelsLost(String serverGuid);

    @Query("DELETE FROM channels WHERE serverGuid = :serverGuid AND lost = 0")
    void deleteLiveForServer(String serverGuid);

    @Query("DELETE FROM channels WHERE fromCloudTrassir = 1")
    void deleteCloudTrassirChannels();

    @Query("DELETE FROM channels WHERE fromCloudCamera = 1")
    void deleteCloudCameraChannels();
}
