/*
 * Shows a two-button confirmation dialog with an optional title and a message, and reports which
 * button was tapped. The constructors only store the texts. onCreate then calls init, which
 * inflates the layout, fills the views, stretches the window to the display width and wires both
 * buttons to one shared click handler. A tap recolors the buttons and, once a
 * ClickListenerInterface has been set through setClicklistener, closes the dialog and calls the
 * matching callback.
 */
package com.solderio.common.override;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gm.baby.lib.R;

public class ConfirmDialog extends Dialog {

	/**
	 * Kept so init, which runs after construction, can inflate the layout and read display
	 * metrics.
	 */
	private Context context;
	private String title;
    private String msg;
    private String confirmButtonText;
    private String cacelButtonText;
    /**
     * Stays 0 when the five-argument constructor is used.
     */
    private int confirmTextColor;
    
    private TextView confirmTxt;
    private TextView cancelTxt;
    /**
     * Stays null until setClicklistener is called; while it is null, taps only change the button
     * colors and the dialog stays open.
     */
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {

        void confirm();

        void cancel();
    }

    public ConfirmDialog(Context context,String title,String msg,String confirmButtonText,String cacelButtonText) {
        super(context);
        // Requested in the constructor because a window feature has to be set before
        // setContentView runs in init.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.title = title;
        this.msg = msg;
        this.confirmButtonText = confirmButtonText;
        this.cacelButtonText = cacelButtonText;
    }
    
    public ConfirmDialog(Context context,String title,String msg,String confirmButtonText,String cacelButtonText,int confirmTextColor) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.title = title;
        this.msg = msg;
        this.confirmButtonText = confirmButtonText;
        this.cacelButtonText = cacelButtonText;
        this.confirmTextColor = confirmTextColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @SuppressLint("NewApi") public void init(){
        LayoutInflater inflater= LayoutInflater.from(context);
        View view= inflater.inflate(R.layout.widget_dialog,null);
        setContentView(view);

        TextView titleTxt= (TextView) view.findViewById(R.id.title);
        TextView msgTxt= (TextView) view.findViewById(R.id.msg);
        confirmTxt= (TextView) view.findViewById(R.id.confirm);
        cancelTxt= (TextView) view.findViewById(R.id.cancel);

        msgTxt.setText(msg);
        confirmTxt.setText(confirmButtonText);
        cancelTxt.setText(cacelButtonText);
        
        // One handler class serves both buttons and tells them apart by view id.
        confirmTxt.setOnClickListener(new clickListener());
        cancelTxt.setOnClickListener(new clickListener());

        Window dialogWindow= getWindow();
        WindowManager.LayoutParams lp= dialogWindow.getAttributes();
        DisplayMetrics d= context.getResources().getDisplayMetrics();
        // The width in pixels comes from the context's display metrics, so on a 1080-pixel-wide
        // display the dialog window is 1080 pixels wide.
        lp.width=d.widthPixels;
        dialogWindow.setAttributes(lp);

        // An empty or null title hides the title view with GONE so it takes no space; otherwise
        // the view is shown with the given text.
        if (TextUtils.isEmpty(title)){
            titleTxt.setVisibility(View.GONE);
        }else{
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(title);
        }
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface= clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            int vId= v.getId();
            // The tapped button is drawn in one color and the other button in a second color
            // before the dialog closes.
            if (vId == R.id.confirm) {
                	confirmTxt.setTextColor(Color.parseColor("#f8a01d"));
                	cancelTxt.setTextColor(Color.parseColor("#6a6a6a"));
                	cancelTxt.postInvalidate();
                	confirmTxt.postInvalidate();
                    if (clickListenerInterface != null) {
                        // cancel() closes the dialog before the callback runs, and as a Dialog
                        // method it also fires any cancel listener set on the dialog.
                        cancel();
                        clickListenerInterface.confirm();
                    }
            } else if (vId == R.id.cancel) {
                	cancelTxt.setTextColor(Color.parseColor("#f8a01d"));
                	confirmTxt.setTextColor(Color.parseColor("#6a6a6a"));
                	cancelTxt.postInvalidate();
                	confirmTxt.postInvalidate();
                    if(clickListenerInterface!=null) {
                        cancel();
                        clickListenerInterface.cancel();
                    }
            }
        }

    }
}
