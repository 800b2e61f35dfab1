/*
 * Each helper checks that the target app is installed and, if it is, only sets that app's share
 * activity on the given Share2.Builder; the caller still builds and starts the share. A false
 * return leaves the builder as it was, so the share would then go through the chooser.
 */
package com.elteno.base.share;

import android.app.Activity;
import android.os.Build;
import android.os.StrictMode;

import com.elteno.base.utils.AppJumpUtil;

/**
 * Points a share at the share screen of WeChat, QQ or QZone, when that app is installed.
 */
public class ShareComponentUtil {

    /**
     * From API 24 on, StrictMode refuses file:// URIs in intents; this policy lets them be shared.
     */
    public static void checkFileUriExposure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // An empty policy replaces the whole VM policy, so it also turns off any other VM
            // checks set earlier in the process.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
    }

    public static boolean isAppInstall(Activity activity, String packageName) {
        return AppJumpUtil.isAppInstalled(activity, packageName);
    }

    public static boolean shareImageToWeChatFriend(Activity activity, Share2.Builder builder) {
        return shareToComponent(activity, builder, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
    }

    public static boolean shareImageToWeChatTimeline(Activity activity, Share2.Builder builder) {
        return shareToComponent(activity, builder, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    }

    public static boolean shareImageToQQFriend(Activity activity, Share2.Builder builder) {
        return shareToComponent(activity, builder, "com.tencent.mobileqq",
                "com.tencent.mobileqq.activity.JumpActivity");
    }

    public static boolean shareImageToQZone(Activity activity, Share2.Builder builder) {
        return shareToComponent(activity, builder, "com.qzone",
                "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
    }

    /**
     * Only the package's presence is checked; the class name is passed on to the builder as it is.
     */
    private static boolean shareToComponent(Activity activity, Share2.Builder builder, String packageName,
                                            String className) {
        if (!isAppInstall(activity, packageName)) {
            return false;
        }
        builder.setShareToComponent(packageName, className);
        return true;
    }
}
