package com.solderio.common.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import java.util.HashMap;

public class ThumbnailUtil extends ThumbnailUtils {

	/**
	 * Creates a video thumbnail for a video. May return null if the video is corrupt or the format is not supported.
	 * 
	 * @param filePath
	 *            the path of video file
	 * @param width
	 *            the desired width of the thumbnail
	 * @param height
	 *            the desired height of the thumbnail
	 * @return Bitmap
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static Bitmap createVideoThumbnail(String filePath, int width, int height) {
		// Stays null when the source cannot be read, so callers must handle a null result.
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		// MICRO_KIND, so the frame is cut to the desired width and height below
		int kind = MediaStore.Video.Thumbnails.MICRO_KIND;
		try {
			// From API 14 the overload that takes a header map is used, here with an empty map.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				retriever.setDataSource(filePath, new HashMap<String, String>());
			} else {
				retriever.setDataSource(filePath);
			}
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) {
			// Assume this is a corrupt video file
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
		} finally {
			try {
				// Runs in finally so the retriever is released even after a read failure. A
				// failing release is ignored so an already decoded frame is still returned.
				retriever.release();
			} catch (Exception ex) {
				// Ignore failures while cleaning up.
			}
		}

		if (kind == MediaStore.Video.Thumbnails.MICRO_KIND && bitmap != null) {
			bitmap = extractThumbnail(bitmap, width, height,
					OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	/**
	 * Get a video thumbnail.
	 * 
	 * @param videoPath
	 *            The video path
	 * @param width
	 *            The width of the thumbnail
	 * @param height
	 *            The height of the thumbnail thumbnail
	 * @param kind
	 *            Could be MINI_KIND or MICRO_KIND
	 * @return A Bitmap instance. It could be null if the video is corrupt
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		// May be null for an unreadable video.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		// OPTIONS_RECYCLE_INPUT recycles the intermediate bitmap, so only the returned bitmap may
		// be used.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

}
