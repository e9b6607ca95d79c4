/*
 * Shows the title and text of one news item, reached from the feed by its id. newInstance puts the
 * id in the arguments, and the NewsViewModel from the injected factory loads the item when the
 * view is created.
 */
package dssl.client.news.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;
import dssl.client.R;
import dssl.client.di.modules.DaggerViewModelFactory;
import dssl.client.news.db.NewsItem;
import dssl.client.screens.Screen;

/** One news item. */
public class NewsScreen extends Screen {
    private static final String ARG_NEWS_ID = "news_id";

    @Inject
    DaggerViewModelFactory viewModelFactory;

    public NewsScreen() {
        // The layout the base screen shows for this section.
        setSectionId(R.layout.screen_news);
    }

    public static NewsScreen newInstance(Long newsId) {
        NewsScreen screen = new NewsScreen();
        Bundle args = new Bundle();
        // The id is unboxed here, so newInstance needs a non-null id.
        args.putLong(ARG_NEWS_ID, newsId);
        screen.setArguments(args);
        return screen;
    }

    public Long getNewsId() {
        // requireArguments throws when the screen was not made through newInstance.
        return requireArguments().getLong(ARG_NEWS_ID);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injected before super.onAttach, so the factory is ready by onViewCreated.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.menu_news);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NewsItem news = new ViewModelProvider(this, viewModelFactory).get(NewsViewModel.class).getNews();
        // When the item is not found, the views keep whatever the layout holds.
        if (news != null) {
            ((TextView) view.findViewById(R.id.news_title)).setText(news.title);
            ((TextView) view.findViewById(R.id.news_text)).setText(news.text);
        }
    }
}
