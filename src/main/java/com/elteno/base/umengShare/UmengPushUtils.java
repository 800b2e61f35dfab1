/*
 * Starts Umeng push registration for the device and keeps the returned token in a static field
 * that other code reads.
 */
package com.elteno.base.umengShare;

import android.content.Context;
import android.util.Log;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

/**
 * Registers the device with Umeng push and keeps its device token for getPushDeviceToken.
 */
public class UmengPushUtils {

    private static final String TAG = "UmengPushUtils";

    /**
     * Null until registration succeeds.
     */
    public static String DeviceToken;

    /**
     * MStoryActivity calls this in every onCreate, so each new activity instance registers again.
     */
    public static void register(Context context) {
        PushAgent.getInstance(context).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i(TAG, "register success, deviceToken=" + deviceToken);
                // Set on each successful registration; a failure keeps whatever token an earlier
                // success stored.
                DeviceToken = deviceToken;
            }

            @Override
            public void onFailure(String code, String message) {
                Log.e(TAG, "register failed: " + code + " " + message);
            }
        });
    }
}
