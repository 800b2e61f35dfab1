package com.wcl.notchfit.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Replacement of NotchFit's window helpers (NotchFit is not served).
 */
public class ActivityUtils {

    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * Lets the content reach under the status bar.
     */
    public static void setTranslucent(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * The frame that holds the activity's content view.
     */
    public static View getContentRootView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
