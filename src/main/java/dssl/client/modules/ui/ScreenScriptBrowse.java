/*
 * Opens one module page of a recorder in a WebView. The server id and the page path travel as
 * fragment arguments, which the Dagger providers read back through the getters. The address to
 * load is asked from ScriptBrowseViewModel.
 */
package dssl.client.modules.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;
import dssl.client.R;
import dssl.client.di.modules.DaggerViewModelFactory;
import dssl.client.screens.Screen;

/** A module's page, shown in a web view that keeps the recorder's cookies. */
public class ScreenScriptBrowse extends Screen {
    private static final String ARG_SERVER_ID = "server_id";
    private static final String ARG_URL = "url";

    @Inject
    CookieManager cookieManager;

    @Inject
    DaggerViewModelFactory viewModelFactory;

    public ScreenScriptBrowse() {
        setSectionId(R.layout.screen_script_browse);
    }

    /**
     * Arguments survive re-creation of the fragment, unlike fields, so the getters keep working
     * after a restore.
     */
    public static ScreenScriptBrowse newInstance(int serverId, String url) {
        ScreenScriptBrowse screen = new ScreenScriptBrowse();
        Bundle args = new Bundle();
        args.putInt(ARG_SERVER_ID, serverId);
        args.putString(ARG_URL, url);
        screen.setArguments(args);
        return screen;
    }

    public Integer getServerId() {
        // requireArguments throws when the screen was built without newInstance; a missing id
        // reads as 0.
        return requireArguments().getInt(ARG_SERVER_ID);
    }

    public String getUrl() {
        // A missing path reads as null.
        return requireArguments().getString(ARG_URL);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injecting first fills cookieManager and viewModelFactory before the rest of attach runs.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.menu_modules);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = view.findViewById(R.id.script_web_view);
        // The process-wide cookie store keeps cookies set by the recorder's pages, so later pages
        // send them back.
        cookieManager.setAcceptCookie(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        String pageUrl = new ViewModelProvider(this, viewModelFactory).get(ScriptBrowseViewModel.class).getPageUrl();
        // A null address leaves the web view blank.
        if (pageUrl != null) webView.loadUrl(pageUrl);
    }
}
