/*
 * A vertical letter strip, '#' then A to Z, drawn one letter per slot from the top. A touch maps
 * its y position to a slot and so to a letter. While the finger is down, the letter shows in the
 * attached TextView and the attached ListView jumps to that letter's section. Lifting the finger
 * hides the TextView.
 */
package com.solderio.common.override.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The letter index beside a list: touching a letter shows it in the given TextView and jumps the
 * list to the first row of that letter (through the adapter's SectionIndexer).
 */
public class SideBar extends View {
    private static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int itemCount = LETTERS.length;
    private ListView listView;
    private TextView textView;

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** The number of slots the height is divided into; at least the number of letters. */
    public void setItemCount(int count) {
        // Extra slots leave empty space below Z, since only the 27 letters are drawn.
        itemCount = Math.max(count, LETTERS.length);
        invalidate();
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // E.g. a height of 540 with 27 slots gives 20 px slots, so y = 45 gives index 2, letter
        // 'B'.
        int index = (int) (event.getY() / itemHeight());
        // Touches above the first slot or below the last letter clamp to '#' or 'Z'.
        index = Math.max(0, Math.min(index, LETTERS.length - 1));
        char letter = LETTERS[index];
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (textView != null) textView.setVisibility(View.INVISIBLE);
            // Returns true so the view keeps getting the rest of the gesture.
            return true;
        }
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.valueOf(letter));
        }
        if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            int offset = 0;
            // With header views, the list wraps the adapter. The real adapter is unwrapped, and
            // the header count is added back to the position.
            if (adapter instanceof HeaderViewListAdapter) {
                offset = ((HeaderViewListAdapter) adapter).getHeadersCount();
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof SectionIndexer) {
                // The letter's char value is passed as the section. A result of -1 means no row
                // for that letter, and the list stays where it is.
                int position = ((SectionIndexer) adapter).getPositionForSection(letter);
                if (position != -1) listView.setSelection(position + offset);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = itemHeight();
        paint.setTextSize(height * 0.8f);
        for (int i = 0; i < LETTERS.length; i++) {
            // Text is 80% of a slot high, and its baseline sits a fifth of a slot above the slot's
            // bottom, e.g. 20 px slots put the baseline of '#' at 16 px.
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, height * (i + 1) - height * 0.2f, paint);
        }
    }

    private float itemHeight() {
        // Using at least 1 for the height keeps the slot above zero before layout, so the division
        // in onTouchEvent never divides by zero.
        return Math.max(getHeight(), 1) / (float) itemCount;
    }
}
