/*
 * Queues archive exports as unique WorkManager work, one name per server and channel, and
 * remembers the latest work id for each ChannelId. State queries look that id up and map WorkInfo
 * into ExportState through toState. toState reads the progress and error codes under the
 * KEY_PROGRESS and KEY_ERROR constants. All mutable state sits in the exports map, and every
 * method that uses it is synchronized.
 */
package dssl.client.cloud.export;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

import dssl.client.network.Tube;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Cloud;

/**
 * Exports a range of a channel's archive to a file, one export at a time, as an
 * {@link ArchiveExportWorker} run by WorkManager, and tells its state.
 */
@Singleton
public class ArchiveExportManager {

    /**
     * Keys of the work's input data, written by enqueueExport.
     */
    static final String KEY_SERVER = "server";
    static final String KEY_CHANNEL = "channel";
    static final String KEY_CLOUD_CAMERA = "cloud_camera";
    static final String KEY_BEGIN = "begin";
    static final String KEY_END = "end";
    static final String KEY_HARDWARE = "hardware";
    /**
     * Read by toState from the work's progress and output data.
     */
    static final String KEY_PROGRESS = "progress";
    static final String KEY_ERROR = "error";
    static final String KEY_FILE = "file";

    /**
     * -2 is also the default when no progress has been reported, -1 means progress is unknown, and
     * any other value runs from 0 to PROGRESS_MAX.
     */
    static final int PROGRESS_INITIALIZATION = -2;
    static final int PROGRESS_UNTRACKED = -1;
    /**
     * A progress of 2500 is a quarter of the export.
     */
    static final int PROGRESS_MAX = 10000;

    /**
     * Error codes compared in toState; any other value, or none, becomes Error.Other.
     */
    static final String ERROR_NO_CONNECTION = "no_connection";
    static final String ERROR_TOO_MANY_DEVICE_TASKS = "too_many_device_tasks";
    static final String ERROR_TOO_MANY_USER_TASKS = "too_many_user_tasks";
    static final String ERROR_BAD_INTERVAL = "bad_interval";

    /**
     * States built only by toState. Download carries its progress; each Error subclass matches one
     * error code.
     */
    public abstract static class ExportState {
        public static final class Enqueued extends ExportState {}

        public static final class Initialization extends ExportState {}

        public static final class UntrackedDownload extends ExportState {}

        public static final class Download extends ExportState {
            private final int progress;

            public Download(int progress) {
                this.progress = progress;
            }

            /** Progress from 0 to 10000. */
            public int getProgress() {
                return progress;
            }
        }

        public static final class Success extends ExportState {}

        public static final class Cancelled extends ExportState {}

        public abstract static class Error extends ExportState {
            public static final class NoConnection extends Error {}

            public static final class TooManyDeviceTasks extends Error {}

            public static final class TooManyUserTasks extends Error {}

            public static final class BadInterval extends Error {}

            public static final class Other extends Error {}
        }
    }

    private final WorkManager workManager;
    private final Cloud cloud;
    private final Tube tube;
    /**
     * Keeps only the latest work id per channel, and entries are not removed after the work
     * finishes.
     */
    private final Map<ChannelId, UUID> exports = new HashMap<>();

    @Inject
    public ArchiveExportManager(WorkManager workManager, Cloud cloud, Tube tube) {
        this.workManager = workManager;
        this.cloud = cloud;
        this.tube = tube;
    }

    /**
     * A new export can start when none is running.
     */
    public synchronized boolean isExportAvailable() {
        // Reports false as soon as any remembered channel still has unfinished work.
        for (ChannelId channelId : exports.keySet())
            if (hasActiveExport(channelId))
                return false;
        return true;
    }

    public synchronized boolean hasActiveExport(@NonNull ChannelId channelId) {
        UUID id = exports.get(channelId);
        if (id == null)
            return false;
        try {
            // Blocks until WorkManager answers; any failure while waiting counts as no active
            // export.
            WorkInfo info = workManager.getWorkInfoById(id).get();
            // Finished means succeeded, failed or cancelled; enqueued, blocked and running count
            // as active.
            return info != null && !info.getState().isFinished();
        } catch (Exception e) {
            return false;
        }
    }

    @NonNull
    public synchronized LiveData<ExportState> getExportStateUpdates(@NonNull ChannelId channelId) {
        // Follows the work id remembered at the time of the call. After a replacement, an older
        // LiveData keeps following the replaced work.
        return Transformations.map(workManager.getWorkInfoByIdLiveData(exports.get(channelId)),
                ArchiveExportManager::toState);
    }

    /**
     * Queues the export of [begin, end] (microseconds) of the channel's archive. An export of the
     * same channel that is queued or running is kept, unless replaceExisting asks to replace it.
     */
    @NonNull
    public synchronized LiveData<ExportState> enqueueExport(@NonNull ChannelId channelId, long begin, long end,
                                                            boolean isHardware, boolean replaceExisting) {
        Data input = new Data.Builder()
                .putString(KEY_SERVER, channelId.server)
                .putString(KEY_CHANNEL, channelId.channel)
                .putBoolean(KEY_CLOUD_CAMERA, channelId.fromCloudCamera)
                .putLong(KEY_BEGIN, begin)
                .putLong(KEY_END, end)
                .putBoolean(KEY_HARDWARE, isHardware)
                .build();
        // An active export of the same channel is kept, and its state is returned instead.
        if (!replaceExisting && hasActiveExport(channelId))
            return getExportStateUpdates(channelId);
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ArchiveExportWorker.class)
                .setInputData(input)
                .build();
        // REPLACE cancels any unfinished work under the same name, so the old export ends as
        // Cancelled.
        workManager.enqueueUniqueWork(workName(channelId), ExistingWorkPolicy.REPLACE, request);
        // Later state queries follow the new request.
        exports.put(channelId, request.getId());
        return getExportStateUpdates(channelId);
    }

    public synchronized void cancelExport(@NonNull ChannelId channelId) {
        // Cancels by name; the map entry stays, so the state LiveData goes on to report Cancelled.
        workManager.cancelUniqueWork(workName(channelId));
    }

    private static String workName(ChannelId channelId) {
        // Server "s1" and channel "c2" give archive_export_s1_c2; the cloud-camera flag is not
        // part of the name.
        return "archive_export_" + channelId.server + "_" + channelId.channel;
    }

    static ExportState toState(WorkInfo info) {
        // No WorkInfo yet is reported as Enqueued.
        if (info == null)
            return new ExportState.Enqueued();
        switch (info.getState()) {
            case RUNNING:
                // A running export with no progress reported yet counts as initialising.
                int progress = info.getProgress().getInt(KEY_PROGRESS, PROGRESS_INITIALIZATION);
                if (progress == PROGRESS_INITIALIZATION)
                    return new ExportState.Initialization();
                if (progress == PROGRESS_UNTRACKED)
                    return new ExportState.UntrackedDownload();
                return new ExportState.Download(progress);
            case SUCCEEDED:
                return new ExportState.Success();
            case CANCELLED:
                return new ExportState.Cancelled();
            case FAILED:
                String error = info.getOutputData().getString(KEY_ERROR);
                if (ERROR_NO_CONNECTION.equals(error))
                    return new ExportState.Error.NoConnection();
                if (ERROR_TOO_MANY_DEVICE_TASKS.equals(error))
                    return new ExportState.Error.TooManyDeviceTasks();
                if (ERROR_TOO_MANY_USER_TASKS.equals(error))
                    return new ExportState.Error.TooManyUserTasks();
                if (ERROR_BAD_INTERVAL.equals(error))
                    return new ExportState.Error.BadInterval();
                return new ExportState.Error.Other();
            // ENQUEUED and BLOCKED both appear as Enqueued.
            default:
                return new ExportState.Enqueued();
        }
    }
}
