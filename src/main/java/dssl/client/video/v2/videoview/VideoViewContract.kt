package dssl.client.video.v2.videoview

/**
 * What a [VideoView2] shows and emits: its mode (live or archive) and the events of its buttons.
 */
interface VideoViewContract {

    enum class VideoMode { LIVE, ARCHIVE }

    interface VideoButtons {
        sealed class Event {
            /** The export button of an archive video. */
            object Export : Event()
        }
    }
}
