/*
 * Wraps a named private SharedPreferences file holding one flag for whether the album is open,
 * reusing one editor made at construction.
 */
package com.solderio.parent.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

	public static final String OPEN_ALBUM = "com.solderio.parent.open.album";
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	public SharePreferenceUtil(Context mContext, String configName) {
		sp = mContext.getSharedPreferences(configName, Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	public boolean isOpenAlbum() {
		// Defaults to true until a value is written.
		return sp.getBoolean(OPEN_ALBUM, true);
	}
	
	public void setOpenAlbum(boolean isOpen) {
		editor.putBoolean(OPEN_ALBUM, isOpen);
		editor.commit();
	}
}
