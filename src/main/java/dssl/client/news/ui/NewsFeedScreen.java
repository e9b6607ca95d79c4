/*
 * Lists the news as one text row per item, in the order the view model returns, and opens the news
 * screen of the tapped item. Rows are inflated and added by hand once the view exists; there is no
 * adapter, so the list is built once per view creation.
 */
package dssl.client.news.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;
import dssl.client.R;
import dssl.client.di.modules.DaggerViewModelFactory;
import dssl.client.navigation.NavigationUtils;
import dssl.client.news.db.NewsItem;
import dssl.client.screens.Screen;

/** The list of news, the latest first; an item opens its news screen. */
public class NewsFeedScreen extends Screen {
    @Inject
    DaggerViewModelFactory viewModelFactory;

    public NewsFeedScreen() {
        // The layout the base screen shows for this section.
        setSectionId(R.layout.screen_news_feed);
    }

    public static NewsFeedScreen newInstance() {
        return new NewsFeedScreen();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injected before super.onAttach, so viewModelFactory is ready by onViewCreated.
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
        ViewGroup list = view.findViewById(R.id.news_feed_list);
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        // An empty feed leaves the list with no rows.
        for (NewsItem news : new ViewModelProvider(this, viewModelFactory).get(NewsFeedViewModel.class).getNewsFeed()) {
            // Inflated without attaching, so the list's layout params apply, then added exactly
            // once by addView.
            TextView row = (TextView) inflater.inflate(R.layout.news_feed_item, list, false);
            row.setText(news.title);
            // Each listener captures its own item, so a tap opens that row's id.
            row.setOnClickListener(v -> navRoot.navigateTo(new NavigationUtils.Destination.News(news.id)));
            list.addView(row);
        }
    }
}
