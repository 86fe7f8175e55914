/*
 * Builds and shows a confirmation dialog in a fixed order. builder() inflates the layout and hides
 * every part. The setters reveal and fill only the parts they are given, and show() picks the
 * button layout from the buttons that were set. Each setter returns this, so calls chain.
 * builder() must run before any setter or show(), because they all use the views and the Dialog it
 * creates.
 */
package com.gm.gmf.android.override.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gm.gmf.android.dialog.R;

/**
 * A confirmation dialog: an optional title, a message and one or two buttons. A button runs its
 * listener and closes the dialog. The negative button sits on the left.
 */
public class GmfAlertDialog {
    private final Context context;
    /**
     * Created by builder() and null until then.
     */
    private Dialog dialog;
    private LinearLayout background;
    private TextView titleTxt;
    private TextView msgTxt;
    private Button negButton;
    private Button posButton;
    private ImageView line;
    /**
     * Record which buttons a setter asked for; show() reads them to choose between one and two
     * buttons.
     */
    private boolean hasNeg;
    private boolean hasPos;

    public GmfAlertDialog(Context context) {
        this.context = context;
    }

    public GmfAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
        background = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        titleTxt = (TextView) view.findViewById(R.id.txt_title);
        msgTxt = (TextView) view.findViewById(R.id.txt_msg);
        negButton = (Button) view.findViewById(R.id.btn_neg);
        posButton = (Button) view.findViewById(R.id.btn_pos);
        line = (ImageView) view.findViewById(R.id.img_line);
        titleTxt.setVisibility(View.GONE);
        msgTxt.setVisibility(View.GONE);
        negButton.setVisibility(View.GONE);
        posButton.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // The panel is 85% of the screen width, e.g. a 1080 px screen gives (int) 918.0 = 918 px;
        // its height follows the content.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
        background.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public GmfAlertDialog setTitle(String title) {
        titleTxt.setVisibility(View.VISIBLE);
        // A null or empty title falls back to a default text, so the title bar is never shown
        // empty.
        titleTxt.setText(TextUtils.isEmpty(title) ? "提示" : title);
        return this;
    }

    public GmfAlertDialog setMsg(String msg) {
        msgTxt.setVisibility(View.VISIBLE);
        msgTxt.setText(msg);
        return this;
    }

    public GmfAlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public GmfAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        hasNeg = true;
        // As with the title, null or empty text gets a default label; the listener may be null.
        setButton(negButton, TextUtils.isEmpty(text) ? "取消" : text, listener);
        return this;
    }

    public GmfAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        hasPos = true;
        setButton(posButton, TextUtils.isEmpty(text) ? "确定" : text, listener);
        return this;
    }

    /**
     * Every button click runs the caller's listener, if any, and then always dismisses, so a
     * listener need not close the dialog itself.
     */
    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
                dialog.dismiss();
            }
        });
    }

    public void show() {
        // With no button set, the dialog gets a positive button with the default label and no
        // listener, which only closes it.
        if (!hasNeg && !hasPos) {
            setPositiveButton("确定", null);
        }
        // Two buttons use the left and right backgrounds with the divider line between them. One
        // button uses the single background, and the line stays hidden.
        if (hasNeg && hasPos) {
            negButton.setVisibility(View.VISIBLE);
            negButton.setBackgroundResource(R.drawable.alertdialog_left_selector);
            posButton.setVisibility(View.VISIBLE);
            posButton.setBackgroundResource(R.drawable.alertdialog_right_selector);
            line.setVisibility(View.VISIBLE);
        } else {
            // Exactly one flag is set here, since the no-button case was filled in above.
            Button only = hasPos ? posButton : negButton;
            only.setVisibility(View.VISIBLE);
            only.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
        dialog.show();
    }
}
