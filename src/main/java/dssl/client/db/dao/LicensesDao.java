package dssl.client.db.dao;

import androidx.room.Dao;

/** Part of MainDatabase; its queries come with the code that stores its data. */
@Dao
public interface LicensesDao {
}
