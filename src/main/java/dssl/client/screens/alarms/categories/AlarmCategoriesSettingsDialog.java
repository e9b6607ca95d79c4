/*
 * Both this dialog and the bottom sheet get their view from createView. It takes an
 * AlarmSettingsViewModel from the owner's provider, inflates the layout and rebuilds the list each
 * time the notifications change. A switch change goes back into the view model, and its new list
 * rebuilds the rows again.
 */
package dssl.client.screens.alarms.categories;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.cloud.alarms.settings.models.AlarmsSettingsNotification;
import dssl.client.di.modules.DaggerViewModelFactory;

/** The alarm categories' notification settings as a dialog (tablets), a switch a category. */
public class AlarmCategoriesSettingsDialog extends DialogFragment {
    @Inject
    DaggerViewModelFactory viewModelFactory;

    public static AlarmCategoriesSettingsDialog newInstance() {
        return new AlarmCategoriesSettingsDialog();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        TrassirApp.getInstance().appComponent.inject(this);
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return createView(this, viewModelFactory, inflater, container);
    }

    /** The settings view of both forms: a switch a category, bound to AlarmSettingsViewModel. */
    static View createView(Fragment owner, DaggerViewModelFactory factory, LayoutInflater inflater, ViewGroup container) {
        // The provider is keyed by owner, so the same view model is returned for the owner's whole
        // life.
        AlarmSettingsViewModel viewModel = new ViewModelProvider(owner, factory).get(AlarmSettingsViewModel.class);
        View view = inflater.inflate(R.layout.dialog_alarm_settings, container, false);
        ViewGroup list = view.findViewById(R.id.alarm_settings_list);
        viewModel.getNotifications().observe(owner, notifications -> {
            // Every emission replaces all the rows. An empty list leaves the container empty.
            list.removeAllViews();
            for (AlarmsSettingsNotification notification : notifications) {
                SwitchCompat row = new SwitchCompat(view.getContext());
                row.setText(notification.getName());
                // The checked state is set before the listener is attached, so building a row does
                // not call setEnabled. Turning off category 5, for example, maps the list with 5
                // disabled and the observer rebuilds every row. The new row for 5 then starts
                // unchecked without sending a second request.
                row.setChecked(notification.getEnabled());
                row.setOnCheckedChangeListener((button, enabled) ->
                        viewModel.setEnabled(notification.getCategoryId(), enabled));
                list.addView(row);
            }
        });
        return view;
    }
}
