/*
 * Builds one shared user agent string from the app's version name and the device's Android
 * release.
 */
package dssl.client.network

import android.os.Build
import dssl.client.BuildConfig

object Http {
    @JvmField
    val USER_AGENT: String = "TRASSIR Client/" + BuildConfig.VERSION_NAME + " (Android " + Build.VERSION.RELEASE + ")"
}
