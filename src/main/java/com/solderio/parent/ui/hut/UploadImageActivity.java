/*
 * Lets the user pick up to nine images into a grid and save each of them to an album on the
 * server. The chosen paths live in dataList, which the grid's ImageAdapter reads directly, so
 * gallery results are appended there and the grid is then told to redraw. Confirming starts a
 * CommonTask with this activity as its listener. Before checks the network and shows a loading
 * dialog, execute compresses, uploads and registers each image in turn, and after turns the
 * returned Result into a message and, on success, finishes with result code 1.
 */
package com.solderio.parent.ui.hut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderio.parent.helper.ServerHelper;
import com.solderio.common.application.BaseApplication;
import com.solderio.common.model.template.Result;
import com.solderio.common.model.template.SingleResult;
import com.solderio.common.task.CommonTask;
import com.solderio.common.upload.UploadUtil;
import com.solderio.common.util.BitmapUtil;
import com.solderio.common.util.GsonUtil;
import com.solderio.parent.R;
import com.solderio.parent.helper.ImageHelper;
import com.solderio.parent.model.Album;
import com.solderio.parent.ui.BasePatentActivity;
import com.solderio.parent.ui.HomeActivity;
import com.solderio.parent.util.FileUtil;
import com.gm.gmf.android.photo.imageloader.SelectImageActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class UploadImageActivity extends BasePatentActivity implements View.OnClickListener, CommonTask.IAsyncListener , AdapterView.OnItemClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to tell a
	 * gallery pick from a camera shot.
	 */
	final int ACTION_CAMERA = 2;
	final int ACTION_GALLERY = 1;
	private String imagePath = "";
	private Album album;
	
	protected ImageView addImage;
	protected ImageView addImage2;
	protected ImageView addImage3;
	protected TextView nameTxt;
	protected TextView noteTxt;
	
	private ImageHelper mHelper;
	private CommonTask commonTask;
	/**
	 * Paths of the chosen images, in grid order. The same list object is handed to ImageAdapter,
	 * so changes here appear after notifyDataSetChanged.
	 */
	ArrayList<String> dataList = new ArrayList<String>();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.atv_upload_image);
		initView();
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Folder for the temporary compressed copies made in execute; a copy is deleted once its
	 * upload returns an attachment id.
	 */
	String FILE_PATH = FileUtil.getSDPath() + "/Baby/multimedia";

	
	private void initView(){

		// The target album arrives as a serializable extra; its id is sent as albumId with every
		// saved picture.
		album = (Album)getIntent().getSerializableExtra("ACTION_SEND_DATA_KEY");
		nameTxt = (TextView) findViewById(R.id.name);
		noteTxt = (TextView) findViewById(R.id.note);
		addImage = (ImageView) findViewById(R.id.add_camera);
		addImage2 = (ImageView) findViewById(R.id.add_camera2);
		addImage3 = (ImageView) findViewById(R.id.add_camera3);
		
		// Here only the camera image path is read back from this helper, in onActivityResult.
		mHelper = new ImageHelper(getBaseContext(), addImage, addImage2, addImage3);
		addImage.setOnClickListener(this);
		addImage2.setOnClickListener(this);
		addImage3.setOnClickListener(this);
		
		setGridView();
		
		((TextView)this.findViewById(R.id.title_text)).setText("添加相册图片");
		
		findViewById(R.id.btn_add_image).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
	}
	protected void setGridView(){
		GridView gridView = (GridView)this.findViewById(R.id.gridview);
		gridView.setVerticalScrollBarEnabled(false);
		dataList.clear();
		// Starting from an empty list means the grid first shows a single add tile.
		adapter = new ImageAdapter(context, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}
	


	@Override
	protected void refresh(String... params) {
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.title_left){
			finish();
		}else if(v.getId() == R.id.add_camera){
			choosePicMethod();
		}else if(v.getId() == R.id.btn_confirm){
			submit();
		}
	}
	
	private HashMap getData(){
		final String title = nameTxt.getText().toString();
		final String note = noteTxt.getText().toString();
		// A new map is built per call, so each image in execute gets its own title and note, to
		// which attachmentId and albumId are then added.
		HashMap dataMap = new HashMap();
		dataMap.put("title", title);
		dataMap.put("note", note);
		return dataMap;
	}

	public void submit() {
		if (checkData()) {
			// Any earlier task is cancelled before a new one starts, and the field keeps only the
			// newest.
			if (commonTask != null) {
				commonTask.cancel(true);
			}
			commonTask = new CommonTask(this);
			commonTask.execute();
		}
	}

	private boolean checkData() {
		String name = nameTxt.getText().toString();
		// Title and note may be empty; only an empty selection blocks the upload.
		if(dataList ==null || dataList.size()==0){
			show("请选择图片");
			return false;
		}else {
			return true;
		}
	}

	public void finish() {
		// The task is cancelled and cleared whenever the activity closes, including the success
		// path in after.
		if (commonTask != null) {
			commonTask.cancel(true);
			commonTask = null;
		}
		super.finish();
	}

	@Override
	public void before() {
		if (!isNetworkConnected()) {
			show(R.string.tip_check_network);
		} else {
			showLoadingDialog(R.string.tip_submiting,false);
		}
	}

	@Override
	public Result execute(Object... params) {
		File file = new File(FILE_PATH);
		if(!file.exists()) file.mkdirs();
		SingleResult ret = null;
		try {
			// One timestamp is shared by the whole batch, and the loop index is appended to it
			// directly. With times "1234", the copies are 12340.jpg, 12341.jpg and so on.
			String times = Calendar.getInstance().getTimeInMillis() +"";
			for(int i=0 ; i < dataList.size() ; i++){
				String path = dataList.get(i);
				String newPath = FILE_PATH + "/" + times +i+".jpg";
				File target = new File(newPath);
				// The original file is not uploaded; only the converted copy at newPath is.
				BitmapUtil.convert(path, target , 60);
				
				String attachmentId = UploadUtil.upload(ServerHelper.ACTION_UPLOAD, new String[]{newPath});
				// An empty attachment id ends the batch with null, and the copy for that image
				// stays on disk.
				if(!TextUtils.isEmpty(attachmentId)){
					target.delete();
					HashMap paramsMap = getData();
					log.debug("UploadImageActivity-debug", "attachmentId: " + attachmentId);
					paramsMap.put("attachmentId", attachmentId + "");
					paramsMap.put("albumId", album.id + "");
					String retStr = babyController.post(ServerHelper.ACTION_ALBUM_SAVE_ALBUM_PIC, paramsMap);
					// An empty server reply ends with null. A reply whose flag is not 1 ends the
					// loop and is returned, so later images are not sent. A reply that is not
					// parseable still yields a SingleResult carrying the raw text.
					if(TextUtils.isEmpty(retStr)) return null;
					ret = GsonUtil.json2Obj(retStr, SingleResult.class);
					if(ret == null) ret = new SingleResult();
					ret.setRetMsg(retStr);
					if(ret.flag != 1) return ret;
				}else{
					return null;
				}
			}
			// Every image went through, so the reply for the last one is returned.
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e.getMessage());
		} catch(OutOfMemoryError e){
			String msg = e.getMessage();
			MobclickAgent.reportError(getApplicationContext(), msg);
		}
		return null;
	}

	@Override
	public void after(Result result) {
		// A null result means failure; the loading dialog is closed on both branches.
		if (result == null) {
			show("上传失败，请再试试!");
			closeLoadingDialog();
		} else {
			if (result instanceof SingleResult) {
				SingleResult saved = (SingleResult) result;
				show(saved.message);
				// Only flag 1 counts as saved: result code 1 is set and the activity closes.
				// Otherwise the server message is shown and the user stays on the page.
				if (saved.flag == 1) {
					Intent data = new Intent();
					setResult(1, data);
					finish();
				}
			}
			closeLoadingDialog();
		}
	}

	private void gotoHome() {
		Intent intent = new Intent();
		intent.setClass(context, HomeActivity.class);
		context.startActivity(intent);
		
		BaseApplication.toHome();
	}
	
	protected void choosePicMethod() {
		Intent intent = new Intent();
		// The picker is given a maxCount of 9 and reports back under ACTION_GALLERY.
		intent.putExtra("maxCount", 9);
		intent.setClass(context, SelectImageActivity.class);
		startActivityForResult(intent, ACTION_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ACTION_GALLERY:
			if (resultCode == RESULT_OK) {
				String val = data.getStringExtra("path");
				log.debug(TAG, val);
				if (!TextUtils.isEmpty(val)) {
					// The "path" extra holds a JSON array of file paths.
					ArrayList<String> paths= GsonUtil.json2Obj(val, ArrayList.class);

					int count = 0;
					// Walking backwards lets paths.remove(i) drop a repeat without shifting
					// entries not yet visited. Example: with dataList [a] and result [a, b], i=1
					// keeps b, and i=0 removes a and counts 1. The user is told one image was a
					// repeat, and only b is appended.
					for (int i = paths.size()-1; i >= 0; i--) {
						String valString = paths.get(i);
						for(String txt : dataList){
							if(TextUtils.equals(valString, txt)) {
								count ++;
								paths.remove(i);
							}
						}
					}
					if(count >0) show("有"+count +"张图片已重复选择了");

					dataList.addAll(paths);
					adapter.notifyDataSetChanged();
				}


			}
			break;
		case ACTION_CAMERA:
			if (RESULT_OK == resultCode) {
				String path = imagePath = mHelper.getCameraImagePath();

				// The camera image is appended unless the list already holds exactly nine entries.
				if(dataList==null || dataList.size() !=9) {
					dataList.add(path);
				}
			}
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The cell right after the last image is the add tile, so tapping it opens the picker
		// again.
		if (id != -1 && (position == dataList.size())) {
			choosePicMethod();
		}
	}
	ImageAdapter adapter;
	class ImageAdapter extends BaseAdapter {
		
		private Context context;
		private LayoutInflater mInflater;
		private List<String> dataList = new ArrayList<String>();

		public ImageAdapter(Context context , List<String> data) {
			this.context = context;
			this.dataList = data;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Example: three images give four cells, the last being the add tile; nine images give
			// exactly nine cells and no add tile.
			int size = 9;
			// one extra slot for the add-image tile unless the grid is full
			if(dataList == null || dataList.size() != 9){
				size = (dataList == null ? 0 : dataList.size()) + 1;
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("Position", position + "");
			final ViewHolder holder;
			// Recycled cells keep their ViewHolder in the view tag, so findViewById runs only when
			// a cell is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_gridview_image,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The position equal to the list size is the add tile and shows the add icon instead
			// of a thumbnail.
			if (position == dataList.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_add_image));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			}else{
				final String path = dataList.get(position);
				if(TextUtils.isEmpty(path) || holder.image == null) return convertView;
				
				// The thumbnail is decoded from the path on each bind. A null bitmap leaves
				// whatever the recycled view last showed.
				Bitmap bm = BitmapUtil.readSmallBitmapByPath(context, path, 16384);
				if(bm != null) holder.image.setImageBitmap(bm);
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
	}

}
