/*
 * Hosts a five-tab bottom bar. Each tab row's click goes to setChioceItem, which resets every
 * tab's icon and text colour, hides every created tab fragment, then adds, re-creates or shows the
 * chosen one in R.id.content, all in one child-fragment transaction. Tab fragments are created on
 * first selection and kept in fields, so later selections only show them. Index 3 swaps in no
 * fragment: it opens AlbumActivity, or, without a login token, falls back to a rebuilt home tab.
 * init must bind the view fields before setChioceItem runs, because it writes to them.
 */
package com.solderio.parent.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solderio.common.fragment.BaseFragment;
import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.parent.R;
import com.solderio.parent.ui.hut.AlbumActivity;

/**
 * Bottom tab container switching between the main fragments
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Icons, labels and rows line up by tab index: home 0, dynamic 1, now 2, hut 3, more 4. These
	 * match the cases in onClick and setChioceItem.
	 */
	private ImageView homeImage, dynamicImage, nowImage, hutImage, moreImage;
	private TextView homeTxt, dynamicTxt, nowTxt, hutTxt, moreTxt;
	private LinearLayout homeLayout, dynamicLayout, nowLayout, hutLayout,
			moreLayout;
	/**
	 * Each stays null until its tab is first chosen, and hideFragments skips nulls.
	 */
	private HomeFragment homeFragment;
	private DynamicFragment dynamicFragment;
	private NowFragment nowFragment;
	private HutFragment hutFragment;
	private MoreFragment moreFragment;
	FragmentManager fManager;
	private View rootView;
	/**
	 * Preferences file whose isFirstIn flag openAlbum sets to false before it launches the album.
	 */
	private static final String SHAREDPREFERENCES_NAME = "com.solderio.parent.open.album";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = this.getActivity();
		// rootView is reused when this fragment's view is created again. It may then still sit in
		// its old parent, so it is detached below first, since a view can have only one parent and
		// adding it to the new container would otherwise throw.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fgt_main, null);
		}
		// Tab fragments live in this fragment's child manager, so a recreated activity restores
		// them with the MainFragment that holds their container.
		fManager = getChildFragmentManager();
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Runs on every call; for a reused rootView, findViewById returns the same children, so
		// the fields and listeners end up unchanged.
		init(rootView);
		// Without reload, this shows the existing home fragment, or adds one when homeFragment is
		// still null.
		setChioceItem(0, false);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	private void init(View view) {
		homeLayout = (LinearLayout) view.findViewById(R.id.home_layout);
		dynamicLayout = (LinearLayout) view.findViewById(R.id.dynamic_layout);
		nowLayout = (LinearLayout) view.findViewById(R.id.now_layout);
		hutLayout = (LinearLayout) view.findViewById(R.id.hut_layout);
		moreLayout = (LinearLayout) view.findViewById(R.id.more_layout);

		homeImage = (ImageView) view.findViewById(R.id.home_imageview);
		dynamicImage = (ImageView) view.findViewById(R.id.dynamic_imageview);
		nowImage = (ImageView) view.findViewById(R.id.now_imageview);
		hutImage = (ImageView) view.findViewById(R.id.hut_imageview);
		moreImage = (ImageView) view.findViewById(R.id.more_imageview);

		homeTxt = (TextView) view.findViewById(R.id.home_textview);
		dynamicTxt = (TextView) view.findViewById(R.id.dynamic_textview);
		nowTxt = (TextView) view.findViewById(R.id.now_textview);
		hutTxt = (TextView) view.findViewById(R.id.hut_textview);
		moreTxt = (TextView) view.findViewById(R.id.more_textview);

		homeLayout.setOnClickListener(this);
		dynamicLayout.setOnClickListener(this);
		nowLayout.setOnClickListener(this);
		hutLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
	}

	@Override
	protected void refresh(String... params) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {

		// Each row id maps to a fixed tab index, and an unmatched id does nothing.
		switch (view.getId()) {
		case R.id.home_layout:
			setChioceItem(0, false);
			break;
		case R.id.dynamic_layout:
			setChioceItem(1, false);
			break;
		case R.id.now_layout:
			setChioceItem(2, false);
			break;
		case R.id.hut_layout:
			setChioceItem(3, false);
			break;
		case R.id.more_layout:
			setChioceItem(4, false);
			break;

		}
	}

	/**
	 * index picks tab 0 to 4. When load is true, an existing fragment is replaced by a new
	 * instance instead of being shown: setChioceItem(0, true) with homeFragment set removes it and
	 * adds a new HomeFragment in the same transaction. An index outside 0 to 4 still clears the
	 * highlights, hides every fragment and commits, leaving the content area empty.
	 */
	public void setChioceItem(int index, boolean load) {
		FragmentTransaction fTransaction = fManager.beginTransaction();
		// Resetting and hiding everything first leaves only the chosen tab highlighted and visible
		// once the transaction commits.
		clearChioce();
		hideFragments(fTransaction);
		int orage = getResources().getColor(R.color.b_orage);
		switch (index) {
		case 0:
			homeImage.setImageResource(R.drawable.home_pressed);
			homeTxt.setTextColor(orage);
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				fTransaction.add(R.id.content, homeFragment);
			} else {
				// With load, the tab restarts from a new fragment instance rather than keeping its
				// old state.
				if (load) {
					fTransaction.remove(homeFragment);
					homeFragment = new HomeFragment();
					fTransaction.add(R.id.content, homeFragment);
				} else {
					fTransaction.show(homeFragment);
				}
			}
			break;
		case 1:
			dynamicImage.setImageResource(R.drawable.dynamic_pressed);
			dynamicTxt.setTextColor(orage);
			if (dynamicFragment == null) {
				dynamicFragment = new DynamicFragment();
				fTransaction.add(R.id.content, dynamicFragment);
			} else {
				if (load) {
					fTransaction.remove(dynamicFragment);
					dynamicFragment = new DynamicFragment();
					fTransaction.add(R.id.content, dynamicFragment);
				} else {
					fTransaction.show(dynamicFragment);
				}
			}
			break;
		case 2:
			nowImage.setImageResource(R.drawable.now_pressed);
			nowTxt.setTextColor(orage);
			if (nowFragment == null) {
				nowFragment = new NowFragment();
				fTransaction.add(R.id.content, nowFragment);
			} else {
				if (load) {
					fTransaction.remove(nowFragment);
					nowFragment = new NowFragment();
					fTransaction.add(R.id.content, nowFragment);
				} else {
					fTransaction.show(nowFragment);
				}
			}
			break;
		case 3:
			// No highlight and no fragment for this tab. openAlbum may call setChioceItem(0,
			// true), which begins and commits its own transaction; this outer one, holding only
			// the hides, commits after it.
			openAlbum();
			break;
		case 4:
			moreImage.setImageResource(R.drawable.more_pressed);
			moreTxt.setTextColor(orage);
			if (moreFragment == null) {
				moreFragment = new MoreFragment();
				fTransaction.add(R.id.content, moreFragment);
			} else {
				if (load) {
					fTransaction.remove(moreFragment);
					moreFragment = new MoreFragment();
					fTransaction.add(R.id.content, moreFragment);
				} else {
					fTransaction.show(moreFragment);
				}
			}
			break;
		}
		// commit schedules the transaction to run later on the main thread rather than at once.
		fTransaction.commit();
	}

	private void openAlbum() {
		// With no token, the user is sent back to a rebuilt home tab and shown a login message.
		if (TextUtils.isEmpty(ServerBaseHelper.getUser().token)) {
			setChioceItem(0, true);
			show("请先登录!");
		} else {
			// isFirstIn is written as false on every launch, not only the first one.
			SharedPreferences preferences = context.getSharedPreferences(
					SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("isFirstIn", false);
			editor.commit();
			Intent intent = new Intent();
			intent.setClass(context, AlbumActivity.class);
			// onActivityResult does not check this request code, so any result returning here
			// rebuilds the home tab.
			startActivityForResult(intent, 1);
		}
	}

	private void hideFragments(FragmentTransaction fragmentTransaction) {
		if (homeFragment != null) {
			fragmentTransaction.hide(homeFragment);
		}
		if (dynamicFragment != null) {
			fragmentTransaction.hide(dynamicFragment);
		}
		if (nowFragment != null) {
			fragmentTransaction.hide(nowFragment);
		}
		if (hutFragment != null) {
			fragmentTransaction.hide(hutFragment);
		}
		if (moreFragment != null) {
			fragmentTransaction.hide(moreFragment);
		}

	}

	/**
	 * Puts all five tabs back to their normal icon and black text, for setChioceItem to highlight
	 * one. It reads resources through context, so onCreateView must have set context first.
	 */
	public void clearChioce() {
		int black = context.getResources().getColor(R.color.b_black);
		homeImage.setImageResource(R.drawable.home_normal);
		homeTxt.setTextColor(black);
		dynamicImage.setImageResource(R.drawable.dynamic_normal);
		dynamicTxt.setTextColor(black);
		nowImage.setImageResource(R.drawable.now_normal);
		nowTxt.setTextColor(black);
		hutImage.setImageResource(R.drawable.hut_normal);
		hutTxt.setTextColor(black);
		moreImage.setImageResource(R.drawable.more_normal);
		moreTxt.setTextColor(black);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Back from the album: reload the home tab
		setChioceItem(0, true);
		// Neither requestCode nor resultCode is examined, so a cancelled album also rebuilds the
		// home tab.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
