/*
 * Identifies a channel by two guids, its own and its server's, and carries flags telling where it
 * came from. Equality, hashing and the string key use only the two guids, while the flags travel
 * with the id through a Parcel.
 */
package dssl.client.restful;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/** Names a channel: its guid within a server and the guid of the server (or cloud camera). */
public class ChannelId implements Parcelable {
    public String server;
    public String channel;
    public boolean fromCloudCamera;
    public boolean fromCloudTrassir;
    public boolean isMerged;
    /** Set for a channel that its server relays from another server. */
    boolean remote;

    public ChannelId(String channel, String server) {
        // Null becomes empty here, so getId, isValid and equals meet no null from this
        // constructor.
        this.channel = channel == null ? "" : channel;
        this.server = server == null ? "" : server;
    }

    protected ChannelId(Parcel in) {
        // Fields are read in the order writeToParcel writes them; a change to one must be matched
        // in the other.
        server = in.readString();
        channel = in.readString();
        fromCloudCamera = in.readByte() != 0;
        fromCloudTrassir = in.readByte() != 0;
        isMerged = in.readByte() != 0;
        remote = in.readByte() != 0;
    }

    /** The key within one server. */
    public String getChannelId() {
        return channel;
    }

    public String getServerId() {
        return server;
    }

    /** The key across all servers. */
    public String getId() {
        // For server "s1" and channel "c2" this gives "s1/c2".
        return server + "/" + channel;
    }

    public boolean isValid() {
        // False when either guid is empty, as when null was passed to the constructor.
        return !channel.isEmpty() && !server.isEmpty();
    }

    public boolean isRemote() {
        return remote;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChannelId)) return false;
        ChannelId other = (ChannelId) o;
        // The flags are left out: two ids with the same guids are equal whatever their origin, and
        // hashCode hashes the same two fields.
        return server.equals(other.server) && channel.equals(other.channel);
    }

    @Override
    public int hashCode() {
        return Objects.hash(server, channel);
    }

    @Override
    public String toString() {
        return getId();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(server);
        dest.writeString(channel);
        dest.writeByte((byte) (fromCloudCamera ? 1 : 0));
        dest.writeByte((byte) (fromCloudTrassir ? 1 : 0));
        dest.writeByte((byte) (isMerged ? 1 : 0));
        dest.writeByte((byte) (remote ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are in the contents.
        return 0;
    }

    public static final Creator<ChannelId> CREATOR = new Creator<ChannelId>() {
        @Override
        public ChannelId createFromParcel(Parcel in) {
            return new ChannelId(in);
        }

        @Override
        public ChannelId[] newArray(int size) {
            return new ChannelId[size];
        }
    };
}
