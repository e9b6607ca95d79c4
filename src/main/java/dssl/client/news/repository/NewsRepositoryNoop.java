/*
 * Stands in for the repository with no news at all: nothing is fetched or stored, and every read
 * gives null or an empty list.
 */
package dssl.client.news.repository;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import dssl.client.news.db.NewsItem;

/** The news while the remote config turns them off: there is none. */
@Singleton
public class NewsRepositoryNoop implements NewsRepository {
    @Inject
    public NewsRepositoryNoop() {
    }

    @Override
    public boolean refresh() {
        // True, since there is nothing to fetch and so nothing has failed.
        return true;
    }

    @Override
    public Long getLatestNewsId() {
        return null;
    }

    @Override
    public Long getLatestNewsIdToShow() {
        return null;
    }

    /**
     * Nothing is stored, so marking has no effect.
     */
    @Override
    public void markShown(long id) {
    }

    @Override
    public NewsItem getNews(long id) {
        return null;
    }

    @Override
    public List<NewsItem> getNewsFeed() {
        return Collections.emptyList();
    }
}
