/*
 * Shows the list of common notices fetched from the server, with pull-to-refresh as the only
 * reload gesture. Both refresh and onRefresh cancel any earlier CommonTask and start a new one
 * with this activity as its listener. execute posts type COMMON_NOTICE to the notices action and
 * parses the reply into a NoticesResult. after copies the notices into dataList, tells the
 * adapter, then stops the list indicators and closes the loading dialog.
 */
package com.solderio.parent.ui.notice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solderio.common.adapter.NoticeAdapter;
import com.solderio.common.model.Notice;
import com.solderio.common.model.result.NoticesResult;
import com.solderio.common.model.template.Result;
import com.solderio.common.override.widget.listview.MsgListView;
import com.solderio.common.task.CommonTask;
import com.solderio.common.util.GsonUtil;
import com.solderio.parent.R;
import com.solderio.parent.helper.ServerHelper;
import com.solderio.parent.ui.BasePatentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通知列表
 */
public class NoticeActivity extends BasePatentActivity implements View.OnClickListener, CommonTask.IAsyncListener,
		MsgListView.IXListViewListener {
	MsgListView listView;
	/**
	 * Handed to NoticeAdapter in initView, so it is cleared and refilled in place; assigning a new
	 * list would leave the adapter showing the old one.
	 */
	List<Notice> dataList = new ArrayList<Notice>();
	NoticeAdapter adapter;
	CommonTask commonTask;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.atv_notice);
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		((TextView) findViewById(R.id.title_text)).setText("通知");
		listView = (MsgListView) findViewById(R.id.list_notice);
		adapter = new NoticeAdapter(context,imageLoader,dataList);
		// Load-more stays off, which matches the empty onLoadMore.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		findViewById(R.id.title_left).setOnClickListener(this);
		
	}
	
	@Override
	protected void refresh(String... params) {
		//获取列表数据
		if(commonTask != null){
			// The earlier task is cancelled before the field is overwritten, so its reference is
			// not lost while it may still be running.
			commonTask.cancel(true);
		}
		commonTask = new CommonTask(this);
		commonTask.execute();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.title_left){
			finish();
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
	}
	
	/**
	 * 加载完毕后重置
	 */
	private void reset() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	
	//******AsysnOperation********
	
	@Override
	public void before() {
		if (!isNetworkConnected()) {
			show(R.string.tip_check_network);
		} else {
			showLoadingDialog(R.string.tip_loading, false);
		}
	}

	@Override
	public Result execute(Object... params) {
		NoticesResult data = null;
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("type", "COMMON_NOTICE");
		String action = ServerHelper.ACTION_QUERY_NOTICES;
		String retStr = babyController.post(action, paramsMap);
		// An empty reply returns null, and after then only resets the list and closes the dialog.
		// A reply that parses to null still becomes an empty NoticesResult carrying the raw text,
		// so after sees null notices and keeps the current items.
		if (!TextUtils.isEmpty(retStr)) {
			data = GsonUtil.json2Obj(retStr, NoticesResult.class);
			if (data == null) {
				data = new NoticesResult();
			}
			data.setRetMsg(retStr);
		}
		return data;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void after(Result result) {
	if (result instanceof NoticesResult) { 
			NoticesResult noticesResult = (NoticesResult) result;
			// A null list keeps what is on screen, while an empty list clears it.
			if (noticesResult.notices != null) {
				dataList.clear();
				dataList.addAll(noticesResult.notices);
				adapter.notifyDataSetChanged();
			}
		}
		// Runs for every outcome, so the pull spinner and dialog never stay up after a reply.
		reset();
		closeLoadingDialog();
	}

	@Override
	public void onRefresh() {
		// Without a login token the pull is answered at once with a prompt, and reset stops the
		// spinner that the gesture started.
		if (TextUtils.isEmpty(ServerHelper.getUser().token)) {
			show("请先登录!");
			reset();
		} else {
			if (commonTask != null) {
				commonTask.cancel(true);
			}
			if (!isNetworkConnected()) {
				reset();
				show(R.string.tip_check_network);
			} else {
				commonTask = new CommonTask(NoticeActivity.this);
				commonTask.execute();
			}
		}

	}

	@Override
	public void onLoadMore() {
		
	}
}
