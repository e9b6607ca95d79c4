package dssl.client;

import android.os.Handler;
import android.os.Looper;

import dssl.client.news.repository.NewsRepository;

/**
 * The start's news: the news repository the remote config chooses fetches the news; when that is
 * done, or after FETCH_LATEST_NEWS_TIMEOUT at most, the splash is let go and, once the first screen
 * is up, the latest news not yet shown opens.
 */
public final class MainActivityKt {
    private MainActivityKt() {
    }

    public static void loadNewsConfig(MainActivity activity) {
        NewsRepository repository = activity.newsRepositoryProvider.get();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable onNewsProcessed = () -> {
            if (activity.isNewsProcessed) return;
            activity.isNewsProcessed = true;
            if (activity.isUILoaded) {
                activity.getCoordinatorRoot().showNewsDialog(repository.getLatestNewsIdToShow());
            }
        };
        mainHandler.postDelayed(onNewsProcessed, MainActivity.FETCH_LATEST_NEWS_TIMEOUT);
        new Thread(() -> {
            repository.refresh();
            mainHandler.post(onNewsProcessed);
        }, "LoadNews").start();
    }
}
