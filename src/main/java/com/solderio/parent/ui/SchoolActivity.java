/*
 * Lists schools fetched from the server and returns the tapped one to the caller. refresh starts a
 * CommonTask with this activity as listener. The task's before shows a loading dialog, execute
 * posts ACTION_QUERY_ALL_SCHOOL and parses the JSON into a MultiResult of School, and after closes
 * the dialog and appends the parsed schools to dataList. SchoolAdapter shares that same list.
 * Tapping a row returns the School under ACTION_RET_DATA_KEY with result code 1.
 */
package com.solderio.parent.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solderio.parent.helper.ServerHelper;
import com.solderio.common.model.School;
import com.solderio.common.model.template.MultiResult;
import com.solderio.common.model.template.Result;
import com.solderio.common.task.CommonTask;
import com.solderio.common.util.GsonUtil;
import com.solderio.parent.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SchoolActivity extends BasePatentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CommonTask.IAsyncListener {

	private ListView listView;
	private SchoolAdapter adapter;
	/**
	 * The same instance is handed to SchoolAdapter, so adding to it and calling
	 * notifyDataSetChanged updates the list view.
	 */
	List<School> dataList = new ArrayList<School>();

	private CommonTask commonTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout and views are set up before super.onCreate, so they already exist when the
		// base class's onCreate runs.
		setContentView(R.layout.atv_school);
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		((TextView) findViewById(R.id.title_text)).setText("选择学校");
		listView = (ListView) findViewById(R.id.list_school);
		adapter = new SchoolAdapter(context, dataList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
	}

	@Override
	protected void refresh(String... param) {

		// Any earlier task is cancelled before a new one takes its place in commonTask.
		if (commonTask != null) {
			commonTask.cancel(true);
		}

		commonTask = new CommonTask(this);
		commonTask.execute();

	}

	/*
	 * 重写finish方法
	 * @see android.app.Activity#finish()
	 */
	public void finish() {
		// 此处将任务取消,避免Activity销毁前,异步任务还继续执行
		if (commonTask != null) {
			commonTask.cancel(true);
		}
		super.finish();
	}

	/*
	 * 实现AnsyTask异步任务接口 当执行异步后台任务前调用此方法,主要做一些准备工作
	 */
	@Override
	public void before() {

		showLoadingDialog(R.string.tip_loading, false);
	}

	/**
	 * 实现AnsyTask异步任务接口 执行异步后台任务
	 */
	@Override
	public Result execute(Object... param) {
		// The query is posted with no parameters.
		HashMap<String, Object> params = new HashMap<String, Object>();

		String retstr = babyController.post(ServerHelper.ACTION_QUERY_ALL_SCHOOL, params);

		MultiResult<School> result = null;

		// A null or empty reply leaves result null. In after, null fails the instanceof check, so
		// nothing is added.
		if (!TextUtils.isEmpty(retstr)) {
			// 获得Type类型
			Type type = new TypeToken<MultiResult<School>>() {}.getType();
			result = GsonUtil.json2Obj(retstr, type);

			// Unparseable JSON still yields an empty MultiResult, so after runs its normal path.
			// The raw reply is kept in retMsg.
			if (result == null) {
				result = new MultiResult<School>();
			}

			result.setRetMsg(retstr);

		}

		return result;
	}

	/* 实现AnsyTask异步任务接口 */
	@Override
	public void after(Result resp) {

		closeLoadingDialog();
		if (resp instanceof MultiResult) {
			MultiResult<School> reps = (MultiResult<School>) resp;
			if (reps.responses != null) {
				// Rows are appended and never cleared, so each completed refresh adds to what is
				// already shown.
				dataList.addAll(reps.responses);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// This goes through SchoolAdapter.getItem, so the object comes from dataList at that
		// index.
		School sc = (School) parent.getItemAtPosition(position);
		if (sc != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("ACTION_RET_DATA_KEY", sc);
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
		}
	}

	/**
	 * Holds the caller's list by reference and renders each School's name in item_common_text.
	 */
	public static class SchoolAdapter extends BaseAdapter {

		List<School> list = new ArrayList<School>();
		private Context context;

		public SchoolAdapter(Context context, List<School> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public School getItem(int position) {
			// For a null list getCount is 0, so this fallback empty School is only reached if a
			// caller asks directly.
			return list == null ? new School() : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			// New rows are inflated and their TextView cached in a ViewHolder tag. Recycled rows
			// reuse the tag instead of calling findViewById again.
			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_common_text, parent, false);

				viewHolder = new ViewHolder();

				viewHolder.textTxt = (TextView) convertView
						.findViewById(R.id.item_text);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			School bean = getItem(position);

			viewHolder.textTxt.setText(bean.name);

			return convertView;
		}
	}

	private static class ViewHolder {
		TextView textTxt;
	}
}
