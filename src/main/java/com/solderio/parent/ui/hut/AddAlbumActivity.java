/*
 * Lets the user create an album from a name and an optional note. Pressing confirm checks that the
 * name is not empty. It then runs a CommonTask whose listener shows a submitting dialog, posts the
 * title and note to the album-create action and parses the reply into a SingleResult. When the
 * result is handled, the dialog is closed and the server's message is shown. The screen closes
 * only when the reply's flag is 1.
 */
package com.solderio.parent.ui.hut;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solderio.parent.helper.ServerHelper;
import com.solderio.common.model.template.Result;
import com.solderio.common.model.template.SingleResult;
import com.solderio.common.task.CommonTask;
import com.solderio.common.util.GsonUtil;
import com.solderio.parent.R;
import com.solderio.parent.ui.BasePatentActivity;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class AddAlbumActivity extends BasePatentActivity implements
		View.OnClickListener {
	protected TextView nameTxt;
	protected TextView noteTxt;
	
	protected CommonTask addAlbumTask;

	@Override
	protected void refresh(String... params) {

	}

	@Override public void onCreate(Bundle savedInstanceState) {
		// Views and the click handler are wired before super.onCreate, so they exist while the
		// base class runs.
		setContentView(R.layout.atv_album_add);
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		nameTxt = (TextView) findViewById(R.id.name);
		noteTxt = (TextView) findViewById(R.id.note);
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.confirm:
			confirm();
			break;
		}
	}

	private boolean checkData() {
		String name = nameTxt.getText().toString();
		if (TextUtils.isEmpty(name)) {
			show("请输入相册名称");
			return false;
		}
		return true;
	}

	/**
	 * "title" and "note" are the keys sent to the server; an empty note field is sent as an empty
	 * string.
	 */
	private HashMap getData() {
		String name = nameTxt.getText().toString();
		String introduction = noteTxt.getText().toString();

		HashMap dataMap = new HashMap();
		dataMap.put("title", name);
		dataMap.put("note", introduction);
		return dataMap;
	}

	private void confirm() {

		if (checkData()) {
			if (addAlbumTask != null) {
				addAlbumTask.cancel(true);
			}
			addAlbumTask = new CommonTask(addAlbumListener);
			addAlbumTask.execute();
		}
	}
	

	protected CommonTask.IAsyncListener addAlbumListener = new CommonTask.IAsyncListener() {
		public void before() {
			showLoadingDialog(R.string.tip_submiting, true);
		}

		public Result execute(Object... params) {
			HashMap dataMap = getData();
			String urlStr = ServerHelper.ACTION_ALBUM_CREATE_ALBUM;
			String retStr = babyController.post(urlStr, dataMap);

			SingleResult result = null;
			// An empty reply yields null, which after() ignores apart from closing the dialog. A
			// reply that Gson cannot map still yields an empty SingleResult, with the raw text
			// stored through setRetMsg.
			if (TextUtils.isEmpty(retStr)) {
				result = null;
			} else {
				java.lang.reflect.Type type = new TypeToken<SingleResult>() {
				}.getType();
				result = GsonUtil.json2Obj(retStr, type);
				if (result == null) {
					result = new SingleResult();
				}
				result.setRetMsg(retStr);
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		public void after(Result result) {
			closeLoadingDialog();
			if (result instanceof SingleResult) {
				SingleResult data = (SingleResult) result;
				show(data.message);
				if (data.flag == 1) {
					finish();
				}
			}
		}
	};

}
