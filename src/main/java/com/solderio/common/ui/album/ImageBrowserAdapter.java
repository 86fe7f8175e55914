/*
 * Pager adapter that turns each page into a PhotoView showing one map's "media_url", loaded from
 * the network by the image loader or decoded from a local path. With more than one photo, getCount
 * reports Integer.MAX_VALUE and every position is folded onto the list by modulo, which lets the
 * activity start in the middle of the range. Each page's view is also its key object:
 * instantiateItem creates it and destroyItem removes it.
 */
package com.solderio.common.ui.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solderio.common.util.BitmapUtil;
import com.solderio.common.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageBrowserAdapter extends PagerAdapter {

	private List<Map> mPhotos = new ArrayList<Map>();
	private Context context;
	private String mType;
	private ImageLoader imageLoader;
	private ImageBrowserActivity.ViewOnClickListener viewOnClickListener = null;

	public ImageBrowserAdapter(Context context, List<Map> photos, String mType, ImageLoader imageLoader, ImageBrowserActivity.ViewOnClickListener viewOnClickListener) {
		if (photos != null) {
			// A null list keeps the empty ArrayList, so getCount returns 0 instead of failing.
			this.mPhotos = photos;
		}
		this.context = context;
		this.mType = mType;
		this.imageLoader = imageLoader;
		this.viewOnClickListener = viewOnClickListener;
	}

	@Override
	public int getCount() {
		return mPhotos.size() > 1 ? Integer.MAX_VALUE : mPhotos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		PhotoView photoView = new PhotoView(context, null, 0, viewOnClickListener);
		if ("image_album".equals(mType)) {
			// Example: with 3 photos, virtual position 3001 reads mPhotos.get(1).
			Map dataMap = mPhotos.get(position % mPhotos.size());
			if(dataMap != null){
				// A missing "media_url" becomes an empty string, so toString is never called on
				// null.
				String mediaUrl = dataMap.get("media_url") == null ? "" : dataMap.get("media_url").toString();
				if(StringUtil.isUrl(mediaUrl)){
					imageLoader.displayImage(mediaUrl, photoView);
				}else{
					Bitmap bm;
					try {
						// Anything that is not a URL is treated as a file path; on IOException the
						// trace is printed and the page stays blank.
						bm = BitmapUtil.revitionImageSize(mediaUrl);
					    photoView.setImageBitmap(bm);  
					} catch (IOException e) {
						
						e.printStackTrace();
					}
				}
			}
		} else if ("image_photo".equals(mType)) {
			// The virtual position wraps onto the real list too, as getCount loops over more than
			// one photo.
			Map dataMap = mPhotos.get(position % mPhotos.size());
			if(dataMap != null){
				String mediaUrl = dataMap.get("media_url") == null ? "" : dataMap.get("media_url").toString();
				if(StringUtil.isUrl(mediaUrl)){
					imageLoader.displayImage(mediaUrl, photoView);
				}else{
					Bitmap bm;
					try {
						bm = BitmapUtil.revitionImageSize(mediaUrl);
					    photoView.setImageBitmap(bm);  
					} catch (IOException e) {
						
						e.printStackTrace();
					}
				}
			}			
		}
		photoView.setFocusable(true);
		photoView.setFocusableInTouchMode(true);
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return photoView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public void clearAll(){
		if(mPhotos != null){
			mPhotos.clear();
		}
	}
}
