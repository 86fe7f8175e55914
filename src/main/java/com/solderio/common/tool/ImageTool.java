/*
 * Builds universal-image-loader display options for different kinds of images. Each option set
 * uses one drawable while loading, for an empty URI and on failure, caches in memory and on disk,
 * and decodes as RGB_565. optionsHead is a single shared instance built when the class loads,
 * while each getOptions method builds a new object on every call.
 */
package com.solderio.common.tool;

import android.graphics.Bitmap;

import com.gm.baby.lib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageTool {
	
	private static int durationMillis=200;
	
	/**
	 * Avatar options. Unlike the getters, this sets no scale type, so the loader's default scaling
	 * applies.
	 */
	public static DisplayImageOptions optionsHead = new DisplayImageOptions.Builder()
	     .showStubImage(R.drawable.icon_head_portrait)
	     .showImageForEmptyUri(R.drawable.icon_head_portrait)
	     .showImageOnFail(R.drawable.icon_head_portrait)
	     .cacheInMemory()
	     .bitmapConfig(Bitmap.Config.RGB_565)
	     .cacheOnDisc()
	     .build();
	
	/**
	 * EXACTLY_STRETCHED scales the decoded bitmap to the target view size and stretches it if
	 * needed. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888 and drops alpha.
	 */
	public static  DisplayImageOptions getOptionsLoading( ){
		
		DisplayImageOptions optionsLoading = new DisplayImageOptions.Builder()
	     .showStubImage(R.drawable.icon_no_pic)
	     .showImageForEmptyUri(R.drawable.icon_no_pic)
	     .showImageOnFail(R.drawable.icon_no_pic)
	     .imageScaleType (ImageScaleType . EXACTLY_STRETCHED)
	     .cacheInMemory()
	     .bitmapConfig(Bitmap.Config.RGB_565)
	     .cacheOnDisc()
	     .build();
		
		return optionsLoading;
	}
	
	/**
	 * Builds the same settings as getOptionsLoading; the two return separate but equal option
	 * objects.
	 */
	public static  DisplayImageOptions getOptionsBanner( ){
		
		DisplayImageOptions optionsLoading = new DisplayImageOptions.Builder()
	     .showStubImage(R.drawable.icon_no_pic)
	     .showImageForEmptyUri(R.drawable.icon_no_pic)
	     .showImageOnFail(R.drawable.icon_no_pic)
	     .imageScaleType (ImageScaleType . EXACTLY_STRETCHED)
	     .cacheInMemory()
	     .bitmapConfig(Bitmap.Config.RGB_565)
	     .cacheOnDisc()
	     .build();
		
		return optionsLoading;
	}


	/**
	 * 相册使用的图片显示选项
	 */
	public static  DisplayImageOptions getOptionsAlbum( ){
		
		// Album images use the plain background drawable as placeholder, as getOptionsCommon does.
		DisplayImageOptions optionsAlbum = new DisplayImageOptions.Builder()
	     .showStubImage(R.drawable.pub_bg)
	     .showImageForEmptyUri(R.drawable.pub_bg)
	     .showImageOnFail(R.drawable.pub_bg)
	     .imageScaleType (ImageScaleType . EXACTLY_STRETCHED)
	     .cacheInMemory()
	     .bitmapConfig(Bitmap.Config.RGB_565)
	     .cacheOnDisc()
	     .build();
		
		return optionsAlbum;
	}

	/**
	 * 其它地方使用的图片显示选项
	 */
	public static  DisplayImageOptions getOptionsCommon( ){
		
		DisplayImageOptions optionsCommon = new DisplayImageOptions.Builder()
	     .showStubImage(R.drawable.pub_bg)
	     .showImageForEmptyUri(R.drawable.pub_bg)
	     .showImageOnFail(R.drawable.pub_bg)
	     .imageScaleType (ImageScaleType . EXACTLY_STRETCHED)
	     .cacheInMemory()
	     .bitmapConfig(Bitmap.Config.RGB_565)
	     .cacheOnDisc()
	     .build();
		
		return optionsCommon;
	}
    /**
     * 音频使用的图片显示选项
     */
    public static  DisplayImageOptions getOptionMusic( ){

        // Music art falls back to the song icon in all three placeholder slots.
        DisplayImageOptions optionsMusic = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_song)
                .showImageForEmptyUri(R.drawable.icon_song)
                .showImageOnFail(R.drawable.icon_song)
                .imageScaleType (ImageScaleType . EXACTLY_STRETCHED)
                .cacheInMemory()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisc()
                .build();

        return optionsMusic;
    }
}
