/*
 * Shows one clickable row per module of the added recorders and opens a module's page through the
 * nested navigation. The view model comes from the injected factory and is scoped to this screen,
 * so its list outlives re-creation of the view. Each posted list rebuilds all the rows.
 */
package dssl.client.modules.ui;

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
import dssl.client.modules.repository.ModuleEntity;
import dssl.client.navigation.NestedNavigation;
import dssl.client.screens.Screen;

/** The list of the recorders' modules; a module opens its page. */
public class ScreenModules extends Screen {
    @Inject
    DaggerViewModelFactory viewModelFactory;

    public ScreenModules() {
        setSectionId(R.layout.screen_modules);
    }

    public static ScreenModules newInstance() {
        return new ScreenModules();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injecting first fills viewModelFactory before the rest of attach runs.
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
        ViewGroup list = view.findViewById(R.id.modules_list);
        TextView empty = view.findViewById(R.id.modules_empty);
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        // The observer is bound to the view lifecycle, so it stops with the view, and a re-created
        // view registers a fresh one without duplicating it.
        new ViewModelProvider(this, viewModelFactory).get(ModulesViewModel.class).getModules()
                .observe(getViewLifecycleOwner(), modules -> {
                    // Rows are rebuilt from scratch for each list, and an empty list shows the
                    // empty text instead.
                    list.removeAllViews();
                    empty.setVisibility(modules.isEmpty() ? View.VISIBLE : View.GONE);
                    for (ModuleEntity module : modules) {
                        // Passing the list with attachToRoot false applies its layout params but
                        // leaves the adding to addView.
                        TextView row = (TextView) inflater.inflate(R.layout.news_feed_item, list, false);
                        row.setText(module.name);
                        // Each click listener captures its own row's module.
                        row.setOnClickListener(v -> open(module));
                        list.addView(row);
                    }
                });
    }

    private void open(ModuleEntity module) {
        // Without a navigation host, the click does nothing.
        NestedNavigation navigation = getNavigation();
        // The page is opened with the module's server id and its path on the recorder.
        if (navigation != null) navigation.navigateTo(ScreenScriptBrowse.newInstance(module.serverId, module.url));
    }
}
