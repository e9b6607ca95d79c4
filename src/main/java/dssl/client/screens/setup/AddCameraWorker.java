/*
 * Runs as a WorkManager job that adds one camera to the cloud account and blocks until the cloud
 * reply arrives or 60 seconds pass. The request's callbacks write the outcome into an
 * AtomicReference and release a latch, and doWork reads the reference once the wait ends. A null
 * error means success, and only then are the cameras read again. Any other value is returned under
 * KEY_ERROR for the calling screen to show.
 */
package dssl.client.screens.setup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedFactory;
import dagger.assisted.AssistedInject;
import dssl.client.auth.Authentication;
import dssl.client.di.modules.WorkerAssistedFactory;
import dssl.client.network.Response;
import dssl.client.network.handlers.BaseResponseHandler;
import dssl.client.restful.Cloud;
import dssl.client.restful.Settings;

/**
 * Adds a camera (by its guid, the serial number) to the cloud account under a name; the cameras
 * are then read again, so that the new one is listed.
 */
public class AddCameraWorker extends Worker {
    public static final String KEY_GUID = "guid";
    public static final String KEY_NAME = "name";
    public static final String KEY_ERROR = "error";
    /**
     * EditCameraWorker waits for its reply with the same limit.
     */
    static final long TIMEOUT_SECONDS = 60;

    private final Authentication authentication;
    private final Cloud cloud;
    private final Settings settings;

    @AssistedInject
    public AddCameraWorker(@Assisted Context context, @Assisted WorkerParameters params,
                           Authentication authentication, Cloud cloud, Settings settings) {
        super(context, params);
        this.authentication = authentication;
        this.cloud = cloud;
        this.settings = settings;
    }

    @NonNull
    @Override
    public Result doWork() {
        String guid = getInputData().getString(KEY_GUID);
        String name = getInputData().getString(KEY_NAME);
        // Without a serial number there is nothing to add, so the job fails at once without a
        // request.
        if (guid == null || guid.isEmpty()) {
            return Result.failure(new Data.Builder().putString(KEY_ERROR, "no camera").build());
        }
        // Starts as "timeout", so if no callback sets a value before the wait ends, that is the
        // error reported.
        AtomicReference<String> error = new AtomicReference<>("timeout");
        CountDownLatch done = new CountDownLatch(1);
        try {
            // A missing name falls back to the serial, e.g. guid "ABC123" with no name sends
            // {"guid":"ABC123","name":"ABC123"}.
            JSONObject body = new JSONObject().put("guid", guid).put("name", name == null ? guid : name);
            cloud.addDeviceToCloud(new BaseResponseHandler() {
                @Override
                public void complete(Response response) {
                    JSONObject reply = parse(response);
                    // Only a parsed reply with success 1 clears the error. For example,
                    // {"success":0,"error_code":"E7"} stores "E7", and an unparsable body stores
                    // "failed".
                    error.set(reply != null && reply.optInt("success") == 1 ? null : errorOf(reply));
                }

                @Override
                public void failed(Response response) {
                    error.set(errorOf(parse(response)));
                }

                @Override
                public void reset(Response response) {
                    // Only reset releases the latch, so complete or failed must have stored their
                    // result before this runs for doWork to see it.
                    done.countDown();
                }
            }, "", body.toString());
            // Blocks this worker thread; if the time runs out, the error holds whatever a callback
            // set so far.
            done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            // A JSON build failure or an interrupted wait ends the job with the exception's
            // message as the error.
            error.set(e.getMessage());
        }
        if (error.get() != null) {
            return Result.failure(new Data.Builder().putString(KEY_ERROR, error.get()).build());
        }
        // Runs only after a successful add.
        cloud.forceUpdateHealths();
        return Result.success();
    }

    /**
     * Returns null for a missing body or one that is not a JSON object, so callers need only one
     * null check.
     */
    static JSONObject parse(Response response) {
        try {
            return response.received_string == null ? null : new JSONObject(response.received_string);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Both a null reply and a reply without error_code give "failed", so the error string is never
     * empty.
     */
    static String errorOf(JSONObject reply) {
        String error = reply == null ? "" : reply.optString("error_code", "");
        return error.isEmpty() ? "failed" : error;
    }

    @AssistedFactory
    public interface Factory extends WorkerAssistedFactory<AddCameraWorker> {
    }
}
