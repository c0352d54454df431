package com.milero.sdk.helper;

import android.net.Uri;

import java.io.File;

public class FileUtil {
    /**
     * The last path segment of the url, e.g. "game.apk".
     */
    public static String getFileName(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }
}
