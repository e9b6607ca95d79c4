package dssl.client.network;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

import dssl.client.restful.Cloud;

/**
 * The video streams of the app's connections; suspendAll pauses every stream when the app goes to
 * the background.
 */
@Singleton
public class Tube {
    private final Context context;
    private final Cloud cloud;
    private volatile boolean suspended;

    @Inject
    public Tube(Context context, Cloud cloud) {
        this.context = context;
        this.cloud = cloud;
    }

    public void suspendAll() {
        suspended = true;
    }

    public boolean isSuspended() {
        return suspended;
    }
}
