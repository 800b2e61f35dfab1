package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Small working replacement of the Umeng share SDK's ShareAction (the SDK is not served). share()
 * hands the text, or the image bytes (extra "image_data") with their title, to the platform's app
 * with an ACTION_SEND intent, and tells the listener onStart, then onResult, or onError when no
 * activity of that app takes it.
 */
public class ShareAction {

    public static final String EXTRA_IMAGE_DATA = "image_data";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String text;
    private UMImage image;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(platform.getPackageName());
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(EXTRA_IMAGE_DATA, image.getData());
            intent.putExtra(Intent.EXTRA_TITLE, image.getTitle());
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        listener.onStart(platform);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            listener.onError(platform, new ActivityNotFoundException("No activity of "
                    + platform.getPackageName() + " takes " + intent));
            return;
        }
        activity.startActivity(intent);
        // Here onResult fires as soon as the intent starts, not when the share ends as in the
        // Umeng SDK, and onCancel is never called.
        listener.onResult(platform);
    }
}
