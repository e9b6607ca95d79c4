/*
 * Queries the servers table, where added separates the user's list from rows that only the cloud
 * lists, and 'cloud' is the literal value of ServerEntity.TYPE_CLOUD.
 */
package dssl.client.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import dssl.client.db.entity.ServerEntity;

@Dao
public interface ServersDao {
    /**
     * REPLACE returns the row id. With id 0, autoGenerate gives the row a new id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(ServerEntity server);

    @Query("SELECT * FROM servers WHERE added = 1 ORDER BY id")
    List<ServerEntity> getAdded();

    @Query("SELECT * FROM servers WHERE id = :id")
    ServerEntity getById(int id);

    @Query("SELECT * FROM servers WHERE type = 'cloud' AND guid = :guid LIMIT 1")
    ServerEntity getCloudServer(String guid);

    /**
     * Only added servers match; LIMIT 1 keeps the first duplicate, and null means none.
     */
    @Query("SELECT * FROM servers WHERE added = 1 AND address = :address AND sdkPort = :port LIMIT 1")
    ServerEntity getLocalServer(String address, int port);

    @Query("SELECT COUNT(*) FROM servers WHERE added = 1 AND guid = :guid")
    int countAdded(String guid);

    @Query("DELETE FROM servers WHERE id = :id")
    void delete(int id);

    /**
     * Unlike delete, this keeps the row and only takes it off the list.
     */
    @Query("UPDATE servers SET added = 0 WHERE id = :id")
    void removeFromAdded(int id);

    @Query("UPDATE servers SET guid = :newGuid WHERE id = :id")
    void updateGuid(int id, String newGuid);

    @Query("UPDATE servers SET trails = :trails WHERE type = 'cloud' AND guid = :guid AND cloudUser = :user")
    void updateTrails(String user, String guid, String trails);

    /**
     * Changes every row with this guid, of any type.
     */
    @Query("UPDATE servers SET fingerprint = :fingerprint WHERE guid = :guid")
    void updateFingerprint(String guid, String fingerprint);
}
