package com.solderio.common.ui.monitor;

import android.os.Environment;

import java.io.File;

public class ScreenCapNative {
    static {
        System.loadLibrary("screencapjni");
    }

    public static String startCaptureScreen() {
        String name = getUniqueFileName();
        if (name != null) {
            nativeCaptureScreen(name);
        }
        return name;
    }

    private static String getUniqueFileName() {
        File file = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File dir = Environment.getExternalStorageDirectory();
            String name = "ScreenCap.PNG";
            file = createUniqueFile(dir, name);
        }

        return (file == null) ? null : file.getAbsolutePath();
    }

    private static File createUniqueFile(File dir, String name) {
        File file = new File(dir, name);
        if (!file.exists()) {
            return file;
        }
        
        String pattern;
        int dotIndex = name.lastIndexOf('.');
        if (dotIndex != -1) {
            String leadingName = name.substring(0, dotIndex);
            String extName = name.substring(dotIndex);
            pattern = leadingName + "-%d" + extName;
        } else {
            pattern = name + "-%d.PNG";
        }

        int i = 2;
        while (i < Integer.MAX_VALUE) {
            file = new File(dir, String.format(pattern, i++));
            if (!file.exists()) {
                return file;
            }
        }
        return null;
    }

    private static native void nativeCaptureScreen(String fileName);
}
