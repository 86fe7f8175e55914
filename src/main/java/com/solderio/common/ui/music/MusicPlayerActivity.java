/*
 * Shows a playlist screen that drives playback by sending control commands to the ControlPlay
 * service, and lets a logged-in user add or remove the current track from favorites. The track,
 * the list, a starting index and an initial command arrive as intent extras. init wires the views,
 * then initView refreshes the header through change() and starts playback. Views and the current
 * Music sit in static fields, so the static change() and loading helpers work without an instance
 * and act on whatever the most recently created screen stored. Favorite requests run on a
 * CommonTask whose DataListener updates music.isStore and redraws the header, and finish() stops
 * playback and reports a result when favorites were touched.
 */
package com.solderio.common.ui.music;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solderio.common.application.BaseApplication;
import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.model.Music;
import com.solderio.common.model.template.Result;
import com.solderio.common.model.template.SingleResult;
import com.solderio.common.music.ControlPlay;
import com.solderio.common.override.cricle.RoundProgressBar;
import com.solderio.common.task.CommonTask;
import com.solderio.common.tool.ImageTool;
import com.solderio.common.ui.BaseActivity;
import com.solderio.common.util.GmfLoadingDialogUtil;
import com.solderio.common.util.GsonUtil;
import com.gm.baby.lib.R;
import com.gm.gmf.android.override.widget.dialog.GmfAlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicPlayerActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Track shown in the header, set from the intent in init and replaced on list taps. It is
	 * static, so change() and the favorite task read the same object.
	 */
	public static Music music;

	AudioManager mAudioManager;
	private SeekBar volumeSeekbar;
	private int volumeProgress = 50;
	public static ImageView rightImage;
	/**
	 * Playlist taken from the "list" extra; the adapter holds this same list reference.
	 */
	public static ArrayList<Music> musicList = new ArrayList<Music>();

	protected ListView listView;
	protected MusicPlayerAdapter adapter;
	public static int songTime = 0;
	public static int playTime = 0;
	public static TextView musicTitleTxt;
	public static TextView musicTimeTxt;
	public static ImageView musicImage;
	public static ImageView playImage;
	public static ImageView playLoadingImage;
	private CommonTask commonTask;
	public static NotificationManager mNotificationManager;
	public static RoundProgressBar roundProgressBar;
	/**
	 * Static favorite flag: change() overwrites it from music.isStore, and initView may then raise
	 * it from the "isCollect" extra.
	 */
	static boolean isCollect = false;
	/**
	 * Index of the track to play, passed to the service only when it is greater than -1; -1 means
	 * none was supplied.
	 */
	private int musicId_1 = -1;
	/**
	 * Command sent by playSong; an empty value is sent as "play".
	 */
	private String control = "";
	/**
	 * Set once any favorite action is attempted, so that finish() reports result code 1.
	 */
	private boolean clickCollect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and every view lookup in init happen before the base onCreate runs.
		setContentView(R.layout.atv_music);
		init();
		super.onCreate(savedInstanceState);
	}

	// 1 显示加载框, 2 关闭加载框
	static Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				GmfLoadingDialogUtil
						.showLoadingDialog(BaseApplication.getInstance(),
								"正在努力加载中...", true);
				break;
			case 2:
				GmfLoadingDialogUtil.closeLoadingDialog();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Posts code 1 so the dialog is shown on the looper the handler was created on, whichever
	 * thread calls this.
	 */
	public static void showLoading() {
		h.sendEmptyMessage(1);
	}

	public static void closeLoading() {
		h.sendEmptyMessage(2);
	}

	/**
	 * Looks up views, sizes the volume bar to the music stream's maximum and current level, reads
	 * the extras and binds the list before initView starts playback; click listeners are attached
	 * afterwards.
	 */
	private void init() {
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_text)).setText("推荐歌单");
		rightImage = (ImageView) findViewById(R.id.title_right);
		rightImage.setImageResource(R.drawable.icon_collection);
		rightImage.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.list_music);
		musicTitleTxt = (TextView) findViewById(R.id.music_title);
		musicTimeTxt = (TextView) findViewById(R.id.music_time);
		musicImage = (ImageView) findViewById(R.id.ib2);
		playImage = (ImageView) findViewById(R.id.icon_music_play);
		playLoadingImage = (ImageView) findViewById(R.id.icon_music_play_loading);

		volumeSeekbar = (SeekBar) findViewById(R.id.volume_seekbar);
		int maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeSeekbar.setMax(maxVolume);
		volumeSeekbar.setProgress(currentVolume);
		roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar1);

		// The extras must include a track, because initView and change() dereference music without
		// a null check.
		music = (Music) getIntent().getSerializableExtra(
				"ACTION_SEND_DATA_KEY");
		musicList = (ArrayList<Music>) getIntent().getSerializableExtra("list");
		musicId_1 = getIntent().getIntExtra("musicId_1", -1);
		control = getIntent().getStringExtra("control");
		// The adapter shares musicList, and getCount treats a missing list as empty.
		adapter = new MusicPlayerAdapter(context, musicList);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		initView();
		rightImage.setOnClickListener(this);
		findViewById(R.id.volume_up).setOnClickListener(this);
		findViewById(R.id.volume_down).setOnClickListener(this);
		findViewById(R.id.ib1).setOnClickListener(this);
		findViewById(R.id.ib2).setOnClickListener(this);
		findViewById(R.id.ib3).setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
	}

	@Override
	protected void refresh(String... params) {
	}

	/**
	 * change() first sets isCollect from music.isStore; if that gives false, the "isCollect" extra
	 * may set it, so a track can show as collected either from its own flag or from the caller.
	 */
	private void initView() {
		change();
		if (!isCollect)
			isCollect = getIntent().getBooleanExtra("isCollect", false);
		if (TextUtils.equals("Y", music.isStore)) {
			rightImage.setImageResource(R.drawable.collection_pressed);
		} else if (isCollect) {
			rightImage.setImageResource(R.drawable.collection_pressed);
		} else {
			rightImage.setImageResource(R.drawable.collection_normal);
		}
		playSong();
	}

	@Override
	public void onClick(View view) {
		int vId = view.getId();
		if (vId == R.id.title_left) {
			finish();
		} else if (vId == R.id.title_right) {
			addCollection();
		} else if (vId == R.id.ib1) {
			lastSong();
		} else if (vId == R.id.ib2) {
			// Clearing control makes playSong send a plain "play" instead of the command that came
			// with the intent or from a list tap.
			control = "";
			playSong();
		} else if (vId == R.id.ib3) {
			nextSong();
		} else if (vId == R.id.volume_up) {
			volumeUp();
		} else if (vId == R.id.volume_down) {
			volumnDown();
		}
	}

	/**
	 * Resets the header for the current music: the loading image is hidden, the pause icon shown,
	 * the favorite icon set from isStore, the title set, the time set to 00:00 and the progress to
	 * 0, and the cover fetched from the download URL with the track's picId. It is also called
	 * after a favorite change, so that path resets the time text and the ring too.
	 */
	public static void change() {
		if (playLoadingImage != null)
			playLoadingImage.setVisibility(View.GONE);
		if (playImage != null)
			playImage.setVisibility(View.VISIBLE);
		isCollect = TextUtils.equals("Y", music.isStore);
		rightImage
				.setImageResource(isCollect ? R.drawable.collection_pressed
						: R.drawable.collection_normal);
		musicTitleTxt.setText(music.title);

		playImage.setImageResource(R.drawable.icon_music_pause);
		musicImage.setImageResource(R.drawable.icon_song);
		musicTimeTxt.setText("00:00");
		roundProgressBar.setProgress(0);

		String url = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + music.picId;
		ImageLoader.getInstance().displayImage(url, musicImage, ImageTool.getOptionsCommon());
	}

	private void volumeUp() {
		// adjustVolume acts on the stream the system treats as active; the bar is then resynced
		// from the music stream level.
		mAudioManager.adjustVolume(AudioManager.ADJUST_RAISE, 0);
		int currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeSeekbar.setProgress(currentVolume);
	}

	private void volumnDown() {
		mAudioManager.adjustVolume(AudioManager.ADJUST_LOWER, 0);
		int currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeSeekbar.setProgress(currentVolume);
	}

	/**
	 * Needs a login token and a current track. A track already collected (isStore "Y" or
	 * isCollect) goes through the confirmation dialog to delete(); any other starts an add
	 * request. A running task is cancelled first and replaced by the new one.
	 */
	private void addCollection() {
		if (TextUtils.isEmpty(ServerBaseHelper.getUser().token)) {
			show("请先登录!");
		} else if (music == null) {
			show("添加收藏失败!");
		} else {
			clickCollect = true;
			if (TextUtils.equals("Y", music.isStore) || isCollect) {
				confrimDelete();
			} else {
				if (commonTask != null) {
					commonTask.cancel(true);
				}
				commonTask = new CommonTask<Object>(new DataListener(1));
				commonTask.execute();
			}
		}
	}

	protected void delete() {
		if (music == null) {
			show("取消失败!");
		} else {
			if (commonTask != null) {
				commonTask.cancel(true);
			}
			commonTask = new CommonTask<Object>(new DataListener(2));
			commonTask.execute();
		}
	}

	/**
	 * The button set through setNegativeButton carries the confirm label and triggers delete();
	 * the other button has an empty handler.
	 */
	public void confrimDelete() {
		GmfAlertDialog dialog = new GmfAlertDialog(context).builder();
		dialog.setCancelable(true);
		dialog.setMsg("确认要取消当前收藏音乐吗?");
		dialog.setNegativeButton("确认", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delete();
			}
		});
		dialog.setPositiveButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dialog.show();
	}

	/**
	 * Runs one favorite request: type 1 adds and type 2 removes, both posting type MUSIC with the
	 * track id.
	 */
	private class DataListener implements CommonTask.IAsyncListener {

		private int type;// 1添加收藏、2取消收藏

		public DataListener(int type) {
			this.type = type;
		}

		@Override
		public void before() {
			// Shows a network tip when offline, otherwise the loading dialog.
			boolean netState = isNetworkConnected();
			if (!netState)
				show(R.string.tip_check_network);
			else
				showLoadingDialog(R.string.tip_loading, false);
		}

		/**
		 * An empty response returns null, which after() skips apart from closing the dialog. A
		 * body that does not parse still yields an empty SingleResult, with the raw text kept
		 * through setRetMsg.
		 */
		@Override
		public Result execute(Object... p) {
			SingleResult result = null;
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			String retStr = "";
			if (type == 1) {
				String url = ServerBaseHelper.ACTION_FAVORITE_ADD_FAVORITE;
				paramsMap.put("type", "MUSIC");
				paramsMap.put("id", music.id + "");
				retStr = babyController.post(url, paramsMap);
				if (TextUtils.isEmpty(retStr))
					return result;
			} else if (type == 2) {
				String url = ServerBaseHelper.ACTION_FAVORITE_DELETE_FAVORITE_BY_ID;
				paramsMap.put("type", "MUSIC");
				// Removal sends the id under "ids", while adding uses "id".
				paramsMap.put("ids", music.id + "");
				retStr = babyController.post(url, paramsMap);
				if (TextUtils.isEmpty(retStr))
					return result;
			}
			result = GsonUtil.json2Obj(retStr, SingleResult.class);
			if (result == null) {
				result = new SingleResult();
			}
			result.setRetMsg(retStr);
			return result;
		}

		@Override
		public void after(Result result) {
			if (result instanceof SingleResult) {
				SingleResult r = (SingleResult) result;
				// On success the shared music flag is flipped and change() redraws the favorite
				// icon; with any other flag only the server message is shown.
				if (r.flag == 1) {// 操作成功
					if (type == 1) {
						music.isStore = "Y";
						show(r.message);
					} else if (type == 2) {
						music.isStore = "N";
						show("取消成功");
					}
					change();
				} else {
					show(r.message);
				}
			}
			closeLoadingDialog();
		}
	}

	/**
	 * Example: after a tap on row 2, control is "listClick" and musicId_1 is 2, so the intent
	 * carries both; from the ib2 button with no index supplied it carries just "play".
	 */
	private void playSong() {
		final Intent play_center = new Intent(context, ControlPlay.class);
		if (TextUtils.isEmpty(control))
			play_center.putExtra("control", "play");
		else
			play_center.putExtra("control", control);
		if (musicId_1 > -1)
			play_center.putExtra("musicId_1", musicId_1);
		startService(play_center);// 启动音乐播放
	}

	/**
	 * Previous and next carry no index, so the activity leaves the choice of track to ControlPlay.
	 */
	private void lastSong() {
		final Intent play_left = new Intent(context, ControlPlay.class);
		play_left.putExtra("control", "front");
		startService(play_left);
	}

	private void nextSong() {
		final Intent play_right = new Intent(context, ControlPlay.class);
		play_right.putExtra("control", "next");
		startService(play_right);
	}

	private void stopSong() {
		final Intent play_stop = new Intent(context, ControlPlay.class);
		play_stop.putExtra("control", "stop");
		startService(play_stop);
	}

	@Override
	public void finish() {
		stopSong();
		// Result code 1 with an empty intent tells the caller that a favorite action was tried.
		if (clickCollect) {
			Intent intent = new Intent();
			setResult(1, intent);
		}
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果是返回键,关闭当前页面
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Lists each track's title and singer with a one-based number; item ids equal positions, which
	 * onItemClick relies on.
	 */
	class MusicPlayerAdapter extends BaseAdapter {

		protected Context context;
		protected List<Music> dataList;
		protected LayoutInflater mInflater;

		public MusicPlayerAdapter(Context context, List<Music> dataList) {
			this.context = context;
			this.dataList = dataList;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Music getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are inflated once and then recycled, with the Holder cached as the view tag to
			// skip repeated lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_music_player_list, parent, false);
				holder = new Holder();
				holder.titleTxt = (TextView) convertView
						.findViewById(R.id.title);
				holder.indexTxt = (TextView) convertView
						.findViewById(R.id.index);
				holder.singerTxt = (TextView) convertView
						.findViewById(R.id.singger);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Music music = getItem(position);
			holder.titleTxt.setText(music.title);
			holder.singerTxt.setText(music.singer);
			// Position 0 shows "1. ".
			holder.indexTxt.setText((position + 1) + ". ");
			return convertView;
		}
	}

	protected static class Holder {
		TextView titleTxt, singerTxt, indexTxt;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long index) {
		// -1 is the AdapterView value for no id; otherwise the id equals the row position and is
		// used as the list index.
		if (index != -1L) {
			Music m = adapter.getItem((int) index);
			if (m != null) {
				control = "listClick";
				// The tapped index goes to the service together with the "listClick" command.
				musicId_1 = (int) index;
				music = m;
				playSong();
			}
		}
	}
}
