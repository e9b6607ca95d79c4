/*
 * Shows one cloud channel's details in four text rows. The channel id travels in the fragment
 * arguments and the camera in a plain field set by newInstance. onViewCreated looks the channel up
 * in the app's Settings and fills the rows. Camera name and connection state are written only when
 * a camera was given. When Settings has no such channel, the channel name falls back to empty and
 * the tariff to the no-tariff text.
 */
package dssl.client.screens.cloudchannel.specifics;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.restful.Channel;
import dssl.client.restful.ChannelId;
import dssl.client.restful.CloudCamera;
import dssl.client.screens.NestedScreen;
import dssl.client.screens.cloudchannel.tariffs.ChannelTariffChangeViewModel;
import dssl.client.util.UiUtils;

/** The details of a cloud channel: its camera, its name, the camera's state and the channel's tariff. */
public class ChannelSpecificsView extends NestedScreen {
    private static final String ARG_CHANNEL_ID = "channelId";

    /**
     * Kept outside the arguments Bundle, so a fragment the system recreates through the
     * no-argument constructor has it null and fills no camera rows.
     */
    private CloudCamera camera;

    public ChannelSpecificsView() {
        setSectionId(R.layout.screen_channel_specifics);
    }

    /** camera is the channel's cloud camera, null while the cloud has not listed it. */
    public static Fragment newInstance(ChannelId channelId, CloudCamera camera) {
        ChannelSpecificsView view = new ChannelSpecificsView();
        Bundle arguments = new Bundle();
        // The channel id goes in the arguments, which outlive recreation, so onViewCreated can
        // read it back.
        arguments.putParcelable(ARG_CHANNEL_ID, channelId);
        view.setArguments(arguments);
        view.camera = camera;
        return view;
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.channel_settings_details);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ChannelId channelId = requireArguments().getParcelable(ARG_CHANNEL_ID);
        Channel channel = TrassirApp.getInstance().appComponent.getSettings().getChannel(channelId);
        if (camera != null) {
            ((TextView) view.findViewById(R.id.channel_specifics_camera)).setText(camera.getName());
            ((TextView) view.findViewById(R.id.channel_specifics_state))
                    .setText(UiUtils.getLocalizedConnectionState(camera, getResources()));
        }
        ((TextView) view.findViewById(R.id.channel_specifics_channel)).setText(channel != null ? channel.name : "");
        ((TextView) view.findViewById(R.id.channel_specifics_tariff)).setText(ChannelTariffChangeViewModel.getTariffName(
                channel != null ? channel.tariff : "", getString(R.string.channel_no_tariff)));
    }
}
