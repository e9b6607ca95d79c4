package dssl.client.news.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/** The news fetched from the news server. */
@Database(entities = {NewsItem.class}, version = 1, exportSchema = false)
public abstract class NewsDatabase extends RoomDatabase {
    public static final String NAME = "news.db";

    public abstract NewsDao newsDao();
}
