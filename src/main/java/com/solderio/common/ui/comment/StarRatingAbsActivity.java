package com.solderio.common.ui.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solderio.common.adapter.StarRatingAdapter;
import com.solderio.common.application.BaseApplication;
import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.model.Notice;
import com.solderio.common.model.result.NoticesResult;
import com.solderio.common.model.template.Result;
import com.solderio.common.override.widget.listview.MsgListView;
import com.solderio.common.task.CommonTask;
import com.solderio.common.ui.BaseActivity;
import com.solderio.common.util.GsonUtil;
import com.gm.baby.lib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class StarRatingAbsActivity extends BaseActivity 
		implements View.OnClickListener, CommonTask.IAsyncListener, MsgListView.IXListViewListener{
	StarRatingAdapter adapter;
	MsgListView listView;
	List<Notice> dataList = new ArrayList<Notice>();
	CommonTask commonTask;
	boolean isLoadMore = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.atv_star_rating);
		initView();
		super.onCreate(savedInstanceState);
	}
	
	private void initView(){
		((TextView) findViewById(R.id.title_text)).setText("星级点评");
		listView = (MsgListView)findViewById(R.id.list_star_rating);
		adapter = new StarRatingAdapter(context, dataList);
		listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setDivider(null);
        listView.setDividerHeight(20);
		listView.setAdapter(adapter);
        findViewById(R.id.title_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.title_left) {
			finish();
		} 
	}

	@Override
	protected void refresh(String... params) {
		if (!isNetworkConnected()) {
			show(R.string.tip_check_network);
		} else {
			isLoadMore = false;
			if (commonTask != null) 
				commonTask.cancel(true);
			commonTask = new CommonTask<>(this);
			commonTask.execute();
		}
	}

	@Override
	public void before() {
		showLoadingDialog(R.string.tip_loading, false);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Result execute(Object... params) {
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("token", ServerBaseHelper.getUser().token);
		paramsMap.put("type", "START_REVIEW_NOTICE");
		String retStr = "";
		if(TextUtils.equals("1", BaseApplication.role)){
			retStr = babyController.post(ServerBaseHelper.ACTION_QUERY_NOTICES_ME, paramsMap);
		}else if(TextUtils.equals("2", BaseApplication.role)){
			retStr = babyController.post(ServerBaseHelper.ACTION_QUERY_NOTICES_ME, paramsMap);
		}
		NoticesResult result;
		if (TextUtils.isEmpty(retStr)) {
			result = null;
		} else {
			result = GsonUtil.json2Obj(retStr, NoticesResult.class);
			if(result == null) result = new NoticesResult();
			result.setRetMsg(retStr);
		}
		return result;
	}

	@Override
	public void after(Result result) {
		if(result instanceof NoticesResult){
			NoticesResult noticeResult = (NoticesResult)result;
			if( noticeResult.notices != null ){
				if(!isLoadMore) dataList.clear();
				dataList.addAll(noticeResult.notices);
				adapter.notifyDataSetChanged();
			}
		}
		reset();
		closeLoadingDialog();
	}
	
	private void reset() {
		isLoadMore = false;
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		if (!isNetworkConnected()) {
			show(R.string.tip_check_network);
		} else {
			if (commonTask != null) 
				commonTask.cancel(true);
			isLoadMore = true;
			commonTask = new CommonTask<>(this);
			commonTask.execute();
		}
	}
}
