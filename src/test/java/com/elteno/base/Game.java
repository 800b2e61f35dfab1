package com.elteno.base;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the game's side in tests: starts the start activity and reads the replies that the
 * UnityPlayer stand-in logged.
 */
final class Game {

    private Game() {
    }

    static MStoryActivity start() {
        return Robolectric.buildActivity(MStoryActivity.class).setup().get();
    }

    static MStoryActivity start(Intent intent) {
        return Robolectric.buildActivity(MStoryActivity.class, intent).setup().get();
    }

    /**
     * The texts that the game received for this method, oldest first.
     */
    static List<String> replies(String method) {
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
