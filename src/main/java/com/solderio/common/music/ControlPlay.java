/*
 * Background service that plays tracks from MusicPlayerActivity.musicList, driven by the "control"
 * extra of each start intent. Every track change builds a fresh static MediaPlayer for a download
 * URL made from the track's attachmentId and prepares it asynchronously. onPrepared starts
 * playback and a once-a-second updatesb loop that writes remaining time and progress into the
 * activity's static views. The activity's static list, views and notification manager are shared
 * state, and playingId indexes the list. isPause tells a paused player from one still preparing;
 * isStop makes playNext return early after a "stop" command until another command clears it.
 */
package com.solderio.common.music;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.ui.music.MusicPlayerActivity;
import com.solderio.common.util.Logger;
import com.solderio.common.util.TimeUtil;
import com.gm.baby.lib.R;

import java.io.IOException;

/**
 * @Des 音乐播放后台服务
 */
public class ControlPlay extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    /**
     * Static, so it is shared by every instance. It is null until the first initMediaSource and
     * again after onDestroy, and it is replaced on every track change.
     */
    public static MediaPlayer myMediaPlayer;
    /**
     * Index into MusicPlayerActivity.musicList. The click commands, playNext and playFront set it
     * before initMusicUri, which does not set it here.
     */
    public static int playingId = 0;
    Handler handler = new Handler();
    public boolean playFlag = true;
    public Thread thread;
    final String TAG = "[ControlPlay]";
    Logger log = Logger.getInstance();
    /**
     * True only after playMusic pauses a playing track. initMediaSource, onPrepared and the resume
     * branch clear it, so playMusic can tell "paused, resume now" from "still preparing,
     * onPrepared will start it".
     */
    boolean isPause = false;
    /**
     * Set by the "stop" command and cleared by every other handled command. While it is set,
     * playNext returns at once, so a completion or "next" cannot load another track.
     */
    boolean isStop = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        log.debug(TAG, "onCreate!");
    }

    public void onDestroy() {
        super.onDestroy();
        // Both runnables are removed before the player is released, so a queued updatesb cannot
        // run against a released or null player.
        handler.removeCallbacks(start);
        handler.removeCallbacks(updatesb);
        if (myMediaPlayer != null) {
            myMediaPlayer.reset();
            myMediaPlayer.release();
            myMediaPlayer = null;
        }
    }

    /**
     * Dispatches on the "control" extra. A missing intent, missing extras or an unknown value does
     * nothing.
     */
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null && intent.getExtras() != null) {
            String control = intent.getExtras().getString("control");
            if ("play".equals(control)) {
                isStop = false;
                playMusic();
            } else if ("next".equals(control)) {
                isStop = false;
                playNext(false);
            } else if ("front".equals(control)) {
                isStop = false;
                playFront();
            } else if ("listClick".equals(control)) {// 点击Item播放
                isStop = false;
                // Bundle.getInt gives 0 when the key is absent. Example: musicId_1 = 3 sets
                // playingId to 3 and loads item 3. playMusic then sees a player that is preparing,
                // not playing and not paused, so it only refreshes the activity. reset zeroes the
                // time label and bar; gridClick skips that step.
                playingId = intent.getExtras().getInt("musicId_1");
                initMediaSource(initMusicUri(playingId));
                playMusic();
                reset();
            } else if ("gridClick".equals(control)) {// 点击Item播放
                isStop = false;
                playingId = intent.getExtras().getInt("musicId_2");
                initMediaSource(initMusicUri(playingId));
                playMusic();
            } else if ("stop".equals(control)) {
                isStop = true;
                // reset, unlike stop, is allowed while a track still loads or after an error.
                if (myMediaPlayer != null) {
                    myMediaPlayer.reset();
                }
            }
        }
    }

    public ControlPlay() {
    }

    /**
     * Only posts updatesb. startSeekBarUpdate posts this, so the loop's first tick runs on a later
     * turn of the handler.
     */
    Runnable start = new Runnable() {

        @Override
        public void run() {
            handler.post(updatesb);
        }
    };
    Runnable updatesb = new Runnable() {

        @Override
        public void run() {
            // The loop reposts itself only while playing. A pause or the end of a track ends it,
            // and startSeekBarUpdate must restart it.
            if (myMediaPlayer.isPlaying()) {
                int total = myMediaPlayer.getDuration();// 总时间
                int position = myMediaPlayer.getCurrentPosition();// 正在播放的时间

                // 当前播放时间 ---------------------------------------------
                int time = total - position;
                try {
                    MusicPlayerActivity.musicTimeTxt.setText(TimeUtil.getMinute(time));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Progress and max are both in milliseconds, so the bar fills as position
                // approaches duration.
                MusicPlayerActivity.playTime = myMediaPlayer
                        .getCurrentPosition();

                MusicPlayerActivity.roundProgressBar
                        .setProgress(MusicPlayerActivity.playTime);
                MusicPlayerActivity.roundProgressBar.setMax(myMediaPlayer
                        .getDuration());

                // 当前播放时间 end --------------------------------

                handler.postDelayed(updatesb, 1000);
            }
        }
    };
    Handler mHandler = new Handler();

    /**
     * Shows the loading image and hides the play image; onPrepared swaps them back. If
     * setDataSource or prepareAsync throws, the exception is only printed, and the new player
     * stays unprepared with no listeners set.
     */
    @SuppressWarnings("static-access")
    public void initMediaSource(String uri) {
        if (MusicPlayerActivity.playLoadingImage != null) {
            MusicPlayerActivity.playLoadingImage.setVisibility(View.VISIBLE);
        }
        if (MusicPlayerActivity.playImage != null) {
            MusicPlayerActivity.playImage.setVisibility(View.GONE);
        }
        // Any previous player is reset, released and dropped before a fresh one is built for the
        // new source, which is not paused.
        if (myMediaPlayer != null) {
            myMediaPlayer.reset();
            myMediaPlayer.release();
            myMediaPlayer = null;
        }
        myMediaPlayer = new MediaPlayer();
        isPause = false;
        myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            myMediaPlayer.setDataSource(uri);
            myMediaPlayer.prepareAsync();
            myMediaPlayer.setOnPreparedListener(this);
            myMediaPlayer.setOnErrorListener(this);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("static-access")
    public String initMusicUri(int index) {
        // Returns "" when the list is null or empty; otherwise index must be within the list.
        // Example: attachmentId 42 gives ACTION_DOWNLOAD_FILE + "?fileId=42".
        String uri = "";
        if (MusicPlayerActivity.musicList != null
                && MusicPlayerActivity.musicList.size() != 0) {
            uri = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId="
                    + MusicPlayerActivity.musicList.get(index).attachmentId;
        }
        log.debug(TAG, "music-path: " + uri);
        return uri;
    }

    /**
     * Acts as a play/pause toggle. musicList must be non-null, because its size is read. A null
     * player or an empty list only shows a toast.
     */
    public void playMusic() {
        if (myMediaPlayer == null
                || MusicPlayerActivity.musicList.size() == 0) {
            Toast.makeText(this, "木有找到歌曲!", Toast.LENGTH_SHORT).show();
            return;
        }
        // 点击播放/暂停按钮
        if (myMediaPlayer.isPlaying()) {
            myMediaPlayer.pause();
            isPause = true;
            MusicPlayerActivity.playImage
                    .setImageResource(R.drawable.icon_music_play);
            MusicPlayerActivity.playImage.setVisibility(View.VISIBLE);
            MusicPlayerActivity.playLoadingImage.setVisibility(View.GONE);
            MusicPlayerActivity.mNotificationManager.cancel(1);
        } else {
            // A paused player resumes and restarts the progress loop. A preparing player is left
            // for onPrepared. In both cases the activity's current music is set and refreshed
            // through change().
            if (isPause) {
                isPause = false;
                myMediaPlayer.start();
                startSeekBarUpdate();
            }
            MusicPlayerActivity.music = MusicPlayerActivity.musicList
                    .get(playingId);
            MusicPlayerActivity.change();
        }
        // Set again on each call, replacing the last listener. A track that ends calls
        // playNext(true).
        myMediaPlayer
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        playNext(true);
                    }
                });
    }

    /**
     * autoNext is true only from the completion listener. Example: with 5 tracks and playingId 4,
     * it shows the last-track toast and play icon and cancels the notification. It pauses only
     * when autoNext is true, so a manual "next" on the last track keeps playing. Otherwise the
     * display is reset and playingId is pre-incremented before loading.
     */
    public void playNext(boolean autoNext) {
        if (isStop) {
            return;
        }
        if (MusicPlayerActivity.musicList.size() != 0) {
            if (playingId == MusicPlayerActivity.musicList.size() - 1) {
                Toast.makeText(this, "已经是最后一首啦！",
                        Toast.LENGTH_SHORT).show();
                MusicPlayerActivity.playImage
                        .setImageResource(R.drawable.icon_music_play);
                MusicPlayerActivity.mNotificationManager.cancel(1);
                if (autoNext)
                    myMediaPlayer.pause();
            } else {
                reset();
                initMediaSource(initMusicUri(++playingId));
                playMusic();
            }
        } else {
            Toast.makeText(this, "木有找到歌曲啊！",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Example: playingId 2 moves to 1 and loads it. Unlike playNext, this ignores isStop and does
     * not reset the time label or bar.
     */
    public void playFront() {
        if (MusicPlayerActivity.musicList.size() != 0) {
            if (playingId == 0) {
                Toast.makeText(this, "现在就是第一首哦！",
                        Toast.LENGTH_SHORT).show();
            } else {
                initMediaSource(initMusicUri(--playingId));
                playMusic();
            }
        } else {
            Toast.makeText(this, "木有找到歌曲啊！",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call posts a new chain; updatesb then keeps it going only while playing.
     */
    public void startSeekBarUpdate() {
        handler.post(start);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPause = false;
        if (MusicPlayerActivity.playLoadingImage != null) {
            MusicPlayerActivity.playLoadingImage.setVisibility(View.GONE);
        }
        if (MusicPlayerActivity.playImage != null) {
            MusicPlayerActivity.playImage.setVisibility(View.VISIBLE);
        }
        mp.start();
        startSeekBarUpdate();
        Log.e("mediaPlayer", "onPrepared");
    }

    /*
     * 歌曲加载失败
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // reset returns the player to its idle state. Returning false marks the error as
        // unhandled, which under the Android MediaPlayer API leads to the OnCompletionListener
        // being called.
        mp.reset();
        Log.i("lwd", "出错了，清空对象");
        return false;
    }

    /**
     * Null-checked, so it is harmless before the activity's views exist.
     */
    public void reset() {
        if (MusicPlayerActivity.musicTimeTxt != null) {
            MusicPlayerActivity.musicTimeTxt.setText("00:00");
        }
        if (MusicPlayerActivity.roundProgressBar != null) {
            MusicPlayerActivity.roundProgressBar.setProgress(0);
        }
    }

}
