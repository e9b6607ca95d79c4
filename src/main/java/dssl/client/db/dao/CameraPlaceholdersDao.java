/*
 * Stores cloud camera placeholders keyed by connectionKey. insert replaces a row with the same
 * key, and deleteAll empties the table.
 */
package dssl.client.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import dssl.client.db.entity.CameraPlaceholderEntity;

@Dao
public interface CameraPlaceholdersDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<CameraPlaceholderEntity> placeholders);

    @Query("SELECT * FROM camera_placeholders")
    List<CameraPlaceholderEntity> getAll();

    @Query("DELETE FROM camera_placeholders")
    void deleteAll();
}
