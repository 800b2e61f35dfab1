/*
 * Keeps one process-wide SharedPreferences file for app settings, so far whether the user agreed
 * to the privacy agreement. getInstance creates the object on first use and hands the same one out
 * afterwards.
 */
package com.elteno.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in SharedPreferences.
 */
public class MyPreferences {

    private static final String PREFS_NAME = "mstory_prefs";
    private static final String KEY_AGREE_PRIVACY_AGREEMENT = "agree_privacy_agreement";

    private static MyPreferences instance;

    private final SharedPreferences preferences;

    private MyPreferences(Context context) {
        // The application context is used, so the singleton never holds the first caller's
        // activity; the contexts passed to later getInstance calls are ignored.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized MyPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new MyPreferences(context);
        }
        return instance;
    }

    public boolean hasAgreePrivacyAgreement() {
        return preferences.getBoolean(KEY_AGREE_PRIVACY_AGREEMENT, false);
    }

    public void setAgreePrivacyAgreement(boolean value) {
        // apply writes to disk in the background, but hasAgreePrivacyAgreement sees the new value
        // at once.
        preferences.edit().putBoolean(KEY_AGREE_PRIVACY_AGREEMENT, value).apply();
    }
}
