package com.solderio.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decoding images scaled down, and writing them back as JPEG files.
 */
public class BitmapUtil {

    /** The longest side of a picture decoded for showing or uploading. */
    private static final int MAX_SIDE = 1280;

    /**
     * Re-encodes an image file as a JPEG of the given quality, at most MAX_SIDE wide or high.
     */
    public static void convert(String srcPath, File target, int quality) throws IOException {
        Bitmap bitmap = revitionImageSize(srcPath);
        if (bitmap == null) {
            throw new IOException("not an image: " + srcPath);
        }
        write(bitmap, target, quality);
        bitmap.recycle();
    }

    /**
     * A thumbnail of at most maxPixels pixels (16384 is 128x128); null when the file is no image.
     */
    public static Bitmap readSmallBitmapByPath(Context context, String path, int maxPixels) {
        BitmapFactory.Options options = bounds(path);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
            sample *= 2;
        }
        return decode(path, sample);
    }

    public static void compressBmpToFile(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return;
        }
        try {
            write(bitmap, file, 80);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveBmpToFile(String srcPath, File file) throws IOException {
        convert(srcPath, file, 80);
    }

    /**
     * The image scaled down by powers of two until neither side exceeds MAX_SIDE.
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = bounds(path);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        return decode(path, sample);
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    private static Bitmap decode(String path, int sample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static void write(Bitmap bitmap, File file, int quality) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
    }
}
