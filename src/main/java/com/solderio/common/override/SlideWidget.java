/*
 * Builds a banner carousel on ViewFlipper with one page per Banner. Each page shows a bitmap or an
 * image loaded by URL, and a click on it goes to OnClickCallback together with that page's Banner.
 * Pages move by horizontal swipes, handled in onInterceptTouchEvent and onTouchEvent, or by a
 * Timer started with startSildeShow. The Timer posts messages to mHandler, which flips the page on
 * the handler's thread. directionFlag keeps the direction of the last swipe and decides whether
 * automatic rotation goes forward or backward. stopSildeShow or finish ends the timer, and finish
 * also drops pending flips.
 */
package com.solderio.common.override;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.model.Banner;
import com.solderio.common.tool.ImageTool;
import com.gm.baby.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页轮询控件
 * 左右手势和自动轮播 两种方式
 **/

@SuppressLint("HandlerLeak")
public class SlideWidget extends ViewFlipper {

	/**
	 * Only one timer and task pair is live at a time, because startSildeShow cancels the previous
	 * pair before it makes a new one.
	 */
	private Timer timer;
	private TimerTask ttask;

	public interface OnClickCallback {
		void onClick(View view, Banner banner);
	}

	private OnClickCallback onClickCallback;

	private Context mContext;

	private int resId;

	/**
	 * Raw screen X of the last ACTION_DOWN, the origin for measuring a swipe.
	 */
	private int moveFlag;

	/**
	 * True by default and after a swipe to the right, which makes automatic rotation show the
	 * previous page; false after a swipe to the left, which makes it show the next page.
	 */
	private boolean directionFlag = true;

	private int imageCount = 0;

	private boolean startFlag = true;

	// 图片资源列表
	private ArrayList<Bitmap> newsForBit = null;
	private ArrayList<Banner> slideList = null;

	private long showtime = 5000;
	
	/**
	 * 子线程更新UI
	 */

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// mHandler is created without a Looper argument, so this runs on the thread that
			// constructed the widget. Senders only post code 100 for the next page and 101 for the
			// previous one; other codes are ignored.
			switch (msg.what) {
			case 100:
				showNext();
				break;
			case 101:
				showPrevious();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/***
	 * 有参构造器
	 * 
	 * @param context
	 * @param slideList
	 * @param resId
	 */
	public SlideWidget(Context context, ArrayList<Banner> slideList, int resId,
			OnClickCallback onClickCallback) {
		super(context);
		this.mContext = context;
		this.slideList = slideList;
		this.imageCount = slideList.size();
		this.onClickCallback = onClickCallback;
		addViewToFlipper();
	}
	
	public void setSlideList(ArrayList<Banner> slideList) {
		// A different list passed earlier is emptied before the new one replaces it, so a caller
		// still holding it sees it cleared. All pages are then rebuilt.
		if (this.slideList != slideList) this.slideList.clear();
		this.slideList = slideList;
		this.removeAllViews();
		this.imageCount = slideList.size();
		addViewToFlipper();
	}

	public int getCount() {
		return imageCount;
	}

	/**
	 * 屏蔽滑动事件向子控件传递
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A gesture is claimed once it moves more than 10 px, which sends it on to onTouchEvent
		// below; a tap stays with the image and its click listener.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) moveFlag = (int) ev.getRawX();
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs((int) ev.getRawX() - moveFlag) > 10;
	}

	/**
	 * 设置左右切换成
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int x = (int) event.getRawX();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 获取当前值
			moveFlag = x;
			break;

		case MotionEvent.ACTION_UP:
			// 获取偏移量
			int m = x - moveFlag;

			// 如果偏移量大于10像素
			if (m > 10) {
				// 上一帧布局
				directionFlag = true;

				// These animations stay set after the swipe, so later automatic flips use them
				// too.
				this.setInAnimation(mContext, R.anim.push_right_in);
				this.setOutAnimation(mContext, R.anim.push_right_out);

				showPrevious();

			} else if (m < -10) {
				// 下一帧布局
				directionFlag = false;

				this.setInAnimation(mContext, R.anim.push_left_in);
				this.setOutAnimation(mContext, R.anim.push_left_out);

				showNext();
			}
			break;
		default:
			break;
		}

		return true; // 返回true 子控件不会继续相应 onTouch事件
	}

	/**
	 * 将布局添加ViewFlipper里
	 */
	public void addViewToFlipper() {
		// Appends pages without removing existing ones; setSlideList clears the views first.
		for (int i = 0; i < imageCount; i++) {
			addView(addMyView(i), i);
		}

		// Animations and the drawing cache are set only with two or more pages, since a single
		// page has nothing to flip to.
		if (imageCount >= 2) {
			// 设置图片入场和退场动画
			this.setInAnimation(mContext, R.anim.push_left_in);
			this.setOutAnimation(mContext, R.anim.push_left_out);
			this.setPersistentDrawingCache(ViewFlipper.PERSISTENT_SCROLLING_CACHE
					| ViewFlipper.PERSISTENT_ANIMATION_CACHE);
		}
	}

	/**
	 * 实例化Flipper容器里面的Layout布局
	 * 
	 * @param position
	 * @return
	 */
	public View addMyView(int position) {
		final Banner banner = slideList.get(position);
		RelativeLayout r = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.widget_silde, null);
		ImageView imageView = (ImageView) r.findViewById(R.id.imageView1);
		// 默认图片
		if (resId > 0) {
			try {
				imageView.setImageResource(resId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A bitmap list from setNewsPhotoForBitmap takes precedence. Otherwise the URL is
		// ServerBaseHelper.ACTION_DOWNLOAD_FILE plus "?fileId=" and the banner's picId.
		if (newsForBit != null || slideList != null) {
			// 如果系统自带了图片就使用自带的
			if (newsForBit != null) {
				imageView.setImageBitmap(newsForBit.get(position));
			} else if (banner != null) {
				try {
					String url = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + banner.picId; 
					ImageLoader.getInstance().displayImage(url,
							imageView, ImageTool
									.getOptionsBanner());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// The listener captures this page's Banner, so the callback receives the banner that was
		// shown.
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (onClickCallback != null) {
					onClickCallback.onClick(view, banner);
				}
			}
		});

		return r;
	}

	/**
	 * 设置新闻图片
	 * 
	 * @param newsForBit
	 */
	public void setNewsPhotoForBitmap(ArrayList<Bitmap> newsForBit) {
		this.newsForBit = newsForBit;
		// Only records the bitmaps and their count. Existing pages are not rebuilt, so the bitmaps
		// appear only in pages made later by addMyView.
		this.imageCount = newsForBit.size();
	}

	/**
	 * 设置左右切换动画
	 * 
	 * @param inAnimation
	 * @param outAnimation
	 */
	public void setAnimation(Animation inAnimation, Animation outAnimation) {
		this.setInAnimation(inAnimation);
		this.setOutAnimation(outAnimation);
	}

	/**
	 * 设置切换时长
	 * 
	 * @param time
	 */
	public void setShowTime(long time) {
		this.showtime = time;
	}

	/**
	 * 幻灯片轮询线程
	 */

	Thread mSildeShowThread = new Thread(new Runnable() {

		@Override
		public void run() {
			while (startFlag) {
				try {
					Thread.sleep(showtime);// 轮询时间
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();

				if (directionFlag) {
					msg.what = 101;
				} else {
					msg.what = 100;
				}
				mHandler.sendMessage(msg);
			}
		}
	});

	/**
	 * 开始计时器轮询滚动
	 */
	public void startSildeShow() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (ttask != null) {
			ttask.cancel();
			ttask = null;
		}
		timer = new Timer();
		ttask = new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				if (directionFlag) {
					msg.what = 101;
				} else {
					msg.what = 100;
				}
				mHandler.sendMessage(msg);
			}
		};
		// The first flip comes after 1 second, then one every 3 seconds. The task runs on the
		// Timer's thread and only sends a message, leaving the view change to mHandler.
		timer.schedule(ttask, 1000, 3000);
	}

	/**
	 * 停止轮询
	 */
	public void stopSildeShow() {
		if (timer != null) {
			timer.cancel();
		}
		if (ttask != null) {
			ttask.cancel();
		}
		timer = null;
		ttask = null;
	}

	/**
	 * 重新启动轮询
	 */
	public void restartSildeShow() {
		startFlag = true;
	}

	public void finish() {
		stopSildeShow();
		// Removing queued 100 and 101 messages stops a flip the timer already sent from running
		// after finish.
		if (mHandler != null) {
			mHandler.removeMessages(100);
			mHandler.removeMessages(101);
		}
	}
}
