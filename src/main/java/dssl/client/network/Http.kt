package dssl.client.network

import android.os.Build

object Http {
    /**
     * Built once, when the object is first used, from the device's Android release.
     */
    @JvmField
    val USER_AGENT: String = "TRASSIR Client/4.3.3.2 (Android " + Build.VERSION.RELEASE + ")"
}
