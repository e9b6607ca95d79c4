package dssl.client.services;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import javax.inject.Inject;
import javax.inject.Singleton;

import dssl.client.restful.Cloud;
import dssl.client.restful.Settings;

/**
 * Keeps the health-scan interval and the level of health notifications the user chose.
 */
@Singleton
public class HealthScanner {
    private final Context context;
    private final Settings settings;
    private final Cloud cloud;
    private final FirebaseAnalytics analytics;
    private long timeout;
    private String notificationLevel;

    @Inject
    public HealthScanner(Context context, Settings settings, Cloud cloud, FirebaseAnalytics analytics) {
        this.context = context;
        this.settings = settings;
        this.cloud = cloud;
        this.analytics = analytics;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void onNotificationLevelChanged(String level) {
        notificationLevel = level;
    }
}
