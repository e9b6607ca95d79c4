package dssl.client.video.v2.videoview;

import androidx.annotation.Nullable;

/**
 * Hears the stream connection of a {@link VideoView2}: the token request and its answer, a change
 * of stream (hardware archive or not) and the connection itself.
 */
public interface ConnectionListener {
    void onTokenRequested();

    void onTokenReceived(String jwtToken);

    void onChangeStream(@Nullable Boolean isHardware);

    void onConnected();
}
