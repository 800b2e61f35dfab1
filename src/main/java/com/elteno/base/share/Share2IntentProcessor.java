/*
 * Lets a caller adjust the ACTION_SEND intent that Share2.shareBySystem has built, once, just
 * before it is started.
 */
package com.elteno.base.share;

import android.content.Intent;

/**
 * Changes the share intent that Share2 built before it is started.
 */
public interface Share2IntentProcessor {

    void PostProcessIntent(Intent share, Share2 share2);
}
