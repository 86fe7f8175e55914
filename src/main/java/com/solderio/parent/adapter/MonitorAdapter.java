/*
 * Shows a list of monitors, one row per item, setting only each row's title text. The row view and
 * its holder are reused when convertView is supplied.
 */
package com.solderio.parent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderio.common.model.Monitor;
import com.solderio.parent.R;

import java.util.List;

public class MonitorAdapter extends MonitorAbsAdapter {
    public MonitorAdapter(Context context, List<Monitor> dataList, int type) {
        super(context, dataList, type);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Finds the title and image views only when a row is first inflated and keeps them in the
        // tag. A recycled row gets its holder back from that tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_monitor_list, parent, false);
            holder = new Holder();
            holder.titleTxt = (TextView) convertView.findViewById(R.id.title);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Monitor monitor=getItem(position);
        holder.titleTxt.setText(monitor.title);
        return convertView;
    }
}
