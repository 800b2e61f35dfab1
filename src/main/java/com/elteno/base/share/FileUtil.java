/*
 * Turns a file into the URI that a share puts in its stream extra; the URI comes from the file
 * path alone.
 */
package com.elteno.base.share;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUtil {

    /**
     * A file:// URI, which serves every content type; from API 24 on it can be shared once
     * ShareComponentUtil.checkFileUriExposure() has run.
     */
    public static Uri getFileUri(Context context, String contentType, File file) {
        return Uri.fromFile(file);
    }
}
