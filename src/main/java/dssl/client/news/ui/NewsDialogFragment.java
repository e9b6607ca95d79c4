/*
 * Shows one news item, chosen by the id in its arguments, in an alert dialog and records it as
 * shown. The id goes in through newInstance, and the view model from the injected factory both
 * loads the item and marks it.
 */
package dssl.client.news.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;
import dssl.client.R;
import dssl.client.di.modules.DaggerViewModelFactory;
import dssl.client.news.db.NewsItem;

/** The latest news at start; once shown, it is not shown at start again. */
public class NewsDialogFragment extends DialogFragment {
    /**
     * Bundle key for the news id; NewsScreen uses a key with the same text.
     */
    private static final String ARG_NEWS_ID = "news_id";

    @Inject
    DaggerViewModelFactory viewModelFactory;

    public static NewsDialogFragment newInstance(long newsId) {
        NewsDialogFragment fragment = new NewsDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_NEWS_ID, newsId);
        fragment.setArguments(args);
        return fragment;
    }

    public Long getNewsId() {
        // requireArguments throws when the fragment was not made through newInstance.
        return requireArguments().getLong(ARG_NEWS_ID);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injected before super.onAttach, so the factory is set before the dialog is built.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        NewsViewModel viewModel = new ViewModelProvider(this, viewModelFactory).get(NewsViewModel.class);
        NewsItem news = viewModel.getNews();
        // Marked as soon as the dialog is built, not when it is closed, so the item counts as
        // shown even if dismissed at once; this also runs again whenever the dialog is rebuilt.
        viewModel.markShown();
        // A missing item still gives a dialog, with empty title and text; the close button has no
        // listener and only dismisses.
        return new AlertDialog.Builder(requireContext())
                .setTitle(news == null ? "" : news.title)
                .setMessage(news == null ? "" : news.text)
                .setPositiveButton(R.string.news_close, null)
                .create();
    }
}
