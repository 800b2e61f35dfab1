/*
 * Checks the bridge's share calls. Plain system shares go through a chooser, and images are first
 * copied under the app's external files and shared as a FileProvider content URI. Platform shares
 * need the target package installed; otherwise a toast is shown and nothing starts. Native share
 * reports its activity result back to the game, which is read through Game.replies. Helpers unwrap
 * chooser intents, write a small image file and fake installed apps.
 */
package com.elteno.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Four arbitrary bytes, not a real PNG; the tests only check that they are copied or passed on
     * unchanged.
     */
    private static final byte[] IMAGE = {1, 2, 3, 4};

    @Test
    public void systemShareTextOpensChooserWithText() {
        MStoryActivity activity = Game.start();
        activity.getComponent().LaunchSystemShareText("hello");
        // The bridge wraps its ACTION_SEND intent in a chooser, so the helper unwraps it first.
        Intent inner = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        assertEquals("hello", inner.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void systemShareImageCopiesImageAndSharesContentUri() throws Exception {
        MStoryActivity activity = Game.start();
        // Platform 0 shares through the plain chooser, with no app required.
        activity.getComponent().LaunchSystemShareImage(image(activity), "look", 0);
        // The image is copied into share2/_share_image.png under the external files dir, which the
        // content URI below points to.
        File copy = new File(activity.getExternalFilesDir(null), "share2/_share_image.png");
        assertArrayEquals(IMAGE, Files.readAllBytes(copy.toPath()));
        Intent inner = chosen(shadowOf(activity).getNextStartedActivity());
        Uri uri = inner.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", uri.getScheme());
        assertEquals("com.elteno.base.fileprovider", uri.getAuthority());
        assertEquals("_share_image.png", uri.getLastPathSegment());
        assertEquals("look", inner.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void systemShareImageGoesToInstalledPlatformOnly() throws Exception {
        MStoryActivity activity = Game.start();
        ShadowActivity shadow = shadowOf(activity);
        String path = image(activity);
        // None of these platforms' apps is installed, so each call shows the not-installed toast
        // and starts nothing.
        for (int platform : new int[] {1, 5, 9}) {
            activity.getComponent().LaunchSystemShareImage(path, "look", platform);
            assertEquals("应用尚未安装", ShadowToast.getTextOfLatestToast());
            assertNull(shadow.getNextStartedActivity());
            // Clearing the toasts keeps the next round from seeing this round's toast.
            ShadowToast.reset();
        }

        // For platform 1, the installed package is targeted by an explicit component, with no
        // chooser.
        install(activity, "com.tencent.mm", false);
        activity.getComponent().LaunchSystemShareImage(path, "look", 1);
        assertEquals("com.tencent.mm", shadow.getNextStartedActivity().getComponent().getPackageName());

        // For platform 5, the chooser is used, but its inner intent is limited to that package.
        install(activity, "com.sina.weibo", false);
        activity.getComponent().LaunchSystemShareImage(path, "look", 5);
        assertEquals("com.sina.weibo", chosen(shadow.getNextStartedActivity()).getPackage());
        // A successful share shows no toast; the toasts were reset at the end of the loop.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareTextOpensChooserWithSubjectAndText() {
        MStoryActivity activity = Game.start();
        activity.getComponent().shareText("news", "hello");
        Intent inner = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals("news", inner.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("hello", inner.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void nativeShareResultReachesGame() {
        MStoryActivity activity = Game.start();
        activity.getComponent().LaunchNativeShare("hello");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The request code is checked so that the result below is matched to this share.
        assertEquals(1563434, started.requestCode);
        assertEquals("hello", chosen(started.intent).getStringExtra(Intent.EXTRA_TEXT));

        // RESULT_OK is -1, which the game receives as the text -1.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(List.of("-1"), Game.replies("OnLaunchNativeShareComplete"));
    }

    @Test
    public void umengShareTextReachesInstalledAppOnly() {
        MStoryActivity activity = Game.start();
        // Without the app installed, the call stops at the not-installed toast.
        activity.getComponent().UmengShareText("hello", 1);
        assertEquals("应用尚未安装", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The package now has an activity taking ACTION_SEND, so the intent addressed to it
        // resolves and the success toast follows.
        install(activity, "com.tencent.mm", true);
        activity.getComponent().UmengShareText("hello", 1);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("成功了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void umengShareImageHandsBytesToQq() {
        MStoryActivity activity = Game.start();
        install(activity, "com.tencent.mobileqq", true);
        // Platform 3 sends the raw bytes in the image_data extra and the title in EXTRA_TITLE,
        // addressed to the installed package.
        activity.getComponent().UmengShareImage(IMAGE, "title", 3);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertArrayEquals(IMAGE, sent.getByteArrayExtra("image_data"));
        assertEquals("title", sent.getStringExtra(Intent.EXTRA_TITLE));
    }

    /**
     * Fails unless the started intent is a chooser, then returns the intent it wraps. The typed
     * getParcelableExtra needs API 33 or newer.
     */
    private static Intent chosen(Intent started) {
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        return started.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    /**
     * Writes IMAGE into the cache dir and returns its path, since the share calls take a file
     * path.
     */
    private static String image(Activity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "image.png");
        Files.write(file.toPath(), IMAGE);
        return file.getPath();
    }

    /**
     * Registers pkg as installed. With takesSend, it also gets an activity whose filter takes
     * ACTION_SEND of any type in the DEFAULT category, which implicit startActivity resolution
     * requires.
     */
    private static void install(Activity activity, String pkg, boolean takesSend) {
        Game.install(activity, pkg, 0);
        if (takesSend) {
            ShadowPackageManager packages = shadowOf(activity.getPackageManager());
            ComponentName share = new ComponentName(pkg, pkg + ".Share");
            packages.addActivityIfNotPresent(share);
            IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "*/*");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packages.addIntentFilterForActivity(share, filter);
        }
    }
}
