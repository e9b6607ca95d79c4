/*
 * Shows one alarm's name, time, status and thumbnail groups, plus a confirm button while the alarm
 * is new. The id from the arguments is set on AlarmViewModelFactory before the view model is
 * fetched. Time, status and group rows reuse ScreenAlarms' companion helpers. A group click
 * navigates to AlarmContent at the flat index of that group's first entry, which firstContentIndex
 * computes.
 */
package dssl.client.screens.alarms.details;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.db.data.alarms.Alarm;
import dssl.client.models.AlarmStatus;
import dssl.client.navigation.NavigationUtils;
import dssl.client.screens.Screen;
import dssl.client.screens.alarms.AlarmViewModel;
import dssl.client.screens.alarms.AlarmViewModelFactory;
import dssl.client.screens.alarms.list.ScreenAlarms;
import kotlin.Unit;

/** An alarm: its name, time, status and thumbnail groups (each opens the content), and confirm. */
public class ScreenAlarmDetails extends Screen {
    private static final String ARG_ALARM_ID = "alarm_id";

    @Inject
    AlarmViewModelFactory viewModelFactory;

    public ScreenAlarmDetails() {
        setSectionId(R.layout.screen_alarm_details);
    }

    public static ScreenAlarmDetails newInstance(long alarmId) {
        ScreenAlarmDetails screen = new ScreenAlarmDetails();
        Bundle args = new Bundle();
        args.putLong(ARG_ALARM_ID, alarmId);
        screen.setArguments(args);
        return screen;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        TrassirApp.getInstance().appComponent.inject(this);
        super.onAttach(context);
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.alarms_details);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Has to run before ViewModelProvider.get, so a view model created here is built for this
        // alarm's id.
        viewModelFactory.setAlarmId(requireArguments().getLong(ARG_ALARM_ID));
        AlarmViewModel viewModel = new ViewModelProvider(this, viewModelFactory).get(AlarmViewModel.class);
        TextView name = view.findViewById(R.id.alarm_name);
        TextView time = view.findViewById(R.id.alarm_time);
        TextView status = view.findViewById(R.id.alarm_status);
        LinearLayout groups = view.findViewById(R.id.alarm_thumbnail_groups);
        View confirm = view.findViewById(R.id.alarm_confirm);
        confirm.setOnClickListener(v -> viewModel.confirm());
        viewModel.getLoaded().observe(getViewLifecycleOwner(), loaded -> {
            // Loaded with no alarm means the id matched nothing, so the name field says not found;
            // before loading ends, the field stays as it is.
            if (loaded && viewModel.getAlarm().getValue() == null) name.setText(R.string.alarms_not_found);
        });
        viewModel.getAlarm().observe(getViewLifecycleOwner(), alarm -> {
            // Set before the null return so that an alarm that goes away also hides confirm; only
            // status New shows it.
            confirm.setVisibility(alarm != null && alarm.getStatus() == AlarmStatus.New ? View.VISIBLE : View.GONE);
            if (alarm == null) return;
            name.setText(alarm.getName());
            time.setText(ScreenAlarms.Companion.formatTime(view.getContext(), alarm.getTime()));
            status.setText(ScreenAlarms.Companion.statusText(alarm.getStatus()));
            ScreenAlarms.Companion.bindThumbnailGroups(groups, alarm, index -> {
                navRoot.navigateTo(new NavigationUtils.Destination.AlarmContent(alarm, firstContentIndex(alarm, index)));
                // bindThumbnailGroups takes a Kotlin (Int) -> Unit, so the Java lambda has to
                // return Unit.INSTANCE.
                return Unit.INSTANCE;
            });
        });
    }

    /** Contents are indexed flat across the groups: the first of group `group`. */
    private static int firstContentIndex(Alarm alarm, int group) {
        // Example: groups of sizes 2, 3 and 1 with group 2 give 2 + 3 = 5, the flat index of that
        // group's first entry; group 0 gives 0.
        int index = 0;
        for (int i = 0; i < group; i++) index += alarm.getContents().get(i).size();
        return index;
    }
}
