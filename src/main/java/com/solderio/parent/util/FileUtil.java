package com.solderio.parent.util;

import android.os.Environment;

public class FileUtil {

    /**
     * The external storage root, without a trailing slash.
     */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
