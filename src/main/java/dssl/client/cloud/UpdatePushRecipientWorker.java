/*
 * doWork takes the node and sid from its input, or else from the current session, and posts
 * {recipient, platform, enabled} to push-recipient. The result tells WorkManager what to do next.
 * A missing session, an HTTP failure and any exception all retry; only a reply whose success is
 * not 1 ends in failure.
 */
package dssl.client.cloud;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.json.JSONObject;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedFactory;
import dagger.assisted.AssistedInject;
import dssl.client.auth.Session;
import dssl.client.di.modules.WorkerAssistedFactory;
import dssl.client.network.Http;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Tells the cloud whether this device (its recipient id) receives the account's alarm pushes:
 * POST push-recipient on the home node. Switching on uses the signed-in session, and waits for
 * one; switching off uses the node and sid it was given, as the session ends at sign-out.
 */
public class UpdatePushRecipientWorker extends Worker {
    static final String KEY_RECIPIENT = "recipient";
    static final String KEY_ENABLED = "enabled";
    static final String KEY_NODE = "node";
    static final String KEY_SID = "sid";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final AuthorizedSession authorizedSession;

    @AssistedInject
    public UpdatePushRecipientWorker(@Assisted Context context, @Assisted WorkerParameters params,
                                     AuthorizedSession authorizedSession) {
        super(context, params);
        this.authorizedSession = authorizedSession;
    }

    @NonNull
    @Override
    public Result doWork() {
        String node = getInputData().getString(KEY_NODE);
        String sid = getInputData().getString(KEY_SID);
        // Either value missing means a switch-on request, so the current session is used.
        if (node == null || sid == null) {
            Session session = authorizedSession.getSession();
            // Retries until a session exists.
            if (session == null) return Result.retry();
            node = session.getNode();
            sid = session.getSid();
        }
        try {
            JSONObject body = new JSONObject()
                    .put("recipient", getInputData().getString(KEY_RECIPIENT))
                    .put("platform", "android")
                    .put("enabled", getInputData().getBoolean(KEY_ENABLED, true));
            Request request = new Request.Builder()
                    .url(new HttpUrl.Builder().scheme("https").host(node).addPathSegment("push-recipient")
                            .addQueryParameter("sid", sid).build())
                    .header("User-Agent", Http.USER_AGENT)
                    .post(RequestBody.create(body.toString(), JSON))
                    .build();
            try (Response response = authorizedSession.getClient().newCall(request).execute()) {
                // Non-2xx codes and empty bodies are retried.
                if (!response.isSuccessful() || response.body() == null) return Result.retry();
                // optInt defaults to 0 here, so a reply without "success" is a failure, unlike
                // AlarmGate, which defaults to 1.
                return new JSONObject(response.body().string()).optInt("success") == 1
                        ? Result.success() : Result.failure();
            }
        } catch (Exception e) {
            // Exceptions, including JSON parse errors and network errors, lead to a retry.
            return Result.retry();
        }
    }

    /**
     * Lets the dependency setup build this worker with its injected AuthorizedSession.
     */
    @AssistedFactory
    public interface Factory extends WorkerAssistedFactory<UpdatePushRecipientWorker> {
    }
}
