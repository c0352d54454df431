package com.milero.sdk.helper;

import com.milero.sdk.YPApp;

import java.io.File;

public class StoragePaths {
    /**
     * files/download of the app; the FileProvider paths xml covers it.
     */
    public static File getDownloadDir() {
        File dir = new File(YPApp.getInstance().getFilesDir(), "download");
        dir.mkdirs();
        return dir;
    }
}
