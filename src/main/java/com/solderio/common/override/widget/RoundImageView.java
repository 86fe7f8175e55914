/*
 * Clips the image to a rounded rectangle the size of the view before the ImageView draws it. The
 * corner radii come from attributes or the setters, 5 px by default.
 */
package com.solderio.common.override.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gm.baby.lib.R;

/**
 * An ImageView with rounded corners; roundWidth and roundHeight are the corner radii in pixels.
 */
public class RoundImageView extends ImageView {
    private int roundWidth = 5;
    private int roundHeight = 5;
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // A missing attribute keeps the 5 px default.
        roundWidth = a.getDimensionPixelSize(R.styleable.RoundImageView_roundWidth, roundWidth);
        roundHeight = a.getDimensionPixelSize(R.styleable.RoundImageView_roundHeight, roundHeight);
        a.recycle();
    }

    public void setRoundWidth(int roundWidth) {
        this.roundWidth = roundWidth;
        invalidate();
    }

    public void setRoundHeight(int roundHeight) {
        this.roundHeight = roundHeight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw, so size changes and new radii take effect.
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
        // save and restore keep the clip limited to the image drawing.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
