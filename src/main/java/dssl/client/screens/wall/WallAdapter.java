/*
 * Flattens the groups into one row list, each group's name followed by its channel ids, and tells
 * the row kind by the item's class: a String is a header and anything else is a tile. RecyclerView
 * asks for types, holders and bindings by position on that list, and Wall2 calls isHeader to let
 * headers span a full row.
 */
package dssl.client.screens.wall;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import dssl.client.R;
import dssl.client.navigation.CoordinatorRoot;
import dssl.client.restful.ChannelId;
import dssl.client.widgets.FlowChannelPreview;

/** The wall's rows: each group's name, then its channels as tiles. */
public class WallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TILE = 1;

    /** A server's channels on the wall. */
    public static class Group {
        public final String name;
        /**
         * Filled by the wall after the group is made, so the list is kept mutable.
         */
        public final List<ChannelId> channels;

        public Group(String name, List<ChannelId> channels) {
            this.name = name;
            this.channels = channels;
        }
    }

    private final CoordinatorRoot coordinatorRoot;
    /**
     * Headers are String names and tiles are ChannelId; String is final, so a ChannelId is never a
     * String and the instanceof test splits the two.
     */
    private final List<Object> items = new ArrayList<>();

    public WallAdapter(CoordinatorRoot coordinatorRoot) {
        this.coordinatorRoot = coordinatorRoot;
    }

    public void setGroups(List<Group> groups) {
        items.clear();
        for (Group group : groups) {
            // A group with no channels still adds its header row.
            items.add(group.name);
            items.addAll(group.channels);
        }
        // The whole list is redrawn, since rows are not matched between the old and new groups.
        notifyDataSetChanged();
    }

    public boolean isHeader(int position) {
        return getItemViewType(position) == TYPE_HEADER;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof String ? TYPE_HEADER : TYPE_TILE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            TextView header = new TextView(parent.getContext());
            header.setTextAppearance(R.style.WallGroupHeader);
            return new RecyclerView.ViewHolder(header) { };
        }
        return new RecyclerView.ViewHolder(new ViewGroupHolder(parent.getContext())) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof String) {
            ((TextView) holder.itemView).setText((String) item);
        } else {
            ViewGroupHolder tileHolder = (ViewGroupHolder) holder.itemView;
            // A recycled frame may hold the preview of the channel it showed before; it is emptied
            // and a new preview made for this channel on each bind.
            tileHolder.removeAllViews();
            tileHolder.addView(new FlowChannelPreview(holder.itemView.getContext(), coordinatorRoot, (ChannelId) item));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The frame a tile is put in when it is bound. */
    static class ViewGroupHolder extends android.widget.FrameLayout {
        ViewGroupHolder(android.content.Context context) {
            super(context);
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
