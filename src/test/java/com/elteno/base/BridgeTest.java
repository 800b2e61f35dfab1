/*
 * Robolectric tests that start MStoryActivity and call the component's game-facing methods. They
 * check the replies the game gets through Game.replies, or the intents, dialogs, toasts and logs
 * the component leaves behind. Several tests first count the replies already sent, because
 * starting the activity itself reports a permission result on resume.
 */
package com.elteno.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void notchGrowsTheTopMarginOnce() {
        MStoryActivity activity = Game.start();
        View decorView = activity.getWindow().getDecorView();
        var params = (ViewGroup.MarginLayoutParams)
                activity.findViewById(android.R.id.content).getLayoutParams();
        int before = params.topMargin;

        // Insets without a cutout give notch height 0 and leave the content's top margin alone.
        decorView.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        assertEquals(0, activity.getComponent().getNotchHeight());
        assertEquals(before, params.topMargin);

        WindowInsets notch = new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null))
                .build();
        // The same 80-pixel top cutout is dispatched twice, yet the margin grows by 80 only once,
        // not by 160.
        decorView.dispatchApplyWindowInsets(notch);
        decorView.dispatchApplyWindowInsets(notch);
        assertEquals(80, activity.getComponent().getNotchHeight());
        assertEquals(before + 80, params.topMargin);
    }

    @Test
    public void newIntentLinkReachesTheGame() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mstory://open?room=9"));
        // The link arrives through onNewIntent after setup, and its data string reaches the game
        // unchanged.
        Robolectric.buildActivity(MStoryActivity.class).setup().newIntent(link);
        assertEquals(List.of("mstory://open?room=9"), Game.replies("OnNewIntentLink"));
    }

    @Test
    public void necessaryPermissionResultReachesTheGame() {
        MStoryActivity activity = Game.start();
        String phone = Manifest.permission.READ_PHONE_STATE;
        // Starting the activity already sent a result on resume, so only replies after this count
        // are checked.
        int before = Game.replies("OnGetPermissionsResult").size();
        // Request code 322 is the necessary-permission request: a grant reports 1, a denial 0, and
        // an empty result also 0.
        activity.onRequestPermissionsResult(322, new String[] {phone},
                new int[] {PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(322, new String[] {phone},
                new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(322, new String[0], new int[0]);
        List<String> replies = Game.replies("OnGetPermissionsResult");
        assertEquals(List.of("1", "0", "0"), replies.subList(before, replies.size()));
    }

    @Test
    public void askPermissionResultOnlyLogsEachPermission() {
        MStoryActivity activity = Game.start();
        int before = Game.replies("OnGetPermissionsResult").size();
        // Request code 321 sends the game nothing; each permission is only logged, with Granted or
        // Denied, in the order given.
        activity.onRequestPermissionsResult(321, new String[] {"A", "B"},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(before, Game.replies("OnGetPermissionsResult").size());
        StringBuilder log = new StringBuilder();
        ShadowLog.getLogsForTag("[MStory]").forEach(item -> log.append(item.msg).append('\n'));
        assertTrue(log.toString().contains(" A Denied!\n"));
        assertTrue(log.toString().contains(" B Granted!\n"));
    }

    @Test
    public void necessaryPermissionFollowsTheGrant() {
        ActivityController<MStoryActivity> controller = Robolectric.buildActivity(MStoryActivity.class).setup();
        MStoryActivity activity = controller.get();
        // CheckNecessaryPermisson reads the current grant on every call, and the next resume
        // reports 1 once the permission is held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(activity.getComponent().CheckNecessaryPermisson(activity));
        controller.pause().resume();
        List<String> replies = Game.replies("OnGetPermissionsResult");
        assertEquals("1", replies.get(replies.size() - 1));
        // Denying the permission again turns the check back to false.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(activity.getComponent().CheckNecessaryPermisson(activity));
    }

    @Test
    public void permissionDialogOpensSettingsOrReportsDenied() {
        MStoryActivity activity = Game.start();
        activity.getComponent().showPermissionDialog(activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button opens the system settings screen; the looper is idled so the click's
        // work runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        int before = Game.replies("OnGetPermissionsResult").size();
        activity.getComponent().showPermissionDialog(activity);
        // The negative button reports 0 to the game instead of opening anything.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> replies = Game.replies("OnGetPermissionsResult");
        assertEquals(List.of("0"), replies.subList(before, replies.size()));
    }

    @Test
    public void notificationSettingsResultReachesTheGame() {
        MStoryActivity activity = Game.start();
        Intent intent = activity.getComponent().getNotificationIntent(activity);
        // The intent carries the package as an extra, which the per-app notification screen needs.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals("com.elteno.base", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // Started with the request code the component watches for, the screen's result code 7 is
        // passed to the game as the string 7.
        activity.startActivityForResult(intent, 1354534);
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 7, null);
        assertEquals(List.of("7"), Game.replies("OnNotificationBtnResult"));
    }

    @Test
    public void notificationEnabledFollowsTheManager() {
        MStoryActivity activity = Game.start();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // The component reads the manager's enabled flag on each call, so flipping the flag flips
        // the answer.
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(activity.getComponent().isNotificationEnabled());
        shadowOf(manager).setNotificationsEnabled(true);
        assertTrue(activity.getComponent().isNotificationEnabled());
    }

    @Test
    public void clipboardTextComesBack() {
        MStoryBaseComponent component = Game.start().getComponent();
        // Makes a round trip through the system clipboard; the text comes back exactly as it was
        // copied.
        component.copyTextToClipboard("room 7");
        assertEquals("room 7", component.getTextFromClipboard());
    }

    @Test
    public void agreementIsKept() {
        MStoryBaseComponent component = Game.start().getComponent();
        // The agreement flag is stored and read back both ways, so false really clears the earlier
        // true.
        component.SetHandleAgreement(true);
        assertTrue(component.hasAgreedAgreement());
        component.SetHandleAgreement(false);
        assertFalse(component.hasAgreedAgreement());
    }

    @Test
    public void installedAndRunningApps() {
        MStoryActivity activity = Game.start();
        // Each installed package gets its own uid, and the running service carries the first
        // package's uid, 10123.
        Game.install(activity, "com.example.running", 10123);
        Game.install(activity, "com.example.idle", 10124);
        var service = new ActivityManager.RunningServiceInfo();
        service.uid = 10123;
        shadowOf(activity.getSystemService(ActivityManager.class)).setServices(List.of(service));

        MStoryBaseComponent component = activity.getComponent();
        assertTrue(component.isAppInstalled("com.example.running"));
        // A package counts as running when a running service has its uid; the idle package is
        // installed but has no such service.
        assertTrue(component.IsCurrentAppRuning("com.example.running"));
        assertFalse(component.IsCurrentAppRuning("com.example.idle"));
        assertFalse(component.isAppInstalled("com.example.unknown"));
        // An unknown package is neither installed nor running, and asking about it throws nothing.
        assertFalse(component.IsCurrentAppRuning("com.example.unknown"));
    }

    @Test
    public void jumpOpensTheWebPageWithoutTheApps() {
        MStoryActivity activity = Game.start();
        String[] pages = {"https://weibo.com/", "https://www.taptap.com/", "https://tieba.baidu.com/"};
        // With none of the apps installed, platforms 1 to 3 each open a web page by ACTION_VIEW,
        // checked by prefix against the pages listed in the same order.
        for (int platform = 1; platform <= 3; platform++) {
            activity.getComponent().JumpByPlatform(platform);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertTrue(started.getDataString().startsWith(pages[platform - 1]));
        }
    }

    @Test
    public void jumpOpensTheInstalledApps() {
        MStoryActivity activity = Game.start();
        Game.install(activity, "com.sina.weibo", 10001);
        Game.install(activity, "com.taptap", 10002);
        Game.install(activity, "com.baidu.tieba", 10003);
        ShadowActivity shadow = shadowOf(activity);

        // Once the apps are installed, platform 1 starts a named profile activity, platform 2
        // opens a link in the app's own scheme, and platform 3 starts a named forum activity.
        activity.getComponent().JumpByPlatform(1);
        assertEquals("com.sina.weibo.page.ProfileInfoActivity",
                shadow.getNextStartedActivity().getComponent().getClassName());
        activity.getComponent().JumpByPlatform(2);
        assertTrue(shadow.getNextStartedActivity().getDataString().startsWith("taptap://"));
        activity.getComponent().JumpByPlatform(3);
        assertEquals("com.baidu.tieba.frs.FrsActivity",
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void joinQQGroupNeedsQQ() {
        MStoryActivity activity = Game.start();
        // Without QQ installed, the call returns false, shows the not-installed toast and starts
        // nothing.
        assertFalse(activity.getComponent().joinQQGroup("KEY"));
        assertEquals("应用未安装，请安装后重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Game.install(activity, "com.tencent.mobileqq", 10005);
        // With QQ installed, the key is appended to the app's group-join link, so the data ends
        // with it.
        assertTrue(activity.getComponent().joinQQGroup("KEY"));
        String data = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(data.startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        assertTrue(data.endsWith("KEY"));
    }

    @Test
    public void installOpensOnlyApks() {
        MStoryActivity activity = Game.start();
        File dir = activity.getExternalFilesDir(null);
        // A zip path starts nothing; neither file has to exist for this check.
        activity.getComponent().install(new File(dir, "x.zip").getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.getComponent().install(new File(dir, "game.apk").getPath());
        // An apk is offered to the installer as a content URI from the app's file provider, with
        // the package-archive MIME type, not as a file URI.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("content", started.getData().getScheme());
        assertEquals("com.elteno.base.fileprovider", started.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", started.getType());
    }

    @Test
    public void assetsAreLoaded() throws Exception {
        MStoryBaseComponent component = Game.start().getComponent();
        // The asset's bytes match the file in src/main/assets exactly, and a missing asset gives
        // null rather than an exception.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/cpid.t")),
                component.loadAssetInPackage("cpid.t"));
        assertNull(component.loadAssetInPackage("missing.t"));
    }

    @Test
    public void facebookReauthorizationStartsFacebookActivity() {
        MStoryActivity activity = Game.start();
        // Reauthorizing starts FacebookActivity for a result, with the request code the test
        // expects.
        activity.getComponent().reauthorizeFacebookDataAccess();
        var started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(64206, started.requestCode);
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
    }
}
