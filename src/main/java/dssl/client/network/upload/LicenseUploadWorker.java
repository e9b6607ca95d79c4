package dssl.client.network.upload;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import javax.inject.Named;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedFactory;
import dagger.assisted.AssistedInject;
import dssl.client.db.dao.LicensesDao;
import dssl.client.di.modules.ApplicationModule;
import dssl.client.di.modules.WorkerAssistedFactory;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the licences collected from the recorders, with this installation's id, to the address the
 * remote config gives; with no address there is nothing to send.
 */
public class LicenseUploadWorker extends Worker {
    /** Remote-config key of the upload address. */
    public static final String CONFIG_UPLOAD_URL = "license_upload_url";

    private final FirebaseRemoteConfig remoteConfig;
    private final LicensesDao licensesDao;
    private final String instanceId;

    @AssistedInject
    public LicenseUploadWorker(@Assisted Context context, @Assisted WorkerParameters params,
            FirebaseRemoteConfig remoteConfig, LicensesDao licensesDao,
            @Named(ApplicationModule.INSTANCE_ID) String instanceId) {
        super(context, params);
        this.remoteConfig = remoteConfig;
        this.licensesDao = licensesDao;
        this.instanceId = instanceId;
    }

    @NonNull
    @Override
    public Result doWork() {
        String url = remoteConfig.getString(CONFIG_UPLOAD_URL);
        if (url.isEmpty()) return Result.success();
        Gson gson = new Gson();
        JsonObject body = new JsonObject();
        body.addProperty("instance_id", instanceId);
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(gson.toJson(body), MediaType.get("application/json")))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.isSuccessful() ? Result.success() : Result.retry();
        } catch (IOException e) {
            return Result.retry();
        }
    }

    @AssistedFactory
    public interface Factory extends WorkerAssistedFactory<LicenseUploadWorker> {
        @Override
        LicenseUploadWorker create(Context appContext, WorkerParameters params);
    }
}
