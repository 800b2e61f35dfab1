package com.umeng.socialize.media;

import android.content.Context;

/**
 * Replacement of the Umeng share SDK's image (the SDK is not served): the image bytes and a title.
 */
public class UMImage {

    private final byte[] data;
    private String title;

    public UMImage(Context context, byte[] data) {
        this.data = data;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public byte[] getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }
}
