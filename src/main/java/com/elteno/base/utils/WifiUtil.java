/*
 * Reads the Wi-Fi MAC address through WifiManager and gives null on any failure, so callers never
 * see an exception.
 */
package com.elteno.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiUtil {

    /**
     * The Wi-Fi MAC address, or null when there is none to read.
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        try {
            // Any exception lands in the catch below, including one from a missing service.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }
}
