/*
 * Records each cloud account once. IGNORE keeps the existing row when the same user is inserted
 * again.
 */
package dssl.client.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import dssl.client.db.entity.CloudUserEntity;

@Dao
public interface CloudUsersDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(CloudUserEntity user);
}
