/*
 * Concrete album screen that binds the layout views the base class needs, wires the back, create
 * and share buttons, and draws the album returned from the detail screen into the row that opened
 * it. The list itself is loaded, built and edited by the base class; this class only adds layout,
 * navigation and the result handling.
 */
package com.solderio.parent.ui.hut;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solderio.parent.helper.ServerHelper;
import com.solderio.common.tool.ImageTool;
import com.solderio.common.ui.share.ShareActivity;
import com.solderio.common.util.DateUtil;
import com.solderio.parent.R;
import com.solderio.parent.model.Album;
import com.solderio.parent.model.Photo;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AlbumActivity extends AlbumAbsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view and initView come before super.onCreate so albumLayout and headLayout
        // are assigned before any base-class setup.
        setContentView(R.layout.atv_album);
        initView();
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        View bottomView = findViewById(R.id.bottom_layout);
        // Drawable alpha runs from 0 to 255, so 150 leaves the bottom bar partly transparent.
        bottomView.getBackground().setAlpha(150);
        albumLayout = (LinearLayout) findViewById(R.id.album_layout);
        headLayout = (LinearLayout) findViewById(R.id.head_layout);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.create_album).setOnClickListener(this);
        findViewById(R.id.icon_invitation).setOnClickListener(this);
        setShareInvitation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.create_album:
                createAlbum();
                break;
            case R.id.icon_invitation:
                share();
                break;
            default:
                break;
        }
    }

    private void share() {
        Intent intent = new Intent();
        // The share screen is opened with empty content.
        intent.putExtra("content", "");
        intent.setClass(context, ShareActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Request code 1 comes from a row click; the result code is not checked, so any returned
        // intent with an album is applied.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    Album album = (Album) data.getSerializableExtra("ACTION_RET_DATA_KEY");
                    handleResult(album);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleResult(Album album) {
        // Updates the row's views in place instead of rebuilding the whole list.
        if (selectedView != null&&album!=null) {
            final EditText titleTxt = (EditText) selectedView.findViewById(R.id.title);
            TextView timeTxt = (TextView) selectedView.findViewById(R.id.time);
            ImageView photoImage = (ImageView) selectedView.findViewById(R.id.photo);
            titleTxt.setText(album.title);
            String time = DateUtil.getFormatDate(album.createTime,"yyyy-MM-dd");
            timeTxt.setText(time);
            if (album.albumPics != null && album.albumPics.size() > 0) {
                Photo p = album.albumPics.get(0);
                if (p != null) {
                    String url = ServerHelper.ACTION_DOWNLOAD_FILE +
                            "?fileId=" + p.attachmentId;
                    ImageLoader.getInstance().displayImage(url, photoImage, ImageTool.getOptionsAlbum());
                }
            }else{
                // With no pictures left the row falls back to the default album background.
                photoImage.setImageResource(R.drawable.album_bg);
            }

            // Replaces the first match from the end at the same index, keeping the list order and
            // its link to the rows.
            for (int i = dataList.size() - 1; i >= 0; i--) {
                Album a = dataList.get(i);
                if (a.id == album.id) {
                    dataList.remove(i);
                    dataList.add(i, album);
                    break;
                }
            }
            selectedView.postInvalidate();
        }
    }

}
