package dssl.client.video.v2.player;

/**
 * The player of a video stream. Only its playback modes are used: STREAM plays continuously,
 * DISCRETE shows single frames as they come, IMPULSE shows one step after play or pause.
 */
public interface MediaPlayer {
    enum PlaybackMode {
        DISCRETE,
        STREAM,
        IMPULSE
    }
}
