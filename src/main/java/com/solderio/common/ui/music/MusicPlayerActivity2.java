/*
 * Presents a variant of the same playlist screen: tracks come from intent extras, playback
 * commands go to the ControlPlay service, and a button adds the track to favorites. The activity
 * itself is the CommonTask listener, so before, execute and after run the add request with no
 * per-task state. Favoriting here only adds and only reports the server message; it neither checks
 * a login token nor changes the track's isStore flag. finish() stops playback and sets no result.
 */
package com.solderio.common.ui.music;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.model.Music;
import com.solderio.common.model.template.Result;
import com.solderio.common.model.template.SingleResult;
import com.solderio.common.music.ControlPlay;
import com.solderio.common.music.Player;
import com.solderio.common.override.cricle.RoundProgressBar;
import com.solderio.common.task.CommonTask;
import com.solderio.common.ui.BaseActivity;
import com.solderio.common.util.GsonUtil;
import com.gm.baby.lib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicPlayerActivity2 extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CommonTask.IAsyncListener{

	/**
	 * Current track, static like the view fields, replaced when a list row is tapped.
	 */
	public static Music music;
	
	AudioManager mAudioManager;
	private SeekBar volumeSeekbar;
	private int volumeProgress = 50;
	public static ArrayList<Music> musicList=new ArrayList<Music>();
	
	protected ListView listView;
	protected MusicPlayerAdapter adapter;
	public static int songTime=0;
	public static int playTime=0;
	public static TextView musicTitleTxt;
	public static TextView musicTimeTxt;
	public static ImageView musicImage;
	public static ImageView playImage;
	public static ImageView playLoadingImage;
	private CommonTask commonTask;
	/**
	 * Built in init with the context and the progress ring.
	 */
	Player player;
	public static NotificationManager mNotificationManager;
	public static RoundProgressBar roundProgressBar;
	/**
	 * Track index sent to the service only when it is above -1.
	 */
	private int musicId_1=-1;
	/**
	 * Command for playSong; an empty value is sent as "play".
	 */
	private String control="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// View setup in init happens before the base onCreate.
		setContentView(R.layout.atv_music);
		init();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reads the same extras as the first screen. Here the title-bar image is a local variable, not
	 * a static field, so nothing outside init keeps it.
	 */
	private void init() {

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_text)).setText("推荐歌单");
		ImageView rightImage = (ImageView) findViewById(R.id.title_right);
		rightImage.setImageResource(R.drawable.icon_collection);
		rightImage.setVisibility(View.VISIBLE);
		listView=(ListView) findViewById(R.id.list_music);
		musicTitleTxt=(TextView) findViewById(R.id.music_title);
		musicTimeTxt=(TextView) findViewById(R.id.music_time);
		musicImage=(ImageView) findViewById(R.id.ib2);
		playImage=(ImageView) findViewById(R.id.icon_music_play);
		playLoadingImage=(ImageView) findViewById(R.id.icon_music_play_loading);
		
		volumeSeekbar=(SeekBar) findViewById(R.id.volume_seekbar);
		int maxVolume=mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeSeekbar.setMax(maxVolume);
		volumeSeekbar.setProgress(currentVolume);
		roundProgressBar=(RoundProgressBar) findViewById(R.id.roundProgressBar1);

		music = (Music) getIntent().getSerializableExtra(
				"ACTION_SEND_DATA_KEY");
		musicList= (ArrayList<Music>) getIntent().getSerializableExtra("list");
		musicId_1=getIntent().getIntExtra("musicId_1", -1);
		control=getIntent().getStringExtra("control");
		// Player is built after the ring lookup above, so it receives the bound view.
		player = new Player(context,roundProgressBar);
		adapter = new MusicPlayerAdapter(context, musicList);
		mNotificationManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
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

	/**
	 * Cover loading is skipped when picId is empty, but the title is always set, so music must be
	 * non-null.
	 */
	private void initView() {
		musicTitleTxt.setText(music.title);
		if(!TextUtils.isEmpty(music.picId)){
			String url = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + music.picId;
			imageLoader.displayImage(url, musicImage);
		}
		playSong();
	}

	@Override
	protected void refresh(String... params) {

	}


	@Override
	public void onClick(View view) {
		int vId = view.getId();
		if (vId == R.id.title_left) {
			finish();
		} else if (vId == R.id.title_right) {
			addCollection();
		}else if (vId == R.id.ib1) {
			lastSong();
		} else if (vId == R.id.ib2) {
			// Clearing control makes the next request a plain "play".
			control="";
			playSong();
		}else if (vId == R.id.ib3) {
			nextSong();
		}else if (vId == R.id.volume_up) {
			volumeUp();
		}else if (vId == R.id.volume_down) {
			volumnDown();
		}
	}

	private void volumeUp() {
		// Raises the active stream, then resyncs the bar from the music stream level.
		mAudioManager.adjustVolume(AudioManager.ADJUST_RAISE, 0);
		int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeSeekbar.setProgress(currentVolume);
	}

	private void volumnDown() {
		mAudioManager.adjustVolume(AudioManager.ADJUST_LOWER, 0);
		int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeSeekbar.setProgress(currentVolume);
	}

	/**
	 * Always adds; a request already in progress is cancelled and replaced.
	 */
	private void addCollection(){
		if(music==null){
			show("添加收藏失败!");
		}else{
			if (commonTask != null) {
				commonTask.cancel(true);
			}
			commonTask = new CommonTask<Object>(this);
			commonTask.execute();
		}
	}

	@Override
	public void before() {
		boolean netState = isNetworkConnected();
		if (!netState)
			show(R.string.tip_check_network);
		else
			showLoadingDialog(R.string.tip_loading, false);
	}

	@Override
	public Result execute(Object... p) {
		SingleResult result = null;
		String url = ServerBaseHelper.ACTION_FAVORITE_ADD_FAVORITE;
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("type", "MUSIC");
		paramsMap.put("id", music.id+"");
		String retStr = babyController.post(url, paramsMap);
		if (!TextUtils.isEmpty(retStr))
			result = GsonUtil.json2Obj(retStr, SingleResult.class);
		else
			return result;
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
			show(r.message);
		}
		closeLoadingDialog();
	}

	/**
	 * Example: after a tap on row 4 the intent carries control "listClick" and musicId_1 4;
	 * pressing ib2 afterwards sends "play" with musicId_1 still 4.
	 */
	private void playSong() {
		final Intent play_center = new Intent(context, ControlPlay.class);
		if(TextUtils.isEmpty(control))
			play_center.putExtra("control", "play");
		else
			play_center.putExtra("control", control);
		if(musicId_1>-1)
			play_center.putExtra("musicId_1", musicId_1);
		startService(play_center); //启动音乐播放
	}

	/**
	 * Previous and next carry no index, so the activity leaves the choice of track to the service.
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
		super.finish();
	}

	/**
	 * Numbers rows from 1 and uses the position as the item id, which onItemClick reads back as an
	 * index.
	 */
	class MusicPlayerAdapter extends BaseAdapter {

		protected Context context;
		protected List<Music> dataList;
		protected LayoutInflater mInflater;

		public MusicPlayerAdapter(Context context,List<Music> dataList) {
			this.context = context;
			this.dataList=dataList;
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
			// Inflates a row only when none is recycled and caches the lookups in the Holder tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_music_player_list,parent, false);
				holder = new Holder();
				holder.titleTxt = (TextView) convertView.findViewById(R.id.title);
				holder.indexTxt = (TextView) convertView.findViewById(R.id.index);
				holder.singerTxt = (TextView) convertView.findViewById(R.id.singger);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Music music = getItem(position);
			holder.titleTxt.setText(music.title);
			holder.singerTxt.setText(music.singer);
			holder.indexTxt.setText((position+1)+". "); 
			return convertView;
		}
	}

	protected static class Holder {
		TextView titleTxt,singerTxt,indexTxt;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long index) {
		// -1 is the no-id value; otherwise the id equals the row position.
		if(index!=-1L){
			Music m=adapter.getItem((int) index);
			if(m!=null){
				control="listClick";
				musicId_1=(int) index;
				music=m;
				playSong();
			}
		}
	}
}
