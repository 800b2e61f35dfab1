/*
 * Helpers that start MStoryActivity fresh under Robolectric, register fake installed packages, and
 * collect what the bridge sent to the game under the UnityPlayer log tag.
 */
package com.elteno.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plays the game's side in tests: starts the start activity and reads the replies that the
 * UnityPlayer stand-in logged.
 */
final class Game {

    private Game() {
    }

    static MStoryActivity start() {
        return start(null);
    }

    /**
     * FileProvider keeps its roots in a static cache, but each Robolectric test has its own files
     * dir, so the cache is emptied first.
     */
    static MStoryActivity start(Intent intent) {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // setup() runs the activity through create, start and resume, so the bridge component is
        // ready when this returns.
        return Robolectric.buildActivity(MStoryActivity.class, intent).setup().get();
    }

    static void install(Context context, String packageName, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        // Only the package info and uid are registered; the package gets no activities unless the
        // caller adds them.
        Shadows.shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * The texts that the game received for this method, oldest first.
     */
    static List<String> replies(String method) {
        // A logged line such as InterfaceNative.OnLaunchNativeShareComplete(-1) matches the prefix
        // for that method. Cutting the prefix and the final ) leaves -1, and lines for other
        // methods are skipped.
        String prefix = "InterfaceNative." + method + "(";
        List<String> replies = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.startsWith(prefix)) {
                replies.add(item.msg.substring(prefix.length(), item.msg.length() - 1));
            }
        }
        return replies;
    }
}
