/*
 * Hands the repository's full feed to the feed screen unchanged; it holds no state beyond the
 * repository.
 */
package dssl.client.news.ui;

import androidx.lifecycle.ViewModel;

import java.util.List;

import javax.inject.Inject;

import dssl.client.news.db.NewsItem;
import dssl.client.news.repository.NewsRepository;

/** All news, the latest first. */
public class NewsFeedViewModel extends ViewModel {
    private final NewsRepository repository;

    @Inject
    public NewsFeedViewModel(NewsRepository repository) {
        this.repository = repository;
    }

    public List<NewsItem> getNewsFeed() {
        // Read anew on each call; nothing is cached here.
        return repository.getNewsFeed();
    }
}
