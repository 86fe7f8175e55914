/*
 * Shows a list of star-rating notices, each with a title built from its activity type and creation
 * time, its creator and a formatted creation date. Unread notices get a colored icon and a more
 * indicator. Rows are recycled through a Holder stored as the view tag. Tapping a row switches it
 * to the read look at once and opens StarRatingDetailActivity with that notice.
 */
package com.solderio.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderio.common.model.Notice;
import com.solderio.common.ui.comment.StarRatingDetailActivity;
import com.solderio.common.util.DateUtil;
import com.solderio.common.util.StringUtil;
import com.gm.baby.lib.R;

import java.util.List;

public class StarRatingAdapter extends BaseAdapter {

    private Context context;
    private List<Notice> dataList;
    private LayoutInflater mInflater;

    public StarRatingAdapter(Context context, List<Notice> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Notice getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;

        // A new row is inflated and its child views are looked up only once; recycled rows reuse
        // the Holder from the tag, so every view state set below has to be set again on each bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_star_rating, parent, false);
            holder = new Holder();

            holder.headImage = (ImageView) convertView.findViewById(R.id.item_portrait);
            holder.titleTxt = (TextView) convertView.findViewById(R.id.item_title);
            holder.timeTxt = (TextView) convertView.findViewById(R.id.item_time);
            holder.publisherTxt = (TextView) convertView.findViewById(R.id.item_publisher);
            holder.moreImageView = (ImageView) convertView.findViewById(R.id.item_more);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.moreImageView.setVisibility(View.VISIBLE);
        final Notice notice = getItem(position);

        String title = StringUtil.getStarRatingTitle(notice.activityType, notice.gmtCreate);
        holder.titleTxt.setText(title);
        holder.publisherTxt.setText(notice.creator);
        holder.timeTxt.setText(DateUtil.getFormatDate(notice.gmtCreate));

        // isRead 0 means unread, with the indicator shown and the colored icon; any other value
        // shows the gray icon and hides the indicator.
        holder.moreImageView.setVisibility(notice.isRead == 0 ? View.VISIBLE : View.GONE);
        if (notice.isRead == 0) {
            holder.headImage.setImageResource(R.drawable.icon_star_rating);
        } else {
            holder.headImage.setImageResource(R.drawable.icon_star_rating_gray);
        }

        // The listener is replaced on each bind, so a recycled row opens the notice at its current
        // position, not the one it was first inflated for.
        final Holder starRatingHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the views change; notice.isRead is not updated here, so the next bind
                // redraws the row from isRead.
                starRatingHolder.moreImageView.setVisibility(View.GONE);
                starRatingHolder.headImage.setImageResource(R.drawable.icon_star_rating_gray);

                Intent intent = new Intent();
                intent.putExtra("ACTION_SEND_DATA_KEY", notice);
                intent.setClass(context, StarRatingDetailActivity.class);
                // Started with startActivity, so no result comes back to this list.
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Cached child views of one row, kept in that row's tag.
     */
    protected static class Holder {
        ImageView headImage, moreImageView;
        TextView titleTxt, timeTxt, publisherTxt;
    }

}
