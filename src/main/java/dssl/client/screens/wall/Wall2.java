package dssl.client.screens.wall;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.Fade;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.restful.Channel;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Server;
import dssl.client.restful.Settings;
import dssl.client.navigation.NavigationUtils;
import dssl.client.screens.Screen;
import dssl.client.screens.ScreenVideoPager;

/**
 * The wall: the channels of the added servers as tiles, by server; or one group's channels, with
 * the columns it is given.
 */
public class Wall2 extends Screen {
    private static final int DEFAULT_COLUMNS_PORTRAIT = 2;
    private static final int DEFAULT_COLUMNS_LANDSCAPE = 3;

    private WallAdapter.Group group = null;
    private int columnsPortrait = DEFAULT_COLUMNS_PORTRAIT;
    private int columnsLandscape = DEFAULT_COLUMNS_LANDSCAPE;
    private List<WallAdapter.Group> groups = Collections.emptyList();

    public Wall2() {
        setSectionId(R.layout.screen_wall);
    }

    public static Wall2 newInstance() {
        return new Wall2();
    }

    public static Wall2 newInstance(WallAdapter.Group group, int columnsPortrait, int columnsLandscape) {
        Wall2 wall = new Wall2();
        wall.group = group;
        wall.columnsPortrait = columnsPortrait;
        wall.columnsLandscape = columnsLandscape;
        return wall;
    }

    /** The wall fades in and out when it is opened from another wall. */
    public void enableTransitions() {
        setEnterTransition(new Fade());
        setExitTransition(new Fade());
    }

    @Override
    public String getScreenTitle() {
        return group != null ? group.name : getString(R.string.menu_wall);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView tiles = view.findViewById(R.id.wall_tiles);
        TextView empty = view.findViewById(R.id.wall_empty);
        int columns = isLandscapeOrientation() ? columnsLandscape : columnsPortrait;
        WallAdapter adapter = new WallAdapter(coordinatorRoot);
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), columns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isHeader(position) ? columns : 1;
            }
        });
        tiles.setLayoutManager(layoutManager);
        tiles.setAdapter(adapter);
        groups = group != null ? Collections.singletonList(group) : loadGroups();
        adapter.setGroups(groups);
        empty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        openVideoPager();
    }

    @Override
    public void reassign() {
        super.reassign();
        openVideoPager();
    }

    /** A channel left for the wall (a tile's click, a channel link) opens in the pager. */
    private void openVideoPager() {
        ScreenVideoPager.State state = MainActivity.screen_history.wallVideoPagerState;
        if (state == null) return;
        MainActivity.screen_history.wallVideoPagerState = null;
        List<ChannelId> ids = new ArrayList<>();
        for (WallAdapter.Group g : groups) ids.addAll(g.channels);
        if (!ids.contains(state.channelId)) ids = Collections.singletonList(state.channelId);
        NavigationUtils.Destination destination = new NavigationUtils.Destination.VideoPager(
                ids.toArray(new ChannelId[0]), ids.indexOf(state.channelId), true, null);
        new Handler(Looper.getMainLooper()).post(() -> navRoot.navigateTo(destination));
    }

    private static List<WallAdapter.Group> loadGroups() {
        Settings settings = TrassirApp.getInstance().appComponent.getSettings();
        List<WallAdapter.Group> groups = new ArrayList<>();
        for (Server server : settings.getAddedServers()) {
            Server.Channels serverChannels = settings.getServerChannels(server.id);
            if (serverChannels == null || serverChannels.isEmpty()) continue;
            List<ChannelId> channels = new ArrayList<>();
            for (Channel channel : serverChannels.values()) channels.add(channel.id);
            groups.add(new WallAdapter.Group(server.getName(), channels));
        }
        return groups;
    }
}
