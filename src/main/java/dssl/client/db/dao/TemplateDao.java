/*
 * Template rows are keyed by localId, which is not generated, so inserting an existing id replaces
 * that row. getAll returns rows in localId order.
 */
package dssl.client.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import dssl.client.db.entity.TemplateEntity;

@Dao
public interface TemplateDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TemplateEntity template);

    @Query("SELECT * FROM templates ORDER BY localId")
    List<TemplateEntity> getAll();

    @Query("DELETE FROM templates WHERE localId = :localId")
    void delete(int localId);
}
