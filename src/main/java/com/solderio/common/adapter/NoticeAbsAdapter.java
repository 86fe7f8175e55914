/*
 * Provides a shared base for notice list adapters: it keeps the context, inflater, image loader
 * and data list, and defines the row holder. It also lays out a notice's attachment images as a
 * grid of square thumbnails, three to a row. Subclasses supply the adapter methods and
 * addImageOnClick. addImage calls that hook for each thumbnail with its index and the full list of
 * image URLs, so a tap can open a viewer at that picture.
 */
package com.solderio.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.model.Notice;
import com.solderio.common.override.GmfTextView;
import com.solderio.common.tool.ImageTool;
import com.solderio.common.util.DensityUtil;
import com.gm.baby.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class NoticeAbsAdapter extends BaseAdapter {
    protected boolean isExpansion = false;
    protected Context context;
    protected LayoutInflater mInflater;
    protected List<Notice> dataList;
    protected ImageLoader imageLoader;

    public NoticeAbsAdapter(Context context, ImageLoader imageLoader, List<Notice> dataList) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.dataList = dataList;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * item_notice_list.xml
     */
    protected static class ViewHolder {
        public boolean hasMore = false;
        public boolean hasImage = false;
        public boolean hasMesure = false;
        public boolean isOpen = false;
        GmfTextView titleTxt;//正文
        TextView title1Txt;//正文
        TextView timeTxt;//时间
        TextView releaseTxt;//发布人
        TextView tipReleaseTxt;
        TextView lineTimeTxt;//时间线

        LinearLayout moreLayout;//更多
        LinearLayout imageLayout;//图片

        RelativeLayout bottomLayout;

        LinearLayout leftLayout;
        ImageView dorpDownImage;
        View view_0;
        View view_2;
        public int maxLines = 3;
    }

    /**
     * Empty by default; subclasses may override it.
     */
    protected void addEvent(ViewHolder viewHolder) {

    }

    protected void addImage(LinearLayout leftLayout, LinearLayout imageLayout, List<Integer> imageIds) {
        // Old thumbnails are cleared first, so binding again does not duplicate them. A null or
        // empty id list leaves the layout empty.
        imageLayout.removeAllViews();
        if (imageIds == null || imageIds.isEmpty()) {
            return;
        }

        final ImageLoader imageLoader = ImageLoader.getInstance();
        final int size = imageIds.size();
        LinearLayout.LayoutParams lp;

        LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in raw pixels: 20 on top and 10 on the right.
        lp1.setMargins(0, 20, 10, 0);
        imageLayout.setLayoutParams(lp1);

        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Each thumbnail side is the screen width minus 50dp, split five ways. For example, if
        // dip2px(50) returns 150 on a 1080-pixel-wide screen, x = (1080 - 150) / 5 = 186.
        int x = (width - DensityUtil.dip2px(50)) / 5;

        // Builds one map per image under the key "media_url", in the same order as imageIds, so
        // the index given to each click handler points at its own URL in this list.
        ArrayList<HashMap> dataList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            Integer imageId = imageIds.get(i);
            String url = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + imageId;
            HashMap dataMap = new HashMap();
            dataMap.put("media_url", url);
            dataList.add(dataMap);
        }

        LinearLayout ll = null;
        for (int i = 0; i < size; i++) {
            // a new row every three images
            if ((i + 1) % 3 == 1) {
                // The row test holds for i = 0, 3, 6 and so on, so seven images give rows of 3, 3
                // and 1.
                ll = new LinearLayout(context);
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setLayoutParams(lp3);
                imageLayout.addView(ll, lp0);
            }

            final Integer imageId = imageIds.get(i);
            ImageView image = new ImageView(context);
            // The placeholder stays visible until the loader replaces it with the downloaded
            // image.
            image.setImageResource(R.drawable.icon_no_pic);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(new ViewGroup.LayoutParams(x, x));
            final String url = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + imageId;
            imageLoader.displayImage(url, image, ImageTool.getOptionsLoading());
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.width = x;
            lp.height = x;
            // A 10-pixel gap to the right and below separates thumbnails within and between rows.
            lp.setMargins(0, 0, 10, 10);
            addImageOnClick(i, image, url, dataList);
            if (ll != null) {
                ll.addView(image, lp);
            }
        }
    }

    /**
     * Called once per thumbnail before it is added, with its index, its URL and the whole URL
     * list.
     */
    protected abstract void addImageOnClick(int i, ImageView image, String url, ArrayList<HashMap> dataList);
}
