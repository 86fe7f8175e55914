/*
 * Base list adapter for Monitor rows: count, item and id all read the shared dataList, while a
 * subclass supplies getView using the inflater made from the context, the type value and Holder's
 * title text and image.
 */
package com.solderio.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderio.common.model.Monitor;

import java.util.List;

/**
 * The monitor list's rows; the subclass draws them.
 */
public abstract class MonitorAbsAdapter extends BaseAdapter {
    protected Context context;
    protected List<Monitor> dataList;
    protected int type;
    protected LayoutInflater mInflater;

    public MonitorAbsAdapter(Context context, List<Monitor> dataList, int type) {
        this.context = context;
        this.dataList = dataList;
        this.type = type;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; getItem has no such guard.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Monitor getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so a row's id changes when the list is reordered.
        return position;
    }

    protected static class Holder {
        TextView titleTxt;
        ImageView image;
    }
}
