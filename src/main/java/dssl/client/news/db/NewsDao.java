/*
 * Room access to the news table: an insert replaces a row with the same id, and reads go newest
 * date first, with the higher id first on a tie.
 */
package dssl.client.news.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface NewsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<NewsItem> items);

    @Query("SELECT * FROM news ORDER BY date DESC, id DESC")
    List<NewsItem> getAll();

    @Query("SELECT * FROM news WHERE id = :id")
    NewsItem getById(long id);

    @Query("SELECT * FROM news ORDER BY date DESC, id DESC LIMIT 1")
    NewsItem getLatest();
}
