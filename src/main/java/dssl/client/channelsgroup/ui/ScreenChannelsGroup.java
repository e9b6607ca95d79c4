/*
 * The screen carries its group serialized in its arguments. Injection in onAttach reads the group
 * back through getGroup for the view model's graph, and the screen then adds one preview tile per
 * channel when its view is created.
 */
package dssl.client.channelsgroup.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;
import dssl.client.R;
import dssl.client.channelsgroup.model.ChannelsGroup;
import dssl.client.channelsgroup.model.DynamicChannelsGroup;
import dssl.client.di.modules.DaggerViewModelFactory;
import dssl.client.restful.ChannelId;
import dssl.client.screens.Screen;
import dssl.client.widgets.FlowChannelPreview;

/** A group's channels as tiles; a tile opens its channel. */
public class ScreenChannelsGroup extends Screen {
    private static final String ARG_GROUP = "group";

    @Inject
    DaggerViewModelFactory viewModelFactory;

    private ChannelsGroupViewModel viewModel;

    public ScreenChannelsGroup() {
        setSectionId(R.layout.screen_channels_group);
    }

    public static ScreenChannelsGroup newInstance(DynamicChannelsGroup group) {
        ScreenChannelsGroup screen = new ScreenChannelsGroup();
        Bundle args = new Bundle();
        // The group is serialized into the arguments, so it survives the fragment's recreation.
        args.putSerializable(ARG_GROUP, group);
        screen.setArguments(args);
        return screen;
    }

    public ChannelsGroup getGroup() {
        return (ChannelsGroup) requireArguments().getSerializable(ARG_GROUP);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injection comes first: the graph takes the group from getGroup, so the arguments must
        // already be set, and viewModelFactory must be filled before the provider below uses it.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(ChannelsGroupViewModel.class);
    }

    @Override
    public String getScreenTitle() {
        // Before onAttach has made the view model the title is empty.
        return viewModel == null ? "" : viewModel.getName();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup tiles = view.findViewById(R.id.channels_group_tiles);
        // Tiles are added each time a view is created, from the channels the settings hold at that
        // moment; each tile gets coordinatorRoot to open its channel.
        for (ChannelId channelId : viewModel.getChannels()) {
            tiles.addView(new FlowChannelPreview(view.getContext(), coordinatorRoot, channelId));
        }
    }
}
