package dssl.client.news.repository;

import java.util.List;

import dssl.client.news.db.NewsItem;

public interface NewsRepository {
    /** Fetches the news from the server into the local store; false when it could not. */
    boolean refresh();

    /** The latest news item, or null when there is none. */
    Long getLatestNewsId();

    /** The latest news item when it has not been shown at start yet, else null. */
    Long getLatestNewsIdToShow();

    void markShown(long id);

    NewsItem getNews(long id);

    List<NewsItem> getNewsFeed();
}
