/*
 * Concrete album list screen. It inflates the album layout and binds the inherited dataList to an
 * AlbumAdapter. Back, create-album and invitation clicks go to finish, to the inherited
 * createAlbum, and to a share screen. Loading, creating and renaming albums are all handled by
 * AlbumAbs2Activity.
 */
package com.solderio.parent.ui.hut;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solderio.common.ui.share.ShareActivity;
import com.solderio.parent.R;
import com.solderio.parent.model.Album;

public class Album2Activity extends AlbumAbs2Activity{

	@Override public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.atv_album);
		initView();
		super.onCreate(savedInstanceState);
	}
	
	private void initView() {
		View bottomLayout=findViewById(R.id.bottom_layout);
		// Drawable alpha runs from 0 to 255, so 150 makes the bottom bar about 59 percent opaque.
		bottomLayout.getBackground().setAlpha(150);
		listView=(ListView) findViewById(R.id.list_album);
		adapter=new AlbumAdapter(context, dataList);
		listView.setAdapter(adapter);
		headLayout=(LinearLayout) findViewById(R.id.head_layout);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.create_album).setOnClickListener(this);
		findViewById(R.id.icon_invitation).setOnClickListener(this);
		setShareInvitation();
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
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
		Intent intent=new Intent();
		intent.putExtra("content", "");
		intent.setClass(context, ShareActivity.class);
		startActivity(intent);
	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// The adapter's getItemId returns the position, so id equals position here and is used as
		// the index into the list.
		if (id != AdapterView.INVALID_POSITION) {
			final Album album = (Album) parent.getItemAtPosition((int) id);
			if (album != null) {
				Intent intent = new Intent();
				intent.setClass(context, AlbumDetailActivity.class);
				intent.putExtra("ACTION_SEND_DATA_KEY", album);
				startActivity(intent);
			}
		}
	}
	
}
