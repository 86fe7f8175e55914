/*
 * A view that draws a full ring in roundColor, then an arc in roundProgressColor whose sweep is
 * progress/max of the circle. Attributes set the colours, stroke width and max. setProgress clamps
 * its value and asks for a redraw.
 */
package com.solderio.common.override.cricle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.gm.baby.lib.R;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int roundColor;
    private int roundProgressColor;
    private float roundWidth;
    private int max;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.rgb(0xF9, 0xA1, 0x20));
        // The default stroke of 5 dp is turned into pixels, e.g. 15 px at density 3.
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * getResources().getDisplayMetrics().density);
        max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        // Only negative values are refused. The current progress is not clamped again to a lowered
        // max.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }


    public synchronized void setProgress(int progress) {
        // Clamps into 0..max, e.g. with max 100, 150 becomes 100 and -5 becomes 0. postInvalidate
        // lets a non-UI thread call this.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is reduced by half the stroke so the ring fits inside the view, e.g. 200 x
        // 100 px with a 10 px stroke gives 50 - 5 = 45.
        float radius = Math.min(getWidth(), getHeight()) / 2f - roundWidth / 2;
        oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(roundProgressColor);
        // Starting at -90 degrees (the top), the sweep runs clockwise, e.g. 25 of 100 sweeps 90
        // degrees. Max 0 draws no arc instead of dividing by zero.
        canvas.drawArc(oval, -90, max == 0 ? 0 : 360f * progress / max, false, paint);
    }
}
