/*
 * Shows the account's alarm categories as a list from AlarmCategoriesViewModel, each row with its
 * name, last alarm, unprocessed count and a mute switch. The view model is built in onViewCreated
 * through the factory injected in onAttach, so injection has to come first. The categories
 * LiveData feeds the adapter and toggles an empty view. A row click navigates to that category's
 * alarms, a switch change goes to setMuted, and the settings button asks the coordinator for the
 * category settings.
 */
package dssl.client.screens.alarms.categories;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.db.data.alarms.AlarmCategory;
import dssl.client.di.modules.DaggerViewModelFactory;
import dssl.client.navigation.NavigationUtils;
import dssl.client.screens.Screen;

/**
 * The alarms tab: the account's alarm categories with their unprocessed counts and last alarms, a
 * mute switch each; a category opens its alarms.
 */
public class ScreenAlarmCategories extends Screen {
    @Inject
    DaggerViewModelFactory viewModelFactory;

    private AlarmCategoriesViewModel viewModel;
    private final CategoriesAdapter adapter = new CategoriesAdapter();

    public ScreenAlarmCategories() {
        setSectionId(R.layout.screen_alarm_categories);
    }

    public static ScreenAlarmCategories newInstance() {
        return new ScreenAlarmCategories();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Fills viewModelFactory, which onViewCreated needs to build the view model; injecting
        // here, before any view exists, makes sure it is set by then.
        TrassirApp.getInstance().appComponent.inject(this);
        super.onAttach(context);
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.menu_alarms);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The provider is scoped to this fragment, so a recreated view gets the same view model
        // back and the observer below receives its current categories again.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(AlarmCategoriesViewModel.class);
        RecyclerView list = view.findViewById(R.id.alarm_categories_list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        list.setAdapter(adapter);
        View empty = view.findViewById(R.id.alarm_categories_empty);
        view.findViewById(R.id.alarm_categories_settings)
                .setOnClickListener(v -> coordinatorRoot.showAlarmCategoriesSettings());
        // Observed with the view's lifecycle owner, so the observer goes away with the view and a
        // new one is added on the next onViewCreated; an empty list shows the empty view.
        viewModel.getCategories().observe(getViewLifecycleOwner(), categories -> {
            adapter.setCategories(categories);
            empty.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    private class CategoriesAdapter extends RecyclerView.Adapter<CategoryHolder> {
        private List<AlarmCategory> categories = new ArrayList<>();

        /**
         * Keeps the given list itself rather than a copy and redraws every row, so the rows always
         * reflect the list the LiveData last delivered.
         */
        void setCategories(List<AlarmCategory> categories) {
            this.categories = categories;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CategoryHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.alarm_category_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
            holder.bind(categories.get(position));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    private class CategoryHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView lastAlarm;
        private final TextView unprocessed;
        private final SwitchCompat mute;

        CategoryHolder(View view) {
            super(view);
            name = view.findViewById(R.id.alarm_category_name);
            lastAlarm = view.findViewById(R.id.alarm_category_last_alarm);
            unprocessed = view.findViewById(R.id.alarm_category_unprocessed);
            mute = view.findViewById(R.id.alarm_category_mute);
        }

        void bind(AlarmCategory category) {
            name.setText(category.getName());
            // A category without a last alarm hides that line; otherwise the text combines the
            // alarm's name with its time, formatted with both date and time.
            if (category.getLastAlarm() == null) {
                lastAlarm.setVisibility(View.GONE);
            } else {
                lastAlarm.setVisibility(View.VISIBLE);
                lastAlarm.setText(itemView.getContext().getString(R.string.alarms_last_alarm,
                        category.getLastAlarm().getName(),
                        DateUtils.formatDateTime(itemView.getContext(), category.getLastAlarm().getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME)));
            }
            unprocessed.setText(String.valueOf(category.getUnprocessedCount()));
            // A count of zero hides the badge, so only categories with unprocessed alarms show a
            // number.
            unprocessed.setVisibility(category.getUnprocessedCount() > 0 ? View.VISIBLE : View.GONE);
            // The old listener is cleared before setChecked so that setting a recycled row's state
            // does not fire the previous row's listener and mute or unmute the wrong category; the
            // new listener is attached only afterwards.
            mute.setOnCheckedChangeListener(null);
            mute.setChecked(category.isMuted());
            mute.setOnCheckedChangeListener((button, muted) -> viewModel.setMuted(category, muted));
            itemView.setOnClickListener(v ->
                    navRoot.navigateTo(new NavigationUtils.Destination.Alarms(category.getId())));
        }
    }
}
