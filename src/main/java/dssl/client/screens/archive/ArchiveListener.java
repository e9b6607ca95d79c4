/*
 * Declares callback interfaces for an archive player: updated records for the timeline, play, stop
 * and seek, time updates, jumps over long gaps, and stream and token events. Each is its own
 * nested interface, so a class implements only the callbacks it needs. Calls are made by whatever
 * holds the listeners; the interfaces set no order.
 */
package dssl.client.screens.archive;

import androidx.annotation.NonNull;

import java.time.LocalDateTime;

/**
 * The listeners of an archive: its records, its play state, its time, long gaps and its stream.
 */
public interface ArchiveListener {

    interface TimelineListener {
        void onRecordsUpdated(@NonNull Records records);
    }

    interface StateListener {
        void onPlay();

        void onStop();

        void onSeek();
    }

    interface TimeListener {
        void onTimeUpdated(@NonNull LocalDateTime time);
    }

    interface LargeVoidListener {
        void onLargeVoidStart(LocalDateTime newTime);
    }

    interface StreamListener {
        void onTokenRequested();

        void onExpiredToken();

        void onTokenRenew(String jwtToken);

        void onChangeHardwareArchive();

        void onRequestingStream();

        void onStartStream();

        void onChangeStreamQuality();

        void onFirstFrameSkipNoNeeded();

        void onStartContinuePlayingStream();

        void onStreamTimeout();

        void onStopStream();

        void onTokenChanged(String oldToken, String jwtToken);

        void onCompleteStartedRequest();
    }
}
