/*
 * Copies plain text to the system clipboard through the context it is given, and reads it back
 * through the activity held in MStoryBaseComponent.currentActivity. A read made before that field
 * is set therefore has no context to use.
 */
package com.elteno.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardTools {

    public static void copyTextToClipboard(Context context, String textContent) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever clip was there before; the label is fixed, and the reader below looks
        // only at the text.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", textContent));
    }

    /**
     * Reads through MStoryBaseComponent.currentActivity; "" when the clipboard holds no text.
     */
    public static String getTextFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) MStoryBaseComponent.currentActivity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }
}
