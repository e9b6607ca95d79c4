/*
 * Stand-in for LolliPin's LockManager (the PIN-lock library is not served by the registry): holds the
 * lock activity class the app enables and its AppLock, and starts the lock activity on request.
 */
package com.github.orangegangsters.lollipin.lib.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class LockManager<T extends AppLockActivity> {
    private static LockManager<?> instance;

    private Class<T> lockActivity;
    private AppLock appLock;

    @SuppressWarnings("unchecked")
    public static synchronized <T extends AppLockActivity> LockManager<T> getInstance() {
        if (instance == null) instance = new LockManager<>();
        return (LockManager<T>) instance;
    }

    public void enableAppLock(Context context, Class<T> activityClass) {
        lockActivity = activityClass;
        appLock = new AppLock(context);
    }

    public AppLock getAppLock() {
        return appLock;
    }

    public void showLockActivity(Activity activity) {
        if (lockActivity == null) return;
        activity.startActivity(new Intent(activity, lockActivity));
    }
}
