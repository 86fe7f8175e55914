/*
 * Shows a fixed three-row menu in a ListView. Each row is a StringMap holding a name and a
 * drawable id, which MoreAdapter renders. A click is handled by comparing the row's name text. A
 * token check through ServerBaseHelper comes before any row is read. The articles row and the
 * class-teacher row then each require a network connection and a ServerHelper token before
 * starting their activity, and the activities row only shows a notice.
 */
package com.solderio.parent.fragment;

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

import com.solderio.common.fragment.BaseFragment;
import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.parent.R;
import com.solderio.parent.helper.ServerHelper;
import com.solderio.parent.ui.articles.SelectionArticlesActivity;
import com.solderio.parent.ui.teacher.TeacherDetailActivity;
import com.google.gson.internal.StringMap;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView moreList;
	/**
	 * Passed by reference to MoreAdapter, so the adapter renders whatever addData leaves in this
	 * list.
	 */
	private List<StringMap> dataList = new ArrayList<StringMap>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = this.getActivity();
		View view = inflater.inflate(R.layout.fgt_more, container, false);
		init(view);
		super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	private void init(View view) {
		((TextView) view.findViewById(R.id.title_text)).setText("更多");
		addData();
		moreList = (ListView) view.findViewById(R.id.list_more);
		MoreAdapter adapter = new MoreAdapter(context, dataList);
		moreList.setAdapter(adapter);
		moreList.setOnItemClickListener(this);
	}

	private void addData() {
		// Clearing first keeps the list at three rows when init runs again for a recreated view.
		dataList.clear();
		StringMap dataMap = new StringMap();
		dataMap.put("name", "精选文章");
		// The icon is stored as a boxed int resource id, and MoreAdapter turns it back into an int
		// by parsing its toString.
		dataMap.put("icon", R.drawable.icon_article);

		StringMap dataMap2 = new StringMap();
		dataMap2.put("name", "热门活动");
		dataMap2.put("icon", R.drawable.icon_activity);

		StringMap dataMap3 = new StringMap();
		dataMap3.put("name", "关于班主任");
		dataMap3.put("icon", R.drawable.icon_about_headmaster);

		dataList.add(dataMap);
		dataList.add(dataMap2);
		dataList.add(dataMap3);
	}

	@Override
	public void onClick(View v) {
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row names serve as action keys, so changing a row's text in addData needs the same
		// change in the comparisons below.
		if (TextUtils.isEmpty(ServerBaseHelper.getUser().token)) {
			show("请先登录!");
		} else {
			// getItemAtPosition reaches MoreAdapter.getItem, which returns that row's StringMap.
			StringMap dataMap = (StringMap) parent.getItemAtPosition(position);
			if (dataMap != null) {
				String name = "";
				if (dataMap.get("name") == null) {
					name = "";
				} else {
					name = dataMap.get("name").toString();
				}
				if (!TextUtils.isEmpty(name)) {
					if ("精选文章".equals(name)) {
						if (!isNetworkConnected()) {
							show(R.string.tip_check_network);
						} else {
							if (TextUtils.isEmpty(ServerHelper.getUser().token)) {
								show("请先登录!");
							} else {
								Intent intent = new Intent();
								intent.setClass(context,
										SelectionArticlesActivity.class);
								context.startActivity(intent);
							}
						}
					} else if ("热门活动".equals(name)) {
						show("暂未开放");
					} else if ("关于班主任".equals(name)) {
						if (!isNetworkConnected()) {
							show(R.string.tip_check_network);
						} else {
							if (TextUtils.isEmpty(ServerHelper.getUser().token)) {
								show("请先登录!");
							} else {
								// Only the first child's classId is sent. With no children,
								// nothing opens and no message is shown.
								if (ServerHelper.getUser().childrens != null
										&& ServerHelper.getUser().childrens
												.size() > 0) {
									String classId = ServerHelper.getUser().childrens
											.get(0).classId + "";
									if (!TextUtils.isEmpty(classId)) {
										Intent intent = new Intent();
										intent.putExtra("classId", classId);
										intent.setClass(context,
												TeacherDetailActivity.class);
										context.startActivity(intent);
									}
								}
							}
						}
					}

				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Keeps a reference to the caller's list, not a copy.
	 */
	public static class MoreAdapter extends BaseAdapter {
		private Context context;
		LayoutInflater mInflater;
		List<StringMap> list = new ArrayList<StringMap>();

		public MoreAdapter(Context context, List<StringMap> list) {
			this.context = context;
			this.list = list;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public StringMap getItem(int position) {
			return list == null ? new StringMap() : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view is inflated only when convertView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_common_list2,
						parent, false);
			}
			ImageView portraitImg = (ImageView) convertView
					.findViewById(R.id.item_portrait);
			TextView itemText = (TextView) convertView
					.findViewById(R.id.item_text);
			String text = (String) getItem(position).get("name");
			int icon = -1;
			// A missing icon becomes -1, which the check below treats as no icon. Resource ids are
			// positive, so every id that addData stores passes icon > 0.
			if (getItem(position).get("icon") == null) {
				icon = -1;
			} else {
				icon = Integer.parseInt(getItem(position).get("icon")
						.toString());
			}
			itemText.setText(text);
			if (icon > 0) {
				try {
					portraitImg.setImageResource(icon);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A row without an icon collapses its image view entirely.
				portraitImg.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

}
