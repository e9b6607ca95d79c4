package dssl.client.news.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A news item as the news server gives it and the app keeps it. */
@Entity(tableName = "news")
public class NewsItem {
    @PrimaryKey
    public long id;
    @NonNull
    public String title = "";
    @NonNull
    public String text = "";
    /** Publication time, unix seconds. */
    public long date;
}
