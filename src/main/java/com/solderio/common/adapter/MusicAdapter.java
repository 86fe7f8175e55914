/*
 * Backs a music list with one row per entry, showing title, singer and cover image, plus a
 * checkbox and a delete icon that appear only in edit mode. Selection is kept in selectList.
 * Checkbox clicks fill it, and so does getView: while selectAll is 1, binding a row adds its item,
 * and while it is 2, binding removes it. A select-all therefore covers only rows that actually get
 * bound. The delete icon removes nothing itself; it passes the item id to the MusicListView's
 * confrim. The removal methods edit dataList in place and then refresh the list.
 */
package com.solderio.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.model.Music;
import com.solderio.common.override.widget.MusicListView;
import com.solderio.common.tool.ImageTool;
import com.gm.baby.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater mInflater;
    /**
     * The constructor replaces this with the caller's list by reference, so removals made here
     * also change the caller's list.
     */
    protected List<Music> dataList = new ArrayList<Music>();
    protected List<Music> selectList = new ArrayList<Music>();
    /**
     * Position of the highlighted row. At -1 it matches no position, so no row is highlighted
     * until setSelectItem is called.
     */
    private int selectItem = -1;

    protected boolean isEdit = false;
    //0：默认，1：全选，2：全不选
    protected int selectAll = 0;
    protected MusicListView musicListView;

    /**
     * Edit mode starts off, selectAll starts at 0 and selectList starts empty, whatever
     * isSelectAll holds.
     */
    public MusicAdapter(Context context, List<Music> dataList, boolean isSelectAll, MusicListView musicListView) {
        this.context = context;
        this.dataList = dataList;
        mInflater = LayoutInflater.from(context);
        this.musicListView = musicListView;

    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    /**
     * Each edit session starts with nothing checked, because both the flag and selectList are
     * reset before the rows are redrawn.
     */
    public void openEdit() {
        isEdit = true;
        selectAll = 0;
        selectList.clear();
        this.notifyDataSetChanged();
    }

    /**
     * selectList is left as it is, so getListData still returns the last session's choices until
     * openEdit or clearAll runs.
     */
    public void closeEdit() {
        isEdit = false;
        this.selectAll = 0;
        this.notifyDataSetChanged();
    }


    /**
     * Only the flag is set here. Items join selectList as getView binds their rows, so rows that
     * are never bound stay out until they scroll into view.
     */
    public void selectAll() {
        selectAll = 1;
        this.notifyDataSetChanged();
    }

    public void clearSelectAll() {
        selectAll = 2;
        selectList.clear();
        this.notifyDataSetChanged();
    }

    /**
     * No refresh happens here, so visible checkboxes keep their checked state until their rows are
     * bound again.
     */
    public void clearAll() {
        selectList.clear();
    }

    public List<Music> getListData() {
        // Returns the live selection list, so callers see later changes and can change it
        // themselves.
        return selectList;
    }

    /**
     * Walks dataList from the end, so removing index i never shifts an entry that has not been
     * visited yet. Items are matched by attachmentId, and selectList itself is kept. Example:
     * dataList [A, B, C] with selectList [B]: at i = 2 C has no match, at i = 1 B matches and is
     * removed, at i = 0 A stays, giving [A, C].
     */
    public void deleteAll() {
        for (int i = dataList.size() - 1; i >= 0; i--) {
            Music music = dataList.get(i);
            for (int j = selectList.size() - 1; j >= 0; j--) {
                Music m = selectList.get(j);
                if (music.attachmentId == m.attachmentId) {
                    dataList.remove(i);
                    break;
                }
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Matches by id and removes each match from both lists. A selected item with no counterpart in
     * dataList stays in selectList. Iterating selectList backwards keeps index i valid after
     * selectList.remove(i).
     */
    public void removeSelected() {
        for (int i = selectList.size() - 1; i >= 0; i--) {
            Music music = selectList.get(i);
            for (int j = dataList.size() - 1; j >= 0; j--) {
                Music m = dataList.get(j);
                if (m.id == music.id) {
                    dataList.remove(j);
                    selectList.remove(i);
                    break;
                }
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * ids is compared as one whole string against each item's id in decimal, so "7" removes every
     * entry whose id is 7.
     */
    public void removeSelected(String ids) {
        for (int i = dataList.size() - 1; i >= 0; i--) {
            Music music = dataList.get(i);
            if (TextUtils.equals(ids, String.valueOf(music.id))) {
                dataList.remove(i);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Music getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id, so ids follow the current order and are not tied
        // to particular items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Inflates only when nothing is recycled. The Holder stored in the tag saves repeated
        // findViewById calls on reuse, which is why every branch below must set each widget's
        // state explicitly.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_music_collect_list, parent, false);
            holder = new Holder();
            holder.leftBar = (TextView) convertView.findViewById(R.id.left_bar);
            holder.titleTxt = (TextView) convertView.findViewById(R.id.title);
            holder.singerTxt = (TextView) convertView.findViewById(R.id.singger);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.delImage = (ImageView) convertView.findViewById(R.id.icon_del);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final Music music = getItem(position);

        if (position == selectItem) {
            holder.leftBar.setVisibility(View.VISIBLE);
            convertView.setBackgroundResource(R.drawable.gray_light);
        } else {
            holder.leftBar.setVisibility(View.GONE);
            convertView.setBackgroundResource(R.drawable.list_item);
        }

        // Select-all and clear-all are applied row by row while each row is bound; otherwise the
        // row shows its own selection.
        if (selectAll != 0) {
            if (selectAll == 1) {
                holder.checkbox.setChecked(true);
                // The contains check stops the same item from being added again each time its row
                // is re-bound while select-all is active.
                if (!selectList.contains(music)) selectList.add(music);
            } else if (selectAll == 2) {
                holder.checkbox.setChecked(false);
                selectList.remove(music);
            }
        } else {
            holder.checkbox.setChecked(selectList.contains(music));
        }

        holder.checkbox.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        holder.delImage.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        final CheckBox checkBox = holder.checkbox;
        // A new listener is attached on every bind and replaces the old one, so a recycled
        // checkbox always acts on the music item currently bound to it.
        holder.checkbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                selectAll = 0;//不表示全选和清空操作
                // By the time onClick runs, the CheckBox has already toggled itself, so isChecked
                // gives the new state.
                boolean isChecked = checkBox.isChecked();
                if (isChecked) {
                    selectList.add(music);
                } else {
                    selectList.remove(music);
                }
            }
        });

        // When picId is empty, no load is started, and the ImageView keeps whatever it last
        // displayed.
        if (!TextUtils.isEmpty(music.picId)) {
            String url = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + music.picId;
            ImageLoader.getInstance().displayImage(url, holder.image, ImageTool.getOptionMusic());
        }

        holder.delImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The delete icon only hands the id, as a string, to the list view's confrim;
                // dataList is not changed here.
                musicListView.confrim(String.valueOf(music.id));
            }
        });

        // A null or empty title or singer is shown as an empty string.
        holder.titleTxt.setText(TextUtils.isEmpty(music.title) ? "" : music.title);
        holder.singerTxt.setText(TextUtils.isEmpty(music.singer) ? "" : music.singer);
        return convertView;
    }


    /**
     * Caches one row's child views, stored as the row view's tag.
     */
    protected static class Holder {
        TextView titleTxt;
        TextView singerTxt;
        TextView leftBar;
        ImageView image;
        ImageView delImage;
        CheckBox checkbox;
    }
}
