/*
 * Extends TextView with two line-count settings, each starting at 3, that are only stored and
 * returned here; the view does not apply them to its own text.
 */
package com.solderio.common.override;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class GmfTextView extends TextView {

	private int baseShowLine = 3;
	private int showMaxLine = 3;
	
    public GmfTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GmfTextView(final Context context) {
        super(context);                
    }

    public GmfTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Accepts any int, including zero or negatives, without a check.
     */
    public void setBaseShowLine(int line) {
    	baseShowLine = line;
    }
    
    public int getShowMaxLine() {
    	return showMaxLine;
    }
    
    public void setShowMaxLine(int line) {
    	showMaxLine = line;
    }
    
    public int getBaseShowLine() {
    	return baseShowLine;
    }
 

}
