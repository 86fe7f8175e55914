/*
 * Builds a titled screen whose body is a MonitorListView of type TYPE_NOW_CLASS. The list is added
 * into the now_tab layout and loads its data at once. It reaches this fragment's loading dialogs
 * and network check through the callback, which forwards each call to the matching BaseFragment
 * method. In the title bar, the left image toggles the host HomeActivity and the right image opens
 * NoticeActivity.
 */
package com.solderio.parent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solderio.common.fragment.BaseFragment;
import com.solderio.common.override.widget.CommonListView;
import com.solderio.parent.R;
import com.solderio.parent.override.widget.MonitorListView;
import com.solderio.parent.ui.HomeActivity;
import com.solderio.parent.ui.notice.NoticeActivity;
import com.google.gson.internal.StringMap;

public class NowFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	protected MonitorListView classMonitor;
	/**
	 * Passed as the last argument of the MonitorListView constructor.
	 */
	protected final int TYPE_NOW_CLASS = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = this.getActivity();
		// Inflated with no parent, so the root layout params of fgt_now are not resolved against a
		// container.
		View view = inflater.inflate(R.layout.fgt_now, null);
		init(view);
		super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	private void init(View view) {
		LinearLayout nowTabLayout = (LinearLayout) view
				.findViewById(R.id.now_tab);
		((TextView) view.findViewById(R.id.title_text)).setText("童迹");
		ImageView rightImage = (ImageView) view.findViewById(R.id.title_right);
		rightImage.setImageResource(R.drawable.icon_message);
		rightImage.setVisibility(View.VISIBLE);
		ImageView leftImage = (ImageView) view.findViewById(R.id.title_left);
		leftImage.setImageResource(R.drawable.icon_head);
		leftImage.setVisibility(View.VISIBLE);
		// callback is set by a field initialiser, so it already exists when init runs from
		// onCreateView.
		classMonitor = new MonitorListView(getActivity(), imageLoader, callback,
				TYPE_NOW_CLASS);
		nowTabLayout.addView(classMonitor);
		leftImage.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		// Data loading starts only after the list is attached and both title listeners are set.
		classMonitor.initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			((HomeActivity) getActivity()).toggle();
			break;
		case R.id.title_right:
			Intent intent = new Intent();
			intent.setClass(context, NoticeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void refresh(String... params) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		log.info("result:", "requestCode: " + requestCode + " resultCode: "
				+ resultCode);
	}

	/**
	 * Lets the list show and close loading dialogs and check the network by forwarding each call
	 * to this fragment.
	 */
	private CommonListView.ICallback callback = new CommonListView.ICallback() {

		@Override
		public void showLoadingDialog(boolean cancelable) {
			NowFragment.this.showLoadingDialog(cancelable);
		}

		@Override
		public void showLoadingDialog(int resId, boolean cancelable) {
			NowFragment.this.showLoadingDialog(resId, cancelable);
		}

		@Override
		public void showLoadingDialog() {
			NowFragment.this.showLoadingDialog();
		}

		@Override
		public boolean isNetworkConnected() {
			return NowFragment.this.isNetworkConnected();
		}

		@Override
		public void closeLoadingDialog() {
			NowFragment.this.closeLoadingDialog();

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		StringMap dataMap = (StringMap) parent.getItemAtPosition(position);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
