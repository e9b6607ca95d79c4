/*
 * Shows a cloud channel's name and tariff summary, plus three headers that open the tariff change,
 * the health history and the channel details for the same ChannelId. The channel id travels in the
 * arguments. ChannelSettingsModule reads it through getChannelId to build
 * ChannelSettingsViewModel, which supplies the name, the camera, and a tariff id that updates
 * after a tariff change.
 */
package dssl.client.screens.cloudchannel.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;
import dssl.client.R;
import dssl.client.di.modules.DaggerViewModelFactory;
import dssl.client.restful.ChannelId;
import dssl.client.screens.NestedScreen;
import dssl.client.screens.cloudchannel.history.HealthHistoryTableView;
import dssl.client.screens.cloudchannel.specifics.ChannelSpecificsView;
import dssl.client.screens.cloudchannel.tariffs.ChannelTariffChangeViewModel;
import dssl.client.screens.cloudchannel.tariffs.ScreenChannelTariffChange;

/**
 * The headers of a cloud channel's set-up: its tariff, its health history and its details, each
 * opening its pane in the set-up screen.
 */
public class ScreenChannelSettings extends NestedScreen {
    private static final String ARG_CHANNEL_ID = "channelId";

    @Inject
    DaggerViewModelFactory viewModelFactory;

    public ScreenChannelSettings() {
        setSectionId(R.layout.screen_channel_settings);
    }

    public static ScreenChannelSettings newInstance(ChannelId channelId) {
        ScreenChannelSettings screen = new ScreenChannelSettings();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_CHANNEL_ID, channelId);
        screen.setArguments(arguments);
        return screen;
    }

    public ChannelId getChannelId() {
        // requireArguments throws if the screen was created without the arguments that newInstance
        // sets.
        return requireArguments().getParcelable(ARG_CHANNEL_ID);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injection comes before super.onAttach, so viewModelFactory is set by the time
        // onViewCreated uses it.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.title_section_setup);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ChannelSettingsViewModel model = new ViewModelProvider(this, viewModelFactory).get(ChannelSettingsViewModel.class);
        ChannelId channelId = getChannelId();

        ((TextView) view.findViewById(R.id.channel_settings_name)).setText(model.getChannelName());
        TextView tariff = view.findViewById(R.id.channel_settings_tariff_summary);
        // getTariffName turns the id into a name, with the no-tariff text as its fallback. The
        // view model posts a new id once a tariff change has finished, so the summary updates
        // while the view is shown.
        model.getTariff().observe(getViewLifecycleOwner(),
                id -> tariff.setText(ChannelTariffChangeViewModel.getTariffName(id, getString(R.string.channel_no_tariff))));

        view.findViewById(R.id.channel_settings_tariff).setOnClickListener(
                v -> open(ScreenChannelTariffChange.newInstance(channelId)));
        view.findViewById(R.id.channel_settings_history).setOnClickListener(
                v -> open(HealthHistoryTableView.newInstance(channelId)));
        view.findViewById(R.id.channel_settings_details).setOnClickListener(
                v -> open(ChannelSpecificsView.newInstance(channelId, model.getCamera())));
    }

    private void open(Fragment content) {
        getNavigation().navigateToRoot(content);
    }
}
