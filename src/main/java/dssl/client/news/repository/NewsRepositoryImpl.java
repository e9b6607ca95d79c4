/*
 * Serves the news from a local database that refresh fills from the news server, and keeps in the
 * metadata client the id last shown at start. getLatestNewsIdToShow builds on getLatestNewsId and
 * on the id that markShown stores, so an item stops being offered at start once it has been
 * marked.
 */
package dssl.client.news.repository;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import dssl.client.news.api.NewsApiClient;
import dssl.client.news.db.NewsDao;
import dssl.client.news.db.NewsDatabase;
import dssl.client.news.db.NewsItem;
import timber.log.Timber;

/** The news of the news server, kept in the news database; the shown state in the metadata. */
@Singleton
public class NewsRepositoryImpl implements NewsRepository {
    private final NewsMetadataClient metadataClient;
    private final NewsApiClient apiClient;
    private final NewsDao newsDao;

    @Inject
    public NewsRepositoryImpl(NewsMetadataClient metadataClient, NewsApiClient apiClient,
            NewsDatabase database) {
        this.metadataClient = metadataClient;
        this.apiClient = apiClient;
        // Only the DAO is kept; the database itself is not held.
        this.newsDao = database.newsDao();
    }

    @Override
    public boolean refresh() {
        // Without a configured client nothing is fetched and the stored news stays as it was.
        if (!apiClient.isConfigured()) return false;
        try {
            // Fetched items are inserted into what is already stored; the store is not cleared
            // first.
            newsDao.insertAll(apiClient.fetchNews());
            return true;
        } catch (IOException e) {
            // A network failure is logged and reported as false, and the stored news stays
            // readable.
            Timber.w(e, "News not fetched");
            return false;
        }
    }

    @Override
    public Long getLatestNewsId() {
        NewsItem latest = newsDao.getLatest();
        return latest == null ? null : latest.id;
    }

    @Override
    public Long getLatestNewsIdToShow() {
        Long latest = getLatestNewsId();
        return latest == null || latest == metadataClient.getLastShownNewsId() ? null : latest;
    }

    @Override
    public void markShown(long id) {
        metadataClient.setLastShownNewsId(id);
    }

    @Override
    public NewsItem getNews(long id) {
        return newsDao.getById(id);
    }

    @Override
    public List<NewsItem> getNewsFeed() {
        return newsDao.getAll();
    }
}
