/*
 * Runs as a WorkManager job that renames one cloud camera by posting the new name to the
 * device-edit endpoint for its serial number. It waits on a latch, with AddCameraWorker's
 * 60-second limit, until the request's reset callback fires. Only a reply with success 1 makes the
 * job succeed; missing input, an exception, a timeout or any other reply fail it.
 */
package dssl.client.screens.setup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedFactory;
import dagger.assisted.AssistedInject;
import dssl.client.di.modules.WorkerAssistedFactory;
import dssl.client.network.Response;
import dssl.client.network.handlers.BaseResponseHandler;
import dssl.client.network.request.HttpsRequest;
import dssl.client.restful.Cloud;

/**
 * Renames a camera of the cloud account.
 */
public class EditCameraWorker extends Worker {
    public static final String KEY_GUID = "guid";
    public static final String KEY_NAME = "name";

    private final Cloud cloud;

    @AssistedInject
    public EditCameraWorker(@Assisted Context context, @Assisted WorkerParameters params, Cloud cloud) {
        super(context, params);
        this.cloud = cloud;
    }

    @NonNull
    @Override
    public Result doWork() {
        String guid = getInputData().getString(KEY_GUID);
        String name = getInputData().getString(KEY_NAME);
        // Both values are needed to build the request; a missing one fails the job without a
        // network call.
        if (guid == null || name == null) return Result.failure();
        // Stays false unless complete sees success 1, so a failed request or a timeout both end in
        // failure.
        AtomicBoolean ok = new AtomicBoolean(false);
        CountDownLatch done = new CountDownLatch(1);
        try {
            HttpsRequest request = cloud.makeRequest();
            // The handler and the encoding flag are set on the request before post is called.
            request.addHandler(new BaseResponseHandler() {
                @Override
                public void complete(Response response) {
                    // Reuses AddCameraWorker's parser, which yields null for an empty or non-JSON
                    // body.
                    JSONObject reply = AddCameraWorker.parse(response);
                    ok.set(reply != null && reply.optInt("success") == 1);
                }

                @Override
                public void reset(Response response) {
                    // The only release of the latch; without it, doWork would wait the full
                    // timeout every time.
                    done.countDown();
                }
            });
            request.json_encode_parameters = true;
            // The serial is URI-encoded because it goes into the query string, while the name
            // travels in the JSON body.
            request.post("/device-edit?device_guid=" + android.net.Uri.encode(guid), new JSONObject().put("name", name).toString());
            done.await(AddCameraWorker.TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            return Result.failure();
        }
        return ok.get() ? Result.success() : Result.failure();
    }

    @AssistedFactory
    public interface Factory extends WorkerAssistedFactory<EditCameraWorker> {
    }
}
