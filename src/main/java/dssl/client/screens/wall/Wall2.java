/*
 * Shows channels as a grid of tiles under group headers, built by WallAdapter. With no group
 * given, it follows Settings' channel stream and regroups each emission by the channel's server
 * through groupsOf. With a group, it shows only that group and never subscribes. The list last
 * shown is kept in groups, which openVideoPager reads when the screen history holds a pending
 * pager state, so the pager can page through the wall's channels; the subscription made in
 * onViewCreated is disposed in onDestroyView.
 */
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
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The wall: the channels of the servers and cloud cameras as tiles, by server, kept current as
 * Settings' channels change; or one group's channels, with the columns it is given.
 */
public class Wall2 extends Screen {
    private static final int DEFAULT_COLUMNS_PORTRAIT = 2;
    private static final int DEFAULT_COLUMNS_LANDSCAPE = 3;

    /**
     * Null selects the all-servers wall that follows the channel stream; only newInstance with a
     * group sets it.
     */
    private WallAdapter.Group group = null;
    private int columnsPortrait = DEFAULT_COLUMNS_PORTRAIT;
    private int columnsLandscape = DEFAULT_COLUMNS_LANDSCAPE;
    /**
     * The groups on the wall now, replaced by each show; empty until the first show.
     */
    private List<WallAdapter.Group> groups = Collections.emptyList();
    private Disposable channelUpdates;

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
        // Columns are picked once, by the orientation at the time the view is made.
        int columns = isLandscapeOrientation() ? columnsLandscape : columnsPortrait;
        WallAdapter adapter = new WallAdapter(coordinatorRoot);
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), columns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header takes the whole row and a tile one span; with 3 columns, a header fills
                // its row and its tiles run three to a row.
                return adapter.isHeader(position) ? columns : 1;
            }
        });
        tiles.setLayoutManager(layoutManager);
        tiles.setAdapter(adapter);
        Settings settings = TrassirApp.getInstance().appComponent.getSettings();
        // Shown at once so the empty text is set before any channels arrive; for the all-servers
        // wall this first list is empty.
        show(adapter, empty, group != null ? Collections.singletonList(group) : Collections.emptyList());
        // show touches views, so emissions are moved to the main thread.
        if (group == null) channelUpdates = settings.getChannels().observeOn(AndroidSchedulers.mainThread())
                .subscribe(channels -> show(adapter, empty, groupsOf(settings, channels)));
        // Also run on reassign, so a pending channel opens whether the wall is made anew or shown
        // again.
        openVideoPager();
    }

    @Override
    public void onDestroyView() {
        // Null for a wall of one group, which has no subscription; without disposal, a later
        // emission would call show on the old views.
        if (channelUpdates != null) channelUpdates.dispose();
        super.onDestroyView();
    }

    private void show(WallAdapter adapter, TextView empty, List<WallAdapter.Group> groups) {
        this.groups = groups;
        adapter.setGroups(groups);
        empty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void reassign() {
        super.reassign();
        openVideoPager();
    }

    /** A channel left for the wall (a tile's click, a channel link) opens in the pager. */
    private void openVideoPager() {
        ScreenVideoPager.State state = MainActivity.screen_history.wallVideoPagerState;
        // Cleared before posting, so each pending state opens the pager once.
        if (state == null) return;
        MainActivity.screen_history.wallVideoPagerState = null;
        // posted after the channels that the wall was handed, so the pager gets the wall's channels
        new Handler(Looper.getMainLooper()).post(() -> {
            List<ChannelId> ids = new ArrayList<>();
            for (WallAdapter.Group g : groups) ids.addAll(g.channels);
            // Example: groups [A: c1, c2] and [B: c3] with state c3 give [c1, c2, c3] and index 2;
            // a channel not on the wall gives a one-channel list at index 0.
            if (!ids.contains(state.channelId)) ids = Collections.singletonList(state.channelId);
            navRoot.navigateTo(new NavigationUtils.Destination.VideoPager(
                    ids.toArray(new ChannelId[0]), ids.indexOf(state.channelId), true, null));
            // with an archive position kept for the wall (a link's time), its archive opens over the pager
            if (MainActivity.screen_history.archiveStates.get(screenSection) != null) {
                navRoot.navigateTo(new NavigationUtils.Destination.Archive(state.channelId, false, false));
            }
        });
    }

    /** By server or cloud camera, under its name; channels whose server is gone are left out. */
    private static List<WallAdapter.Group> groupsOf(Settings settings, Collection<Channel> channels) {
        // The linked map keeps servers in the order their first channel comes; the group name is
        // the server's name at that first channel.
        Map<String, WallAdapter.Group> groups = new LinkedHashMap<>();
        for (Channel channel : channels) {
            Server server = settings.getStrongServer(channel.id);
            if (server == null) continue;
            WallAdapter.Group group = groups.get(server.id);
            if (group == null) groups.put(server.id, group = new WallAdapter.Group(server.getName(), new ArrayList<>()));
            group.channels.add(channel.id);
        }
        return new ArrayList<>(groups.values());
    }
}
