/*
 * Reads two phone identifiers through TelephonyManager, with getTelephonyManager as a gate that
 * gives null when READ_PHONE_STATE is not granted. Each reader turns a missing manager, or any
 * exception from the system, into null, so callers need only a null check.
 */
package com.elteno.base.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

/**
 * Reads the SIM's IMSI and the device's IMEI; null without READ_PHONE_STATE or when the system
 * refuses them.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class ImsiUtil {

    public static String getImsi(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        try {
            return telephonyManager == null ? null : telephonyManager.getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getImei(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        try {
            return telephonyManager == null ? null : telephonyManager.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        // Checking first means the service is not asked for a restricted value at all when the
        // permission is missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
