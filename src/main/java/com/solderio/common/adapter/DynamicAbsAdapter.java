/*
 * Binds notice records to list rows for a base adapter that leaves getView to subclasses. A
 * subclass inflates a row, calls a fill*Holder method once to cache its child views in a holder,
 * and then calls a handle*Message method on each bind to copy a Notice into those views. Notice
 * and dynamic rows clamp long descriptions to three lines through a one-shot pre-draw listener
 * that shows an expand/collapse toggle. Attachment ids become a grid of three images per row, and
 * tapping one opens an image browser on the whole set. The class also holds helpers that start an
 * SMS or share intent.
 */
package com.solderio.common.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.model.Notice;
import com.solderio.common.tool.ImageTool;
import com.solderio.common.ui.album.ImageBrowserActivity;
import com.solderio.common.util.DateUtil;
import com.solderio.common.util.DensityUtil;
import com.solderio.common.util.Logger;
import com.solderio.common.util.StringUtil;
import com.gm.baby.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class DynamicAbsAdapter extends BaseAdapter {
	
	/**
	 * Row kinds a subclass may pass as type; TYPE_INVALID is -1 so it falls outside the 0..4 range
	 * of real kinds.
	 */
	public static final int TYPE_NOTICE = 0;
	public static final int TYPE_WORK = 1;
	public static final int TYPE_STAR_RATING = 2;
	public static final int TYPE_DYNAMIC = 3;
	public static final int TYPE_COMMON = 4;
	public static final int TYPE_INVALID = -1;
	
	public Logger log = Logger.getInstance();
	public final String TAG = "[DynamicAbsAdapter]";
	
	protected Context context;
	/**
	 * Held by reference, and getCount and getItem read it without a null check, so the constructor
	 * must get a non-null list.
	 */
	public List<Notice> dataList;
	protected LayoutInflater mInflater;
	protected int type;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	private String msgText = "童迹的分享!";
	
	public DynamicAbsAdapter(Context context,List<Notice> list,int type) {
		this.context = context;
		this.dataList = list;
		mInflater = LayoutInflater.from(context);
		this.type = type;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Notice getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids move whenever items are inserted or removed.
		return position;
	}
	
	/**
	 * Call once per inflated view; any id missing from the layout leaves its field null, and later
	 * handle calls dereference descTxt and imageLayout without checks.
	 */
	public void fillNoticeHolder(NoticeHolder holder,View convertView) {
		fillBaseHolder(holder, convertView);
		holder.tipTxt = (TextView) convertView.findViewById(R.id.tip);
		holder.descTxt = (TextView) convertView.findViewById(R.id.item_desc);
		holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.more);
		holder.dorpDownImage = (ImageView) convertView.findViewById(R.id.dorp_down);
		holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.image_layout);
	}
	
	public void fillWorkHolder(WorkHolder holder,View convertView) {
		fillBaseHolder(holder, convertView);
		holder.tipTxt = (TextView) convertView.findViewById(R.id.tip);
		holder.descTxt = (TextView) convertView.findViewById(R.id.item_desc);
	}
	
	public void fillStarRatingHolder(StarRatingHolder holder,View convertView) {
		fillBaseHolder(holder, convertView);
		holder.classTxt = (TextView) convertView.findViewById(R.id.item_class);
		holder.publisherTxt = (TextView) convertView.findViewById(R.id.item_publisher);
		holder.moreView = convertView.findViewById(R.id.item_more);
	}
	
	public void fillDynamicHolder(DynamicHolder holder,View convertView) {
		fillBaseHolder(holder, convertView);
		holder.tipTxt = (TextView) convertView.findViewById(R.id.tip);
		holder.descTxt = (TextView) convertView.findViewById(R.id.item_desc);
		holder.praiseTxt = (TextView) convertView.findViewById(R.id.praise);
		holder.shareTxt = (TextView) convertView.findViewById(R.id.share);
		holder.atTxt = (TextView) convertView.findViewById(R.id.at);
		holder.atNamtTxt = (TextView) convertView.findViewById(R.id.at_name);
		holder.countTxt = (TextView) convertView.findViewById(R.id.count);
		holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.image_layout);
		holder.headLayout = (LinearLayout) convertView.findViewById(R.id.head_layout);
		holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.more);
		holder.dorpDownImage = (ImageView) convertView.findViewById(R.id.dorp_down);
	}
	
	/**
	 * Every row layout must hold these three ids, because handleBaseMessage writes the title and
	 * time unconditionally.
	 */
	public void fillBaseHolder(BaseHolder holder,View convertView) {
		holder.headImage = (ImageView) convertView.findViewById(R.id.icon_notice);
		holder.titleTxt = (TextView) convertView.findViewById(R.id.item_title);
		holder.timeTxt = (TextView) convertView.findViewById(R.id.item_time);
	}
	
	public void handleWorkMessage(WorkHolder holder,Notice notice,View convertView) {
		handleBaseMessage(holder, notice);
		holder.descTxt.setText(notice.content);
	}
	
	/**
	 * handleBaseMessage runs first, so the title and time set here replace the base ones. isRead 0
	 * gives the colored icon and a visible more view; any other value gives the gray icon and
	 * hides it.
	 */
	protected void handleStarRatingMessage(StarRatingHolder holder,Notice notice,View convertView) {
		handleBaseMessage(holder, notice);
		if (notice.isRead==0) {
			holder.headImage.setImageResource(R.drawable.icon_star_rating);
		}else{
			holder.headImage.setImageResource(R.drawable.icon_star_rating_gray);
		}
		String title = StringUtil.getStarRatingTitle(notice.activityType, notice.gmtCreate);
		holder.titleTxt.setText(title);
		holder.publisherTxt.setText(notice.creator);
		holder.timeTxt.setText(DateUtil.getFormatDate(notice.gmtCreate));
		holder.moreView.setVisibility(notice.isRead==0?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Measures the description on the first pre-draw after binding, when addViewTreeObserver has
	 * lifted the line limit, records the full line count, then clamps the text to MAX (3) lines
	 * and shows the toggle only if the text is longer.
	 */
	class DynamicOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
		boolean hasMesure;
		int maxLines;
		DynamicHolder holder;
		Notice notice;
		int MAX = 3;
		boolean isOpen = false;
		
		public DynamicOnPreDrawListener(boolean hasMesure,DynamicHolder holder,Notice notice) {
			maxLines = 3;
			this.hasMesure = hasMesure;
			this.holder = holder;
			this.notice = notice;
		}

		@Override
		public boolean onPreDraw() {
			// Once measured the listener removes itself, and this flag turns any pre-draw already
			// under way into a no-op.
			if (!hasMesure) {
				// Layout has already run before pre-draw, and the limit is still
				// Integer.MAX_VALUE, so this is the full count; for example a 5-line text gives
				// maxLines 5, is clamped to 3, and the toggle later expands it back to 5.
				maxLines = holder.descTxt.getLineCount();
				holder.descTxt.setMaxLines(MAX);
				if (maxLines>MAX) {
					if (holder.moreLayout != null) {
						holder.moreLayout.setVisibility(View.VISIBLE);
						// A new click listener replaces the one from an earlier bind of a recycled
						// row; isOpen belongs to this listener, so each bind starts collapsed.
						holder.moreLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Matrix m = new Matrix(); 
								if (!isOpen) {
									// Expanding decodes the arrow drawable and rotates it by -180
									// degrees to flip it; each expand decodes a fresh bitmap,
									// while collapsing goes back to the resource.
									Bitmap image=BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_dorp_down); 
									int w=image.getWidth(); 
									int h=image.getHeight(); 
									isOpen = true;
									holder.descTxt.setMaxLines(maxLines);
									
									m.setRotate(-180); 
									Bitmap b=Bitmap.createBitmap(image, 0, 0, w, h, m, true); 
									holder.dorpDownImage.setImageBitmap(b); 
								}else{
									isOpen = false;
									holder.descTxt.setMaxLines(MAX);
									holder.dorpDownImage.setImageResource(R.drawable.icon_dorp_down);
								}
								// Asks for a redraw so the new line limit shows.
								holder.descTxt.postInvalidate();
							}
						});
					}
				}else{
					if (holder.moreLayout != null) {
						holder.moreLayout.setVisibility(View.GONE);
					}
				}
				// Removing the listener keeps later draws from measuring the clamped text again,
				// which would report only 3 lines.
				hasMesure = true;
				holder.descTxt.getViewTreeObserver().removeOnPreDrawListener(this);
			}
			// Returning true lets the current frame draw.
			return true;
		}
		
	}
	
	/**
	 * Each call adds a new listener to the observer. Call it only after the description text is
	 * set, so the measured count matches the content; the line limit of a recycled row is lifted
	 * until then.
	 */
	public void addViewTreeObserver(DynamicHolder holder,Notice notice) {
		// Lifts the limit left by an earlier bind, so the listener measures the full new text.
		holder.descTxt.setMaxLines(Integer.MAX_VALUE);
		ViewTreeObserver vto = holder.descTxt.getViewTreeObserver();
		vto.addOnPreDrawListener(new DynamicOnPreDrawListener(false, holder, notice));
	}
	
	public void addViewTreeObserver(NoticeHolder holder,Notice notice) {
		holder.descTxt.setMaxLines(Integer.MAX_VALUE);
		ViewTreeObserver vto = holder.descTxt.getViewTreeObserver();
		vto.addOnPreDrawListener(new NoticeOnPreDrawListener(false, holder, notice));
	}
	
	/**
	 * Works like DynamicOnPreDrawListener, except that when the text runs past three lines and
	 * there is no more layout, it returns without setting hasMesure or removing itself.
	 */
	class NoticeOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
		boolean hasMesure = false;
		int maxLines = 3;
		NoticeHolder holder;
		Notice notice;
		int MAX = 3;
		boolean isOpen = false;
			
		public NoticeOnPreDrawListener(boolean hasMesure,NoticeHolder holder,Notice notice) {
			maxLines = 3;
			this.hasMesure = hasMesure;
			this.holder = holder;
			this.notice = notice;
		}

		@Override
		public boolean onPreDraw() {
			if (!hasMesure) {
				maxLines = holder.descTxt.getLineCount();
				holder.descTxt.setMaxLines(MAX);
				if (maxLines>MAX) {
					if (holder.moreLayout != null) {
						holder.moreLayout.setVisibility(View.VISIBLE);
						holder.moreLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Matrix m = new Matrix(); 
								if (!isOpen) {
									Bitmap image=BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_dorp_down); 
									int w=image.getWidth(); 
									int h=image.getHeight(); 
									isOpen = true;
									holder.descTxt.setMaxLines(maxLines);
									
									m.setRotate(-180); 
									Bitmap b=Bitmap.createBitmap(image, 0, 0, w, h, m, true); 
									holder.dorpDownImage.setImageBitmap(b); 
								}else{
									isOpen = false;
									holder.descTxt.setMaxLines(MAX);
									holder.dorpDownImage.setImageResource(R.drawable.icon_dorp_down);
								}
								holder.descTxt.postInvalidate();
							}
						});
					}else{
						return true;
					}
				}else{
					if (holder.moreLayout != null) {
						holder.moreLayout.setVisibility(View.GONE);
					}
				}
				hasMesure = true;
				holder.descTxt.getViewTreeObserver().removeOnPreDrawListener(this);
			}
			return true;
		}
		
	}
	
	public void handleNoticeMessage(NoticeHolder holder,Notice notice,View convertView) {
		handleBaseMessage(holder, notice);
		// Replaces the title set by handleBaseMessage with a fixed label.
		holder.titleTxt.setText("通知");
		holder.descTxt.setText(notice.content);
		// The description is set first so the pre-draw measurement sees the new content.
		addViewTreeObserver(holder, notice);
		addImage(holder.imageLayout, notice.attachmentIds);
	}
	
	public void handleBaseMessage(BaseHolder holder,Notice notice) {
		holder.titleTxt.setText(notice.title);
		holder.timeTxt.setText(StringUtil.getDate(notice.gmtCreate));
		// Common notices and star review notices keep their own icon
		if (TextUtils.equals(notice.type, "COMMON_NOTICE")&&(holder instanceof NoticeHolder)) {
			
		}else if(TextUtils.equals(notice.type, "START_REVIEW_NOTICE")&&(holder instanceof StarRatingHolder)){
			
		}else{
			// With an empty avatar id, no load starts and the image view keeps its current
			// drawable.
			if (!TextUtils.isEmpty(notice.touxiang)) {
				// File URLs here are built by appending a fileId query parameter to the download
				// action.
				String url = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + notice.touxiang;
				log.debug(TAG, "url: "+url);
				imageLoader.displayImage(url, holder.headImage, ImageTool.getOptionsLoading());
			}
		}
	}
	
	/**
	 * Every image in a set gets the same full list plus its own index, so the browser opens on the
	 * tapped image and can page through the rest.
	 */
	public void addImageOnClick(final int index,final ImageView image,final String url,final ArrayList<HashMap> dataList) {
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出查看大图页面;
				Intent intent = new Intent();
				intent.putExtra("ACTION_SEND_DATA_KEY", dataList);
				intent.putExtra("position", index);
				intent.putExtra("title", "图片");
				intent.setClass(context, ImageBrowserActivity.class);
				context.startActivity(intent);
			}
		});
	}
	
	protected void addImage(LinearLayout imageLayout,List<Integer> attachmentIds) {
		// Clears children left by an earlier bind of a recycled row before a new grid is built.
		imageLayout.removeAllViews();
		if (attachmentIds == null || attachmentIds.isEmpty()) {
			imageLayout.setVisibility(View.GONE);
			return;
		}
		imageLayout.setVisibility(View.VISIBLE);
		int size = attachmentIds.size();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Square side length: a third of the screen width less 140 dp; if dip2px(140) gives 420, a
		// 1080-px screen yields (1080-420)/3 = 220 px images.
		int ww = (screenWidth-DensityUtil.dip2px(140.0F))/3;
		// This first pass builds the full URL list before any views exist, so each click handler
		// gets the complete set.
		ArrayList<HashMap> dataList = new ArrayList<HashMap>();
		for (int i = 0; i < size; i++) {
			Integer attachmentId = attachmentIds.get(i);
			String url = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + attachmentId;
			HashMap dataMap = new HashMap();
			dataMap.put("media_url", url);
			dataList.add(dataMap);
		}
		LinearLayout ll = null;
		for (int i = 0; i < size; i++) {
			// Start a new row every three images
			if ((i+1)%3==1) {
				ll = new LinearLayout(context);
				LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setLayoutParams(lpc);
				// Passing lp to addView replaces lpc, so the row wraps its content.
				imageLayout.addView(ll,lp);
			}
			Integer attachmentId = attachmentIds.get(i);
			ImageView image = new ImageView(context);
			// The placeholder shows until the loader finishes or fails.
			image.setImageResource(R.drawable.icon_no_pic);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(new ViewGroup.LayoutParams(ww, ww));
			String url = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + attachmentId;
			imageLoader.displayImage(url, image, ImageTool.getOptionsLoading());
			
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp2.width = ww;
			lp2.height = ww;
			// The margins are 10 raw pixels, not dp.
			lp2.setMargins(0, 0, 10, 10);
			addImageOnClick(i,image,url,dataList);
			// The first pass of the loop (i = 0) always creates a row, so ll is set from then on.
			if (ll != null) {
				ll.addView(image, lp2);
			}
		}
	}
	
	protected void sms() {
		// The URL argument is built but sendSMS puts only its fixed body in the message.
		sendSMS(ServerBaseHelper.BASE_IP + "/manager/login.htm");
	}
	
	/**
	 * Scans every installed package, comparing names without regard to case.
	 */
	public boolean isAvilible(Context context, String packageName){
	     final PackageManager packageManager = context.getPackageManager();
	     List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
	     for ( int i = 0; i < pinfo.size(); i++ ) {
	         if((pinfo.get(i)).packageName.equalsIgnoreCase(packageName)){
	        	 return true;
	        }
	     } 
	     return false;
	}
	
	/**
	 * No NEW_TASK flag is added, so the context must be an Activity.
	 */
	private void sendSMS(String webUrl) {
		String smsBody = "我正在使用童迹,觉得真不错,推荐给你哦~";
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);  
		sendIntent.putExtra("sms_body", smsBody); 
		sendIntent.setType("vnd.android-dir/mms-sms");  
		context.startActivity(sendIntent);
	}
	
	protected void weChat() {
		String body = "我正在使用童迹,觉得真不错,推荐给你哦~";
		// Targets one fixed external package and share activity; if that package is missing,
		// shareMsg shows a toast instead.
		shareMsg("分享到...", body, null, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
	}
	
	/**
	 * An empty packageName opens a system chooser. A null or empty imgPath sends plain text, and a
	 * path to a missing file leaves the intent with no type or stream.
	 */
	private void shareMsg(String msgTitle, String msgText,
            String imgPath, String packageName, String activityName) {
		
		if (!TextUtils.isEmpty(packageName)&&!isAvilible(context, packageName)) {
			Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
		}else {
			   Intent intent = new Intent(Intent.ACTION_SEND); 
		        if (imgPath == null || imgPath.equals("")) {
		            intent.setType("text/plain"); // 纯文本 
		        } else {
		            File f = new File(imgPath);
		            if (f != null && f.exists() && f.isFile()) {
		                intent.setType("image/png");
		                Uri u = Uri.fromFile(f);
		                intent.putExtra(Intent.EXTRA_STREAM, u);
		            }
		        }
		        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		        intent.putExtra(Intent.EXTRA_TEXT, msgText);
		        // NEW_TASK lets this start from a non-Activity context.
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        if (!TextUtils.isEmpty(packageName)) {
		        	intent.setComponent(new ComponentName(packageName, activityName));
		        	context.startActivity(intent);
				}else{
					context.startActivity(Intent.createChooser(intent, msgTitle));
				}
		}
     
    }
	
	/**
	 * Plain view bags filled by the fill*Holder methods; each subclass adds the views its row
	 * layout holds.
	 */
	public static class BaseHolder {
		public ImageView headImage;
		public TextView titleTxt;
		public TextView timeTxt;
	}
	
	public static class DynamicHolder extends BaseHolder{
		public TextView tipTxt;
		public TextView descTxt;
		public TextView praiseTxt;
		public TextView shareTxt;
		public TextView atTxt; 
		public TextView atNamtTxt;
		public TextView countTxt;
		public LinearLayout imageLayout;
		public LinearLayout headLayout;
		public LinearLayout moreLayout;
		public ImageView dorpDownImage;
	}
	
	public static class NoticeHolder extends BaseHolder{
		public TextView tipTxt;
		public TextView descTxt;
		public LinearLayout imageLayout;
		public LinearLayout moreLayout;
		public ImageView dorpDownImage;
	}
	
	public static class WorkHolder extends BaseHolder{
		public TextView tipTxt;
		public TextView descTxt;
	}
	
	public static class StarRatingHolder extends BaseHolder{
		public TextView classTxt;
		public TextView publisherTxt;
		public View moreView;
	}

}
