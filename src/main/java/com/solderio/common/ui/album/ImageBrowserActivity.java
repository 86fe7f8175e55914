/*
 * Full-screen image viewer that pages through a list of photo maps passed in the launching intent.
 * init reads the extras, picks single-photo or album mode from the list size, and hands the list
 * to an ImageBrowserAdapter inside a ScrollViewPager. In album mode the pager starts deep inside a
 * very long virtual range so swiping works both ways, and onPageSelected folds the virtual index
 * back into an "(n/total)" counter. Tapping an image toggles the title and bottom bars, and
 * onDestroy releases the shared list, the adapter data and the bar's background drawable.
 */
package com.solderio.common.ui.album;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderio.common.ui.BaseActivity;
import com.gm.baby.lib.R;

import java.util.List;
import java.util.Map;

/**
 * @description 图片浏览
 */
public class ImageBrowserActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ScrollViewPager mSvpPager;
	private TextView mPtvPage;
	private ImageView mIvDownload;

	/**
	 * Default mode; init overwrites it with the "image_type" extra, then again from the list size
	 * when the list holds at least one entry.
	 */
	private String mType = "image_photo";
	private List<Map> mPhotos;
	/**
	 * mPosition is the pager's virtual index in album mode, not an index into mPhotos; mTotal is
	 * the real photo count and stays 0 outside album mode.
	 */
	private int mPosition, mTotal;
	private ImageBrowserAdapter mAdapter;

	private String title;
	private TextView titleTxt;
	private View titleBarView;

	private View bottomBarView;

	public interface ViewOnClickListener {
		/**
		 * imageView 点击回调
		 */
		void onClick();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this.getApplicationContext();
		this.setContentView(R.layout.atv_imagebrowser);
		// initView must run first: init writes to titleTxt, which initView looks up.
		initView();
		init();
	}

	/**
	 * 初始化控件、变量
	 */
	private void initView() {
		titleTxt = (TextView) findViewById(R.id.title_text);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			titleTxt.setText(title);
		}
		mSvpPager = (ScrollViewPager) findViewById(R.id.imagebrowser_svp_pager);
		mPtvPage = (TextView) findViewById(R.id.imagebrowser_ptv_page);
		mIvDownload = (ImageView) findViewById(R.id.imagebrowser_iv_download);
		mSvpPager.setOnPageChangeListener(this);
		titleBarView = findViewById(R.id.title_bar);
		bottomBarView = findViewById(R.id.bottom_bar);
		// Kept in d so onDestroy can detach it; alpha 100 out of the 0–255 range makes the bar's
		// background partly see-through.
		d = bottomBarView.getBackground();
		if(d != null){
			d.setAlpha(100);
		}
	}

	/**
	 * 初始化控件、变量
	 */
	private void init() {
		mPhotos = (List<Map>) getIntent().getSerializableExtra("ACTION_SEND_DATA_KEY");
		title = getIntent().getStringExtra("title");
		mType = getIntent().getStringExtra("image_type");
		mPosition = getIntent().getIntExtra("position", 0);
		// Size overrides the extra: one photo forces single mode and more than one forces album
		// mode, while a null or empty list keeps whatever the extra said.
		if((mPhotos != null) && (mPhotos.size() == 1)){
			mType = "image_photo";
		}
		if((mPhotos != null) && (mPhotos.size() > 1)){
			mType = "image_album";
		}
		Log.i(TAG, "【mType】"+mType);
		ViewOnClickListener viewOnClickListener = new ViewOnClickListener(){
			
			@Override
			public void onClick() {
				if(titleBarView.getVisibility() == View.VISIBLE){
					titleBarView.setVisibility(View.GONE);
					bottomBarView.setVisibility(View.GONE);
				}else{
					titleBarView.setVisibility(View.VISIBLE);
					bottomBarView.setVisibility(View.VISIBLE);
				}
				
			}
			
		};
		if ("image_album".equals(mType)) {
			mIvDownload.setVisibility(View.VISIBLE);
			mTotal = mPhotos.size();
			if (mPosition > mTotal) {
				mPosition = mTotal - 1;
			}
			if (mTotal > 1) {
				// Example: with 3 photos and position 1 this gives 3001; 3001 % 3 = 1, so the
				// counter reads "(2/3)" and there are 3001 pages to swipe back through.
				mPosition += mTotal * 1000;// 从中间位置开始，使首张图片也能向前滑动
				int x = (mPosition % mTotal) + 1;
				titleTxt.setText(title);
				mPtvPage.setText("(" + x + "/" + mTotal + ")");
				mAdapter = new ImageBrowserAdapter(context, mPhotos, mType, imageLoader, viewOnClickListener);
				mSvpPager.setAdapter(mAdapter);
				mSvpPager.setCurrentItem(mPosition, false);
			}
		} else if ("image_photo".equals(mType)) {
			// Single mode hides the download icon, shows a fixed "(1/1)" counter and leaves the
			// pager on its first page.
			mIvDownload.setVisibility(View.GONE);
			titleTxt.setText(title);
			mPtvPage.setText("(1/1)");
			mAdapter = new ImageBrowserAdapter(context, mPhotos, mType, imageLoader, viewOnClickListener);
			mSvpPager.setAdapter(mAdapter);
		}
		
		// An empty listener still makes the bar clickable, so taps on it are consumed by the bar
		// instead of passing to the views under it.
		bottomBarView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		Display display = getWindowManager().getDefaultDisplay();
		showpicScreenHeight = display.getHeight();
		showpicScreenWidth = display.getWidth();
		
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

    protected int showpicScreenWidth = 0;	
	protected int showpicScreenHeight = 0;

	@Override
	public void onPageScrollStateChanged(int index) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		// index is virtual: with mTotal 4, index 4002 gives 4002 % 4 = 2, shown as "(3/4)".
		mPosition = index;
		int x = (mPosition % mTotal) + 1;
		titleTxt.setText(title);
		mPtvPage.setText("(" + x + "/" + mTotal + ")");
	}

	@Override
	protected void refresh(String... params) {
	}
	
    public boolean isDestory=false;  
    Drawable d;    
		
	@Override
	protected void onDestroy() {
		isDestory=true;		 
		if(d!=null){
			d.setCallback(null);
			d = null;
		}	
		// The adapter holds this same list object, so clearing it here also empties the adapter's
		// data before clearAll runs.
		if(mPhotos != null){
			mPhotos.clear();
			mPhotos = null;
		}
		
		if(mAdapter != null){
			mAdapter.clearAll();
		}
		
		if(mSvpPager != null){
			mSvpPager.destroyDrawingCache();
			mSvpPager = null;
		}
		
		super.onDestroy();
	}
}
