/*
 * Runs as a WorkManager task that downloads one span of a channel's archive into an .mp4 file.
 * doWork reads the channel, server, span and hardware flag from the input data and looks up a
 * connection for the channel. It then streams the export response through a 16 KiB buffer into a
 * file under folder(). Progress is published under KEY_PROGRESS by setProgress. The result carries
 * either the file's absolute path under KEY_FILE or an error string under KEY_ERROR, built by
 * failure().
 */
package dssl.client.cloud.export;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedFactory;
import dagger.assisted.AssistedInject;
import dssl.client.TrassirApp;
import dssl.client.archive.ArchiveApi;
import dssl.client.di.modules.WorkerAssistedFactory;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Cloud;
import dssl.client.restful.Server;
import okhttp3.Response;
import okhttp3.ResponseBody;
import timber.log.Timber;

/**
 * Asks the channel's server for the range of its archive and writes the file it gets into the
 * app's storage (its Movies folder), reporting the download's progress.
 */
public class ArchiveExportWorker extends Worker {

    private final WorkManager workManager;
    private final ArchiveExportManager exportManager;
    private final Cloud cloud;

    @AssistedInject
    public ArchiveExportWorker(@Assisted Context context, @Assisted WorkerParameters params,
                               WorkManager workManager, ArchiveExportManager exportManager, Cloud cloud) {
        super(context, params);
        this.workManager = workManager;
        this.exportManager = exportManager;
        this.cloud = cloud;
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        ChannelId channelId = new ChannelId(input.getString(ArchiveExportManager.KEY_CHANNEL),
                input.getString(ArchiveExportManager.KEY_SERVER));
        channelId.fromCloudCamera = input.getBoolean(ArchiveExportManager.KEY_CLOUD_CAMERA, false);
        // A missing key reads as 0. Both values go into the request and into the file name.
        long begin = input.getLong(ArchiveExportManager.KEY_BEGIN, 0);
        long end = input.getLong(ArchiveExportManager.KEY_END, 0);
        boolean hardware = input.getBoolean(ArchiveExportManager.KEY_HARDWARE, false);

        // Published before the connection lookup, so observers see the initialization state while
        // it runs.
        setProgress(ArchiveExportManager.PROGRESS_INITIALIZATION);
        // If no server is found or the server is offline, the work fails with ERROR_NO_CONNECTION
        // before any file exists.
        Server server = TrassirApp.getInstance().getAppComponent().getSettings().getStrongConnection(channelId, false);
        if (server == null || !server.isOnline())
            return failure(ArchiveExportManager.ERROR_NO_CONNECTION);

        ArchiveApi api = new ArchiveApi(TrassirApp.getInstance().getAppComponent().getOkHttpClient(), server);
        // Example: channel "c1", begin 100 and end 200 give c1_100_200.mp4. A second export of the
        // same span reuses that name, and FileOutputStream truncates the old file.
        File file = new File(folder(), channelId.channel + "_" + begin + "_" + end + ".mp4");
        // Try-with-resources closes the response on every exit, including the stop and error
        // returns inside.
        try (Response response = api.export(channelId, begin, end, hardware)) {
            ResponseBody body = response.body();
            long length = body.contentLength();
            // OkHttp reports -1 when the length is unknown. In that case progress is set to
            // PROGRESS_UNTRACKED once and is never updated in the loop.
            setProgress(length > 0 ? 0 : ArchiveExportManager.PROGRESS_UNTRACKED);
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[16 * 1024];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // Checked once per chunk. On stop, the stream is closed before the partial
                    // file is deleted, and the failure carries no error data.
                    if (isStopped()) {
                        out.close();
                        file.delete();
                        return Result.failure();
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (length > 0)
                        setProgress((int) (done * ArchiveExportManager.PROGRESS_MAX / length));
                }
            }
        } catch (ArchiveApi.ArchiveException e) {
            // Every failure path deletes the partial file. An ArchiveException passes its own
            // message on as the error.
            file.delete();
            return failure(e.getMessage());
        } catch (IOException e) {
            Timber.w(e, "Archive export failed");
            file.delete();
            return failure(ArchiveExportManager.ERROR_NO_CONNECTION);
        }
        return Result.success(new Data.Builder().putString(ArchiveExportManager.KEY_FILE, file.getAbsolutePath()).build());
    }

    private File folder() {
        // Uses the app-specific external Movies folder. When external storage is unavailable, this
        // returns null and files/Movies in internal storage is used instead.
        File folder = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (folder == null)
            folder = new File(getApplicationContext().getFilesDir(), Environment.DIRECTORY_MOVIES);
        folder.mkdirs();
        return folder;
    }

    private void setProgress(int progress) {
        // setProgressAsync is not awaited, so publishing an update never holds up the copy loop.
        setProgressAsync(new Data.Builder().putInt(ArchiveExportManager.KEY_PROGRESS, progress).build());
    }

    private static Result failure(String error) {
        return Result.failure(new Data.Builder().putString(ArchiveExportManager.KEY_ERROR, error).build());
    }

    /**
     * WorkManager's context and parameters are supplied at creation, and Dagger supplies the
     * remaining constructor arguments.
     */
    @AssistedFactory
    public interface Factory extends WorkerAssistedFactory<ArchiveExportWorker> {}
}
