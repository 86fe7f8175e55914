/*
 * Builds tag and image views for Android screens. createTag inflates a tag row from a Tags model
 * and wires its seek bar so that, when the user lets go, the thumb snaps to one of three stops,
 * the three stop labels are recoloured, and each TagInfo whose tagType matches the stop is shown
 * as a toast. createImageLayout empties a LinearLayout and refills it with one ImageView for each
 * entry parsed from the map's "opus" JSON, loading each picture through the given ImageLoader.
 * Both methods change views, so they belong on the UI thread.
 */
package com.solderio.common.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solderio.common.model.Tags;
import com.solderio.common.util.GsonUtil;
import com.gm.baby.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ViewHelper {

    /**
     * Returns the inflated row for the caller to attach. The Tags object is stored as the view's
     * tag and the id is set, so the row and its model can be found again later.
     */
    public static View createTag(LinearLayout group, final Context context, final Tags tags, int id) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root means the layout_* attributes on the widget's root are not
        // applied until the row is added to a parent.
        final LinearLayout v = (LinearLayout) inflater.inflate(R.layout.widget_tag, null);
        TextView name = (TextView) v.findViewById(R.id.tag_name);
        name.setText(tags.name);
        v.setTag(tags);
        v.setId(id);
        SeekBar mSeekbar = (SeekBar) v.findViewById(R.id.seekbar);

        final TextView indexTxt1 = (TextView) v.findViewById(R.id.index_0);
        final TextView indexTxt2 = (TextView) v.findViewById(R.id.index_1);
        final TextView indexTxt3 = (TextView) v.findViewById(R.id.index_2);
        // The first label is lit from the start, matching the colouring used for the lowest stop.
        indexTxt1.setTextColor(context.getResources().getColor(R.color.b_orage_seek));

        mSeekbar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Snaps the released position to the nearest of three stops. For example,
                        // 40 falls in 33..66, so it becomes 50 and the first two labels turn
                        // orange. 20 becomes 0 and 80 becomes 100.
                        int seekProgress = seekBar.getProgress();

                        if (seekProgress < 33) {
                            seekBar.setProgress(0);
                            indexTxt1.setTextColor(context.getResources().getColor(R.color.b_orage_seek));
                            indexTxt2.setTextColor(context.getResources().getColor(R.color.b_gray_seek));
                            indexTxt3.setTextColor(context.getResources().getColor(R.color.b_gray_seek));
                        } else if (seekProgress >= 33 && seekProgress < 67) {
                            seekBar.setProgress(50);
                            indexTxt1.setTextColor(context.getResources().getColor(R.color.b_orage_seek));
                            indexTxt2.setTextColor(context.getResources().getColor(R.color.b_orage_seek));
                            indexTxt3.setTextColor(context.getResources().getColor(R.color.b_gray_seek));
                        } else if (seekProgress >= 67) {
                            seekBar.setProgress(100);
                            indexTxt1.setTextColor(context.getResources().getColor(R.color.b_orage_seek));
                            indexTxt2.setTextColor(context.getResources().getColor(R.color.b_orage_seek));
                            indexTxt3.setTextColor(context.getResources().getColor(R.color.b_orage_seek));
                        }

                        // Progress is read again after snapping, so it is exactly 0, 50 or 100.
                        // Those stops select tagType -1, 0 and 1. Every matching tag gets its own
                        // toast, so several matches queue several toasts.
                        int progress = seekBar.getProgress();
                        for (Tags.TagInfo tag : tags.tagInfos) {
                            if (progress == 0) {
                                if (tag.tagType == -1) {
                                    show(tag.tagValue);
                                }
                            } else if (progress == 50) {
                                if (tag.tagType == 0) {
                                    show(tag.tagValue);
                                }
                            } else if (progress == 100) {
                                if (tag.tagType == 1) {
                                    show(tag.tagValue);
                                }
                            }
                        }

                        // Asks each label to redraw with its new colour.
                        indexTxt1.postInvalidate();
                        indexTxt2.postInvalidate();
                        indexTxt3.postInvalidate();
                    }

                    // Only the release of the thumb is acted on. Dragging changes neither the
                    // labels nor the toasts.
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    // Uses the context captured from createTag, so the toast appears against the
                    // screen that built the row.
                    private void show(String msg) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                });

        return v;
    }

    /**
     * Clearing first means repeated calls replace the images instead of stacking them.
     */
    public static void createImageLayout(LinearLayout imageLayout,ImageLoader imageLoader, Context context, Map map) {
        imageLayout.removeAllViews();
        // A missing "opus" key becomes an empty string, so nothing is parsed and the layout stays
        // empty.
        String sourceId = map.get("opus") == null ? "" : map.get("opus").toString();
        if (!TextUtils.isEmpty(sourceId)) {
            // The "opus" value is JSON text holding a list of maps. A null parse result leaves the
            // layout empty.
            List<Map> sourceList = GsonUtil.json2Obj(sourceId, List.class);
            if (sourceList != null) {
                for (int i = 0; i < sourceList.size(); i++) {
                    // The map parameter is reused to hold each list entry. The outer map is not
                    // read again after this point.
                    map = sourceList.get(i);
                    String imageStr = map.get("first_image") == null ? "" : map.get("first_image").toString();
                    if (!TextUtils.isEmpty(imageStr)) {
                        // "first_image" is itself JSON text, so it is parsed a second time to
                        // reach "media_url".
                        Map imgMap = GsonUtil.json2Obj(imageStr, Map.class);
                        if (imgMap != null) {
                            String msg = "";
                            if (map.get("title") != null) {
                                msg = map.get("title").toString();
                            }

                            // The view is added even when no URL is found, so an entry whose image
                            // map lacks "media_url" still takes a blank slot in the layout.
                            ImageView iv = new ImageView(context);
                            String url = imgMap.get("media_url") == null ? "" : imgMap.get("media_url").toString();
                            if (!TextUtils.isEmpty(url)) {
                                imageLoader.displayImage(url, iv);
                            }
                            imageLayout.addView(iv);
                        }
                    }
                }
            }
        }
    }
}
