/*
 * Maps the game's platform numbers to Umeng share targets and to the package each target needs. It
 * then shares text or image bytes through a Umeng ShareAction, and results come back to the given
 * UMShareListener.
 */
package com.elteno.base.umengShare;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Shares through the Umeng share SDK. Platform numbers are the game's, as in
 * LaunchSystemShareImage: 1 WeChat friend, 2 WeChat timeline, 3 QQ friend, 4 QZone, 5 Weibo.
 */
public class UmengShareUtils {

    /**
     * Null for a platform number that is not listed.
     */
    public static SHARE_MEDIA getShareMedia(int platformType) {
        // The numbers here must match those in getPackageName below, so adding a platform means
        // adding it to both switches.
        switch (platformType) {
            case 1:
                return SHARE_MEDIA.WEIXIN;
            case 2:
                return SHARE_MEDIA.WEIXIN_CIRCLE;
            case 3:
                return SHARE_MEDIA.QQ;
            case 4:
                return SHARE_MEDIA.QZONE;
            case 5:
                return SHARE_MEDIA.SINA;
            default:
                return null;
        }
    }

    /**
     * The package of the app that the platform needs; null for a platform number that is not listed.
     */
    public static String getPackageName(int platformType) {
        switch (platformType) {
            case 1:
            // The WeChat friend and timeline platforms use one app, so both numbers give the same
            // package.
            case 2:
                return "com.tencent.mm";
            case 3:
                return "com.tencent.mobileqq";
            case 4:
                return "com.qzone";
            case 5:
                return "com.sina.weibo";
            default:
                return null;
        }
    }

    public static void shareText(Activity activity, UMShareListener listener, String text, SHARE_MEDIA platform) {
        // The share starts at once; its success, failure or cancel is reported only through
        // listener.
        new ShareAction(activity).setPlatform(platform).setCallback(listener).withText(text).share();
    }

    public static void shareImageWithByte(Activity activity, UMShareListener listener, byte[] data, String title,
                                          SHARE_MEDIA platform) {
        // The image is built from raw bytes, so the caller passes encoded image data rather than a
        // file; the title is set on the image itself.
        UMImage image = new UMImage(activity, data);
        image.setTitle(title);
        new ShareAction(activity).setPlatform(platform).setCallback(listener).withMedia(image).share();
    }
}
