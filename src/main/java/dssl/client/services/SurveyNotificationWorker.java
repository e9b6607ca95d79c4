/*
 * Runs as WorkManager work with input Data built by Companion.createInputData from a survey
 * config. doWork reads the url, title, text and name back under the same keys, makes sure the
 * notification channel exists, posts a notification whose tap views the url, and logs a receive
 * event with the survey name to analytics. Without a url the work fails and nothing is shown or
 * logged.
 */
package dssl.client.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Data;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;

import javax.inject.Named;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedFactory;
import dagger.assisted.AssistedInject;
import dssl.client.R;
import dssl.client.analytics.FirebaseEvents;
import dssl.client.di.modules.ApplicationModule;
import dssl.client.di.modules.WorkerAssistedFactory;
import dssl.client.firebase.settings.config.SurveyConfig;
import dssl.client.restful.Cloud;

/** Posts the notification of the remote config's survey; a tap opens the survey's page. */
public class SurveyNotificationWorker extends Worker {
    /**
     * Gives callers Kotlin-style access, as SurveyNotificationWorker.Companion.createInputData.
     */
    public static final Companion Companion = new Companion();

    /**
     * Keys shared by createInputData and doWork; a change on one side must be made on the other.
     */
    static final String KEY_NAME = "survey_name";
    static final String KEY_URL = "survey_url";
    static final String KEY_TITLE = "survey_title";
    static final String KEY_TEXT = "survey_text";
    static final String CHANNEL_ID = "survey";

    private final WorkManager workManager;
    private final FirebaseAnalytics analytics;
    private final Cloud cloud;
    private final String instanceId;

    @AssistedInject
    public SurveyNotificationWorker(@Assisted Context context, @Assisted WorkerParameters params,
            WorkManager workManager, FirebaseAnalytics analytics, Cloud cloud,
            @Named(ApplicationModule.INSTANCE_ID) String instanceId) {
        super(context, params);
        this.workManager = workManager;
        this.analytics = analytics;
        this.cloud = cloud;
        this.instanceId = instanceId;
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        String url = input.getString(KEY_URL);
        // A failure result ends this work; WorkManager does not retry it.
        if (url == null || url.isEmpty()) return Result.failure();
        Context context = getApplicationContext();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Needed from Android O on, where a notification without a channel is not shown;
            // creating a channel that already exists again is allowed.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.survey_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(input.getString(KEY_TITLE))
                .setContentText(input.getString(KEY_TEXT))
                .setContentIntent(open)
                .setAutoCancel(true);
        // The id comes from the url, so a second run for the same url replaces the earlier
        // notification instead of adding one.
        NotificationManagerCompat.from(context).notify(url.hashCode(), notification.build());

        Bundle event = new Bundle();
        event.putString(FirebaseEvents.Survey.NAME_KEY, input.getString(KEY_NAME));
        // Marks the survey as received through the remote config.
        event.putString(FirebaseEvents.Survey.CHANNEL_KEY, FirebaseEvents.Survey.Channel.REMOTE_CONFIG);
        analytics.logEvent(FirebaseEvents.SURVEY_RECEIVE_KEY, event);
        return Result.success();
    }

    /**
     * Dagger builds the worker from the context and parameters WorkManager supplies plus the
     * injected dependencies.
     */
    @AssistedFactory
    public interface Factory extends WorkerAssistedFactory<SurveyNotificationWorker> {
        @Override
        SurveyNotificationWorker create(Context appContext, WorkerParameters params);
    }

    public static final class Companion {
        private Companion() {
        }

        public Data createInputData(SurveyConfig config) {
            return new Data.Builder()
                    .putString(KEY_NAME, config.getName())
                    .putString(KEY_URL, config.getUrl())
                    .putString(KEY_TITLE, config.getTitle())
                    .putString(KEY_TEXT, config.getText())
                    .build();
        }
    }
}
