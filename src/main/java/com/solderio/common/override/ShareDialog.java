/*
 * Shows a sharing dialog with two choices and hands the chosen one to a ClickListenerInterface.
 * The constructor only stores the context. onCreate calls init, which inflates the layout, wires
 * both options to a shared click handler and sizes the window. A tap on either option closes the
 * dialog and calls weChat or sms, but only after setClicklistener has supplied a listener.
 */
package com.solderio.common.override;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gm.baby.lib.R;

public class ShareDialog extends Dialog {

	private Context context;
    private TextView weChatTxt;
    private TextView smsTxt;
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {

        void weChat();
        
        void sms();
    }

    public ShareDialog(Context context) {
        super(context);
        // Set in the constructor because a window feature has to be requested before
        // setContentView runs in init.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init(){
        LayoutInflater inflater= LayoutInflater.from(context);
        View view= inflater.inflate(R.layout.widget_share,null);
        setContentView(view);

        weChatTxt= (TextView) view.findViewById(R.id.weChat);
        smsTxt= (TextView) view.findViewById(R.id.sms);
        
        weChatTxt.setOnClickListener(new clickListener());
        smsTxt.setOnClickListener(new clickListener());

        Window dialogWindow= getWindow();
        WindowManager.LayoutParams lp= dialogWindow.getAttributes();
        DisplayMetrics d= context.getResources().getDisplayMetrics();
        // The height comes from a dimension resource in pixels. The width is 80% of the display
        // width truncated to int, so a 1081-pixel display gives 864 (1081 * 0.8 = 864.8).
        int height = context.getResources().getDimensionPixelSize(R.dimen.dimen_200) ;
        lp.width=(int) (d.widthPixels * 0.8);
        lp.height = height;
        dialogWindow.setAttributes(lp);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface= clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            int vId= v.getId();
            if (vId == R.id.weChat) {
                    // With no listener set, a tap does nothing and the dialog stays open.
                    if (clickListenerInterface != null) {
                        cancel();
                        clickListenerInterface.weChat();
                    }
            } else if (vId == R.id.sms) {
                    if(clickListenerInterface!=null) {
                        cancel();
                        clickListenerInterface.sms();
                    }
            }
        }

    }
}
