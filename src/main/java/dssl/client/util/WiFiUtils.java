package dssl.client.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

import dssl.client.MainActivity;

/**
 * The security type of a Wi-Fi network, as the camera set-up sends it to a camera, read from the
 * phone's last Wi-Fi scan.
 */
public final class WiFiUtils {
    public static final byte AuthModeOpen = 0;
    public static final byte AuthModeShared = 1;
    public static final byte AuthModeWPAPSK = 4;
    public static final byte AuthModeWPA2PSK = 7;
    public static final byte AuthModeWPA1PSKWPA2PSK = 9;
    /** Not found in the scan, or a type a camera cannot join (enterprise networks). */
    public static final byte AuthModeUndefined = -1;

    private WiFiUtils() {
    }

    public static byte getAuthTypeBySsid(String ssid) {
        WifiManager wifi = (WifiManager) MainActivity.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wifi.getScanResults();
        if (results == null) return AuthModeUndefined;
        for (ScanResult result : results) {
            if (ssid.equals(result.SSID)) {
                return getAuthType(result.capabilities);
            }
        }
        return AuthModeUndefined;
    }

    static byte getAuthType(String capabilities) {
        String caps = capabilities == null ? "" : capabilities;
        if (caps.contains("EAP")) return AuthModeUndefined;
        boolean wpa2 = caps.contains("WPA2-PSK") || caps.contains("RSN-PSK");
        boolean wpa = caps.contains("WPA-PSK");
        if (wpa && wpa2) return AuthModeWPA1PSKWPA2PSK;
        if (wpa2) return AuthModeWPA2PSK;
        if (wpa) return AuthModeWPAPSK;
        if (caps.contains("WEP")) return AuthModeShared;
        if (caps.contains("WPA") || caps.contains("SAE")) return AuthModeUndefined;
        return AuthModeOpen;
    }
}
