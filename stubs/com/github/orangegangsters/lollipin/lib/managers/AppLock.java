/*
 * Stand-in for LolliPin's AppLock (the PIN-lock library is not served by the registry): the lock screen's type
 * extra (ENABLE_PINLOCK: it asks for a new PIN instead of checking one) and the removal of the stored PIN.
 */
package com.github.orangegangsters.lollipin.lib.managers;

import android.content.Context;
import android.preference.PreferenceManager;

public class AppLock {
    public static final String EXTRA_TYPE = "type";
    public static final int ENABLE_PINLOCK = 0;

    private final Context context;

    AppLock(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Drops the stored PIN. */
    public void disableAndRemoveConfiguration() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(AppLockActivity.PREF_PIN).apply();
    }
}
