/*
 * Runs the home screen as a sliding menu, with a LeftFragment in the left pane and a switchable
 * fragment in the content pane. onCreate hides the title, sets the layout and builds the home
 * fragment from FragmentFactory. init then places both fragments in one transaction. The two
 * switchContent overloads replace the content pane and, 50 ms later, slide the menu back to the
 * content; toggle flips between menu and content based on the menu's own flag. A back press exits
 * the app only when it follows another back press within waitTime.
 */
package com.solderio.parent.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solderio.common.application.BaseApplication;
import com.solderio.common.override.widget.SlidingMenu;
import com.solderio.parent.R;
import com.solderio.parent.factory.FragmentFactory;
import com.solderio.parent.fragment.LeftFragment;

import java.util.HashMap;

public class HomeActivity extends BaseFragmentParentActivity implements
		View.OnClickListener {

	/**
	 * Returns null until init has run inside onCreate.
	 */
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	BaseApplication application;

	private SlidingMenu mSlidingMenu;
	private View centerView;
	private LeftFragment leftFragment;

	/**
	 * Set by init and by both switchContent overloads, so it names whatever fragment was last put
	 * into content_frame.
	 */
	private android.support.v4.app.Fragment currentFramgent = null;
	/**
	 * Milliseconds within which a second back press counts as a double press.
	 */
	private long waitTime = 1000;
	/**
	 * Time of the last back press that showed the toast. Starting at 0 means the first press
	 * always shows the toast.
	 */
	private long touchTime = 0;

	public android.support.v4.app.Fragment getCurrentFramgent() {
		return currentFramgent;
	}

	public void setCurrentFramgent(
			android.support.v4.app.Fragment currentFramgent) {
		this.currentFramgent = currentFramgent;
	}

	/** 功能对应的fragment集合 */
	private HashMap<String, Fragment> fragments = new HashMap<String, Fragment>();

	public HashMap<String, Fragment> getFragments() {
		return fragments;
	}

	public void setFragments(HashMap<String, Fragment> fragments) {
		this.fragments = fragments;
	}

	/**
	 * Set by onCreate and by switchContent(String) only; the Fragment overload leaves it
	 * unchanged.
	 */
	private Fragment mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request above has to come before any content is set, so it precedes both
		// super.onCreate and setContentView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_home);
		// mContent must exist before init, because init puts it into content_frame.
		mContent = FragmentFactory.getFragment(this, FragmentFactory.HOME);

		init();
		getBaseApplication().updateClient(false);
	}

	private void init() {

		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);

		// attachToRoot is false so the SlidingMenu adds the views itself through setLeftView and
		// setCenterView, while the parent still supplies layout params.
		View leftView = getLayoutInflater().inflate(R.layout.frame_left,
				mSlidingMenu, false);
		centerView = getLayoutInflater().inflate(R.layout.frame_content,
				mSlidingMenu, false);

		mSlidingMenu.setLeftView(leftView);
		mSlidingMenu.setCenterView(centerView);

		// This runs after both views are attached, because left_frame and content_frame live
		// inside them. One transaction fills both panes.
		android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		leftFragment = new LeftFragment();

		ft.replace(R.id.left_frame, leftFragment);
		ft.replace(R.id.content_frame, mContent);

		setCurrentFramgent(mContent);

		ft.commit();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public void toggle() {
		// A true flag is read as the content being visible. The method then opens the left menu
		// and clears the flag; otherwise it shows the content and sets the flag.
		if (mSlidingMenu.isShowContext()) {
			mSlidingMenu.showLeftView();
			mSlidingMenu.setShowContext(false);
		} else {
			mSlidingMenu.showContent();
			mSlidingMenu.setShowContext(true);
		}
	}

	public void switchContent(final Fragment fragment) {
		setCurrentFramgent(fragment);
		getSupportFragmentManager().beginTransaction()
				.setTransition(R.anim.slide_in_left)
				.replace(R.id.content_frame, fragment).commit();

		// commit is asynchronous, so the slide back to the content is delayed 50 ms to let the new
		// fragment be attached first.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mSlidingMenu.showContent();
			}
		}, 50);

	}

	public void switchContent(String fragmentId) {
		// fragmentId is a FragmentFactory key such as FragmentFactory.HOME.
		Fragment fragment = FragmentFactory.getFragment(this, fragmentId);
		mContent = fragment;
		setCurrentFramgent(mContent);
		getSupportFragmentManager().beginTransaction()
				.setTransition(R.anim.slide_in_left)
				.replace(R.id.content_frame, fragment).commit();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mSlidingMenu.showContent();
			}
		}, 50);

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void finish() {
		super.finish();
	}



	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing is true only when the activity is really closing, so rotation or going to
		// the background keeps the layout.
		if (isFinishing()) {
			// 当应用退出时，将Activity界面设置为空内容
			setContentView(new FrameLayout(this));
		}
	}

	@Override
	protected void onResume() {

		// Portrait is forced again on every resume, before super.onResume.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;

		// Only key-down events are handled here. Key-up and other actions go straight to the
		// superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				long currentTime = System.currentTimeMillis();

				// Example: with touchTime 0, a press at 5000 gives 5000 >= 1000, so the toast
				// shows and touchTime becomes 5000. A press at 5600 gives 600 < 1000 and exits. A
				// press at 6200 instead would show the toast again.
				if ((currentTime - touchTime) >= waitTime) {
					Toast.makeText(context,
							getString(R.string.more_click_will_quit),
							Toast.LENGTH_SHORT).show();
					touchTime = currentTime;
				} else {
					// 当用户双击时退出
					BaseApplication.exit();
				}

				// result stays true for back, so the default back behaviour never closes the
				// activity directly.
				break;

			default:
				result = super.onKeyDown(keyCode, event);
				break;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	
	@Override
	protected void refresh(String... param) {
		
	}
	
	
	
}
