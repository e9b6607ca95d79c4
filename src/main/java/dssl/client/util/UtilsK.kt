package dssl.client.util

import android.app.PendingIntent
import android.os.Build
import android.provider.Settings

object UtilsK {
    /** Opens the system's Wi-Fi settings. */
    const val ACTION_WIFI_SETTINGS = Settings.ACTION_WIFI_SETTINGS

    /** Lets a PendingIntent be filled in by the system on Android 12 and later. */
    @JvmField
    val DEFAULT_MUTABLE_INTENT_FLAG = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
}
