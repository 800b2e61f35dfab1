/*
 * Starts the activity with a VIEW link and checks that the bridge returns the link text unchanged
 * as the launch URL data.
 */
package com.elteno.base;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchIntentDataIsReadBack() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mstory://open?room=7"));
        MStoryActivity activity = Game.start(intent);
        assertEquals("mstory://open?room=7", activity.getComponent().getLaunchUrlData());
    }
}
