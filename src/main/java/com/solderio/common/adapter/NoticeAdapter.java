/*
 * Shows notices as a timeline. A row shows its date label only when that label differs from the
 * previous row's, colours follow whether the label is "今", and attachment thumbnails come from the
 * base class grid. Every getView inflates a fresh row and ViewHolder, so per-row state lives only
 * in that new view's holder. A pre-draw listener on the content text measures it on the first draw
 * and caps it at three lines. When the text is longer, it shows a more control that toggles
 * between collapsed and full text, along with the bottom area and the images. Tapping a thumbnail
 * opens ImageBrowserActivity at that image.
 */
package com.solderio.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solderio.common.model.Notice;
import com.solderio.common.override.GmfTextView;
import com.solderio.common.ui.album.ImageBrowserActivity;
import com.solderio.common.util.Logger;
import com.solderio.common.util.StringUtil;
import com.gm.baby.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoticeAdapter extends NoticeAbsAdapter {

    public NoticeAdapter(Context context, ImageLoader imageLoader, List<Notice> dataList) {
        super(context, imageLoader, dataList);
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Notice notice = getItem(position);
        // convertView is ignored and the row is inflated without a parent each time. Holder flags
        // such as isOpen therefore start fresh on every bind, and a notice that was expanded comes
        // back collapsed after it scrolls away and back.
        final View view = mInflater.inflate(R.layout.item_notice_list, null);
        final ViewHolder viewHolder = new ViewHolder();

        viewHolder.leftLayout = (LinearLayout) view.findViewById(R.id.left_layout);

        viewHolder.titleTxt = (GmfTextView) view.findViewById(R.id.title);
        viewHolder.title1Txt = (TextView) view.findViewById(R.id.title1);
        viewHolder.timeTxt = (TextView) view.findViewById(R.id.time);
        viewHolder.releaseTxt = (TextView) view.findViewById(R.id.release);
        viewHolder.tipReleaseTxt = (TextView) view.findViewById(R.id.tip_release);
        viewHolder.view_0 = view.findViewById(R.id.view_0);
        viewHolder.view_2 = view.findViewById(R.id.view_2);
        viewHolder.lineTimeTxt = (TextView) view.findViewById(R.id.line_time);
        viewHolder.imageLayout = (LinearLayout) view.findViewById(R.id.image_layout);

        viewHolder.moreLayout = (LinearLayout) view.findViewById(R.id.more);
        viewHolder.dorpDownImage = (ImageView) view.findViewById(R.id.dorp_down);
        viewHolder.bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
        view.setTag(viewHolder);

        // Rows are grouped by this formatted label: when row 2 has the same label as row 1, row 2
        // hides its label and shows view_2 instead.
        String lineTime = StringUtil.getDate(notice.gmtCreate, StringUtil.SERVER_TIME);
        // The first row always shows its label and makes view_0 invisible, while every later row
        // shows view_0.
        if (position == 0) {
            viewHolder.lineTimeTxt.setVisibility(View.VISIBLE);
            viewHolder.view_2.setVisibility(View.GONE);
            viewHolder.view_0.setVisibility(View.INVISIBLE);
        } else {
            final Notice lastNotice = getItem(position - 1);
            String lastLineTime = StringUtil.getDate(lastNotice.gmtCreate, StringUtil.SERVER_TIME);
            if (TextUtils.equals(lineTime, lastLineTime)) {
                viewHolder.lineTimeTxt.setVisibility(View.GONE);
                viewHolder.view_2.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lineTimeTxt.setVisibility(View.VISIBLE);
                viewHolder.view_2.setVisibility(View.GONE);
            }
            viewHolder.view_0.setVisibility(View.VISIBLE);

        }

        // Thumbnails are built only when the notice has attachment ids; otherwise the image area
        // is hidden.
        if (notice.attachmentIds != null && notice.attachmentIds.size() > 0) {
            viewHolder.imageLayout.setVisibility(View.VISIBLE);
            addImage(viewHolder.leftLayout, viewHolder.imageLayout, notice.attachmentIds);
        } else {
            viewHolder.imageLayout.setVisibility(View.GONE);
        }
        viewHolder.lineTimeTxt.setText(lineTime);
        viewHolder.timeTxt.setText(StringUtil.getDate(notice.gmtCreate));
        viewHolder.releaseTxt.setText(notice.creator);

        String content = notice.content;
        viewHolder.titleTxt.setText(content);
        viewHolder.title1Txt.setText(content);
        // The more control starts hidden; the pre-draw listener decides whether to show it once
        // the text has been measured.
        viewHolder.moreLayout.setVisibility(View.GONE);
        // The "今" label gets 18.5 text, the orange circle and the black colours. "昨" and "前" also
        // get 18.5 but grey colours and the grey circle. Every other label gets 16 with grey.
        if (TextUtils.equals("今", lineTime)) {
            setTextColor(viewHolder, true);
            viewHolder.lineTimeTxt.setTextSize(18.5f);
            viewHolder.lineTimeTxt.setBackgroundResource(R.drawable.circle_orage_notice);
        } else {
            if (TextUtils.equals("昨", lineTime)) {
                viewHolder.lineTimeTxt.setTextSize(18.5f);
            } else if (TextUtils.equals("前", lineTime)) {
                viewHolder.lineTimeTxt.setTextSize(18.5f);
            } else {
                viewHolder.lineTimeTxt.setTextSize(16f);
            }
            setTextColor(viewHolder, false);
            viewHolder.lineTimeTxt.setBackgroundResource(R.drawable.circle_gray_notice);
        }
        addViewTreeObserver(view, viewHolder, notice);

        return view;
    }

    /**
     * Sets the same colour on the time, publisher, publisher tip and content texts: b_black when
     * the flag is true, b_gray otherwise.
     */
    private void setTextColor(ViewHolder viewHolder, boolean isToday) {
        if (isToday) {
            viewHolder.timeTxt.setTextColor(context.getResources().getColor(R.color.b_black));
            viewHolder.releaseTxt.setTextColor(context.getResources().getColor(R.color.b_black));
            viewHolder.tipReleaseTxt.setTextColor(context.getResources().getColor(R.color.b_black));
            viewHolder.titleTxt.setTextColor(context.getResources().getColor(R.color.b_black));
        } else {
            viewHolder.timeTxt.setTextColor(context.getResources().getColor(R.color.b_gray));
            viewHolder.releaseTxt.setTextColor(context.getResources().getColor(R.color.b_gray));
            viewHolder.tipReleaseTxt.setTextColor(context.getResources().getColor(R.color.b_gray));
            viewHolder.titleTxt.setTextColor(context.getResources().getColor(R.color.b_gray));
        }
    }

    @Override
    protected void addImageOnClick(final int index, ImageView image, String url, final ArrayList<HashMap> dataList) {
        // The extras carry the full URL map list and the tapped index, so the browser receives
        // every image of the notice along with the one that was tapped.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.putExtra("ACTION_SEND_DATA_KEY", dataList);
                intent.putExtra("position", index);
                intent.putExtra("title", "图片");
                intent.setClass(context, ImageBrowserActivity.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     * One listener is registered per bind. Since each bind inflates a new view, each row view gets
     * its own listener, which stays registered.
     */
    private void addViewTreeObserver(View convertView, ViewHolder holder, Notice notice) {
        ViewTreeObserver viewTreeObserver = holder.titleTxt.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new NoticeOnPreDrawListener(holder, notice));
    }

    /**
     * Holds one row's holder and notice, and runs the collapse logic before each draw of that row.
     */
    class NoticeOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        Logger log = Logger.getInstance();
        final String TAG = "[NoticeAdapter]";
        Notice notice;

        /**
         * Number of lines shown while a notice is collapsed.
         */
        int MAX = 3;
        ViewHolder holder;

        public NoticeOnPreDrawListener(ViewHolder holder, Notice notice) {
            this.holder = holder;
            this.notice = notice;
        }

        /**
         * The first draw measures the text and sets up the row; every later draw calls handleView
         * to reapply visibility from isOpen. Returning true lets each draw go ahead.
         */
        @Override
        public boolean onPreDraw() {
            if (!holder.hasMesure) {
                initView();
                holder.hasMesure = true;
            } else {
                handleView();
            }
            return true;
        }

        void initView() {
            //能够显示的最大行数
            int maxLines = holder.titleTxt.getLineCount();
            // The line count is read before setMaxLines(MAX), so it reflects the full text.
            // showMaxLine is only ever raised here. Example: a five-line notice raises showMaxLine
            // to 5 (if it was lower) and is then capped at 3, so 5 > 3 shows the more control.
            holder.titleTxt.setBaseShowLine(MAX);
            if (holder.titleTxt.getShowMaxLine() < maxLines) {
                holder.titleTxt.setShowMaxLine(maxLines);
            }
            holder.titleTxt.setMaxLines(MAX);
            log.debug(TAG, "getLineCount: " + holder.titleTxt.getLineCount() + " getShowMaxLine: " + holder.titleTxt.getShowMaxLine());

            // hasMore makes this setup run once per holder. A long notice starts collapsed, with
            // its bottom area and images hidden until it is expanded.
            if (!holder.hasMore) {
                if (holder.titleTxt.getShowMaxLine() > MAX) {
                    holder.moreLayout.setVisibility(View.VISIBLE);
                    holder.bottomLayout.setVisibility(View.GONE);
                    holder.imageLayout.setVisibility(View.GONE);
                    addClickEvent();
                } else {
                    holder.moreLayout.setVisibility(View.GONE);
                    holder.bottomLayout.setVisibility(View.VISIBLE);
                }
                holder.hasMore = true;
            }
        }

        /**
         * Runs before every draw after the first. A long notice shows its bottom area only while
         * expanded; a short one always shows it and hides more.
         */
        void handleView() {
            if (holder.titleTxt.getShowMaxLine() > MAX) {
                holder.moreLayout.setVisibility(View.VISIBLE);
                if (holder.isOpen) {
                    holder.bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.bottomLayout.setVisibility(View.GONE);
                }
            } else {
                holder.moreLayout.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Each tap toggles isOpen. Expanding raises the line limit to the stored showMaxLine,
         * shows the bottom area, and shows the image area only if the grid has children.
         * Collapsing returns to three lines and hides both areas.
         */
        void addClickEvent() {
            holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Matrix m = new Matrix();
                    holder.hasMore = true;

                    // lineCount is read only for the debug log; the expanded limit comes from
                    // showMaxLine.
                    int lineCount = holder.titleTxt.getLineCount();
                    int maxLines = holder.titleTxt.getShowMaxLine();
                    Logger.getInstance().debug(TAG, "lineCount: " + lineCount + " maxLines: " + maxLines);
                    if (!holder.isOpen) {
                        holder.bottomLayout.setVisibility(View.VISIBLE);
                        int childCount = holder.imageLayout.getChildCount();
                        if (childCount > 0)
                            holder.imageLayout.setVisibility(View.VISIBLE);
                        else
                            holder.imageLayout.setVisibility(View.GONE);

                        // The arrow is decoded again on each expand and turned upside down by
                        // drawing a copy rotated by -180 degrees. Collapsing simply restores the
                        // original resource.
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_dorp_down);
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        holder.isOpen = true;
                        holder.titleTxt.setMaxLines(maxLines);
                        m.setRotate(-180f);
                        Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
                        holder.dorpDownImage.setImageBitmap(b);
                    } else {
                        holder.imageLayout.setVisibility(View.GONE);
                        holder.isOpen = false;
                        holder.titleTxt.setMaxLines(MAX);
                        holder.bottomLayout.setVisibility(View.GONE);
                        holder.dorpDownImage.setImageResource(R.drawable.icon_dorp_down);
                    }
                    // Requests a redraw, which also runs onPreDraw, so handleView reapplies
                    // visibility to match the new isOpen value.
                    holder.titleTxt.postInvalidate();
                }
            });
        }
    }

}
