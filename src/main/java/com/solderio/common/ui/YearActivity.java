/*
 * Lists the numbers from the intent's "start" (inclusive) to "end" (exclusive) and returns the
 * tapped one as a "text" extra with result code 1. onCreate sets the layout and fills the list
 * before calling super.onCreate, so the base refresh() runs with the views already in place.
 */
package com.solderio.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gm.baby.lib.R;

import java.util.ArrayList;
import java.util.List;

public class YearActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	List<String> dataList=new ArrayList<String>();
    private SelectYearAdapter adapter;
    private ListView listView;
    /**
     * These fields shadow BaseActivity.start; the defaults 1 and 15 give the items 1 through 14.
     */
    private int start = 1;
    private int end = 15;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.atv_list);
		start = getIntent().getIntExtra("start", 1);
        end = getIntent().getIntExtra("end", 15);
		initData();
		initView();
		super.onCreate(savedInstanceState);
	}
	private void initData() {
		dataList.clear();
		// The loop consumes start: with start=3 and end=6 the list becomes "3","4","5" and start
		// ends at 6. If start >= end, the list is empty.
		while (start < end) {
			dataList.add(start + "");
			start++;
		}
	}

	private void initView() {
		((TextView)findViewById(R.id.title_text)).setText("选择年龄");
		listView = (ListView) findViewById(R.id.list);
		// The adapter holds the same list object as dataList, not a copy.
		adapter = new SelectYearAdapter(context, dataList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
	}
	
	@Override
	protected void refresh(String... param) {
		
	}


	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.title_left) {
			finish();
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// getItemId returns the position, so id indexes the list; an id of -1 is skipped.
		if (id != -1) {
			String text = adapter.getItem((int)id);
			Intent data = new Intent();
			data.putExtra("text",text);
			setResult(1, data);
			finish();
		}
	}
	
	public static class SelectYearAdapter extends BaseAdapter {
		List<String> list = new ArrayList<String>();
		
		private Context context;
		
		public SelectYearAdapter(Context context, List<String> list) {
			this.context = context;
			this.list = list;
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty.
			return list == null ? 0 : list.size();
		}
		
		@Override
		public String getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated and tagged with its holder only when
			// convertView is null; otherwise the stored holder is reused.
			if (convertView == null) {
				
				LayoutInflater mInflater = LayoutInflater.from(context);
				convertView = mInflater.inflate(R.layout.item_common_text, parent, false);
				
				holder = new ViewHolder();
				
				
				holder.itemTxt = (TextView) convertView.findViewById(R.id.item_text);
				
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String year = getItem(position);
			holder.itemTxt.setText(year);
			
			return convertView;
		}
	}
		
	private static class ViewHolder {
		public TextView itemTxt;

	}
}
