package dssl.client.news.ui;

import androidx.lifecycle.ViewModel;

import javax.inject.Inject;

import dssl.client.news.db.NewsItem;
import dssl.client.news.repository.NewsRepository;

/** One news item, by id. */
public class NewsViewModel extends ViewModel {
    private final long newsId;
    private final NewsRepository repository;

    @Inject
    public NewsViewModel(Long newsId, NewsRepository repository) {
        this.newsId = newsId;
        this.repository = repository;
    }

    public NewsItem getNews() {
        return repository.getNews(newsId);
    }

    /** The item was shown at start: it is not shown there again. */
    public void markShown() {
        repository.markShown(newsId);
    }
}
