/*
 * Base settings screen that lists two fixed entries, the user agreement and about us, and opens
 * ProtocolActivity or AboutActivity by matching the tapped row's name text. initView fills
 * dataList before it builds the adapter on that same list, then sizes the list to its rows. The
 * logout row is hidden when the current user has no token; tapping it calls gotoLogon, which each
 * subclass must supply.
 */
package com.solderio.common.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.task.CommonTask;
import com.solderio.common.ui.BaseActivity;
import com.solderio.common.util.ListViewUtil;
import com.gm.baby.lib.R;
import com.google.gson.internal.StringMap;

import java.util.ArrayList;
import java.util.List;

public abstract class SettingsAbsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView settingsList;
	protected CommonTask commonTask;
	
	/**
	 * Rows for the list. Each map has a "name" and may have an "icon" resource id, and the adapter
	 * reads this same instance.
	 */
	private List<StringMap> dataList = new ArrayList<StringMap>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.atv_settings);
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		
		// Runs first so that the adapter and the height sizing at the end of initView both see the
		// two rows.
		addData();
		((TextView)findViewById(R.id.title_text)).setText("设置");
		settingsList = ((ListView)findViewById(R.id.list_settings));
		SettingsAdapter adapter = new SettingsAdapter(context, dataList);
		settingsList.setAdapter(adapter);
		settingsList.setOnItemClickListener(this);
		findViewById(R.id.quit_layout).setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
		
		// Called after setAdapter, so the helper works from the rows the adapter already holds.
		ListViewUtil.setListViewHeightBasedOnChildren(settingsList);
		// A null or empty token hides the logout row. The result of getUser() is dereferenced, so
		// it must not be null here.
		if(TextUtils.isEmpty(ServerBaseHelper.getUser().token)) {
			findViewById(R.id.quit_layout).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		// For this list, getItemAtPosition returns the adapter's map from dataList. A missing
		// "name" becomes an empty string, and the tap is then ignored.
		StringMap dataMap = (StringMap) parent.getItemAtPosition(position);
		if(dataMap != null) {
			String name = "";
			if (dataMap.get("name") == null) {
				name = "";
			} else {
				name = dataMap.get("name").toString();
			}
			if (!TextUtils.isEmpty(name)) {
				
				// Routing goes by the displayed text, so renaming a row in addData without
				// changing these literals leaves that row doing nothing.
				if ("用户协议".equals(name)) {
					Intent intent = new Intent();
					intent.setClass(context, ProtocolActivity.class);
					context.startActivity(intent);
				} else if ("关于我们".equals(name)) {
					Intent intent = new Intent();
					intent.setClass(context, AboutActivity.class);
					context.startActivity(intent);
				}
			}
		}
		
	}	

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if(vId == R.id.title_left) {
			finish();
		} else if(vId == R.id.quit_layout) {
			gotoLogon();
		}
	}
	
	/**数据填充*/
	private void addData() {
		// Cleared first so that a repeat call does not add the two rows a second time.
		dataList.clear();
		StringMap dataMap = new StringMap();
		dataMap.put("name", "用户协议");
		
		StringMap dataMap2 = new StringMap();
		dataMap2.put("name", "关于我们");
		
		dataList.add(dataMap);
		dataList.add(dataMap2);
	}
	
	@Override
	protected void refresh(String... params) {
		
	}
	
	/**
	 * Inflates item_common_list rows, reusing convertView when one is passed, and binds each row's
	 * text, more arrow and optional icon.
	 */
	class SettingsAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private List<StringMap> dataList;
		
		public SettingsAdapter(Context context, List<StringMap> mData) {
			this.dataList = mData;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public StringMap getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.item_common_list, parent, false);
			}
			ImageView imageView = (ImageView)convertView.findViewById(R.id.item_portrait);
			ImageView moreImage = (ImageView)convertView.findViewById(R.id.item_more);
			TextView textView = (TextView)convertView.findViewById(R.id.item_text);

			// The cast assumes "name" holds a String. Only a row named "退出登录" hides the more
			// arrow; every other row shows it.
			String text = (String) getItem(position).get("name");
			if("退出登录".equals(text)) {
				moreImage.setVisibility(View.GONE);
			} else {
				moreImage.setVisibility(View.VISIBLE);
			}
			// A missing icon becomes -1, and any value not above 0 hides the image; an icon of
			// "0", for example, parses to 0 and is hidden. A non-numeric icon makes parseInt
			// throw, and that call is outside the try.
			int icon = 0;
			if (getItem(position).get("icon") == null) {
				icon = -1;
			} else {
				icon = Integer.parseInt(getItem(position).get("icon")
						.toString());
			}
			textView.setText(text);
			if (icon > 0){
				try {
					imageView.setImageResource(icon);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				imageView.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
	
	/**退出登录*/
	public abstract void gotoLogon();

}
