/*
 * Background service that plays tracks from MusicPlayerActivity.musicList according to the
 * "control" extra of each start intent. Each track change replaces the static MediaPlayer with one
 * preparing a download URL built from the track's attachmentId; onPrepared starts it together with
 * a one-second progress loop. playMusic toggles pause and resume, and on play it also writes the
 * title and pause icon and loads a cover through ImageLoader into the activity's static views.
 * There is no stop flag and no remaining-time label. initMusicUri itself records playingId.
 */
package com.solderio.common.music;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.ui.music.MusicPlayerActivity;
import com.solderio.common.util.Logger;
import com.gm.baby.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

public class ControlPlay2 extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    /**
     * Static and shared by every instance. It is null before the first initMediaSource and after
     * onDestroy.
     */
    public static MediaPlayer myMediaPlayer;
    public static int playingId = 0;
    Handler handler = new Handler();
    public boolean playFlag = true;
    public Thread thread;
    final String TAG = "[ControlPlay2]";
    Logger log = Logger.getInstance();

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
        // Removes every queued copy of both runnables before the player is released.
        handler.removeCallbacks(start);
        handler.removeCallbacks(updatesb);
        if (myMediaPlayer != null) {
            myMediaPlayer.reset();
            myMediaPlayer.release();
            myMediaPlayer = null;
        }
    }

    /**
     * Dispatches on the "control" extra. A null intent, no extras or an unknown value does
     * nothing.
     */
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null && intent.getExtras() != null) {
            String control = intent.getExtras().getString("control");
            if ("play".equals(control)) {
                playMusic();
            } else if ("next".equals(control)) {
                playNext();
            } else if ("front".equals(control)) {
                playFront();
            } else if ("listClick".equals(control)) {// 点击Item播放
                // Bundle.getInt yields 0 when the key is missing. listClick and gridClick differ
                // only in the extra they read.
                playingId = intent.getExtras().getInt("musicId_1");
                initMediaSource(initMusicUri(playingId));
                playMusic();
            } else if ("gridClick".equals(control)) {// 点击Item播放
                playingId = intent.getExtras().getInt("musicId_2");
                initMediaSource(initMusicUri(playingId));
                playMusic();
            } else if ("stop".equals(control)) {
                // reset, unlike stop, is allowed while a track still loads or after an error.
                if (myMediaPlayer != null) {
                    myMediaPlayer.reset();
                }
            }
        }
    }

    public ControlPlay2() {
    }

    /**
     * Set when playMusic pauses, so the next play toggle resumes the player.
     */
    boolean isPause = false;

    /**
     * Only posts updatesb, so the first progress tick runs on a later handler turn.
     */
    Runnable start = new Runnable() {

        @Override
        public void run() {
            handler.post(updatesb);
        }
    };
    /**
     * Reposts itself every 1000 ms whatever the player's state, until onDestroy removes it. Each
     * startSeekBarUpdate call adds another chain of postings.
     */
    Runnable updatesb = new Runnable() {

        @Override
        public void run() {
            MusicPlayerActivity.playTime = myMediaPlayer.getCurrentPosition();
            MusicPlayerActivity.roundProgressBar.setProgress(MusicPlayerActivity.playTime);
            MusicPlayerActivity.roundProgressBar.setMax(myMediaPlayer.getDuration());
            handler.postDelayed(updatesb, 1000);
        }

    };
    Handler mHandler = new Handler();

    /**
     * Listeners are attached only if setDataSource and prepareAsync succeed. A thrown exception is
     * printed and leaves the new player unprepared.
     */
    @SuppressWarnings("static-access")
    public void initMediaSource(String uri) {
        // Any previous player is reset, released and dropped before a fresh one is built, which is
        // not paused.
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
        // Recording the index here keeps playingId in step even when a caller passes a value it
        // has not stored. Example: attachmentId 42 gives ACTION_DOWNLOAD_FILE + "?fileId=42"; an
        // empty or null list gives "".
        playingId = index;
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
     * Acts as a play/pause toggle. musicList must be non-null, because its size is read first. A
     * null player or an empty list only shows a toast.
     */
    public void playMusic() {
        if (myMediaPlayer == null
                || MusicPlayerActivity.musicList.size() == 0) {
            Toast.makeText(this, "木有找到歌曲!", Toast.LENGTH_SHORT).show();
            return;
        }
        // 点击播放/暂停按钮
        if (myMediaPlayer.isPlaying()) {
            // Pausing sets isPause so the next toggle resumes, shows the play icon and cancels
            // notification 1.
            myMediaPlayer.pause();
            isPause = true;
            MusicPlayerActivity.playImage
                    .setImageResource(R.drawable.icon_music_play);
            MusicPlayerActivity.mNotificationManager.cancel(1);
        } else {
            // Only a paused player resumes here; a preparing one starts in onPrepared.
            if (isPause) {
                isPause = false;
                myMediaPlayer.start();
            }
            // Runs for a resume and while a track is still preparing. The cover is fetched from
            // the same fileId URL that initMusicUri builds for the audio.
            MusicPlayerActivity.music = MusicPlayerActivity.musicList
                    .get(playingId);
            MusicPlayerActivity.musicTitleTxt
                    .setText(MusicPlayerActivity.music.title);
            MusicPlayerActivity.playImage
                    .setImageResource(R.drawable.icon_music_pause);

            String url = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId="
                    + MusicPlayerActivity.musicList.get(playingId).attachmentId;
            ImageLoader.getInstance().displayImage(url, MusicPlayerActivity.musicImage);
        }
        // Replaced on each call. A finished track advances through playNext.
        myMediaPlayer
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        playNext();
                    }
                });
    }

    /**
     * Example: with 5 tracks and playingId 4, it shows the last-track toast, sets the play icon as
     * background, cancels the notification and pauses the player. Otherwise playingId is
     * pre-incremented and the next track loaded.
     */
    public void playNext() {
        if (MusicPlayerActivity.musicList.size() != 0) {
            if (playingId == MusicPlayerActivity.musicList.size() - 1) {
                Toast.makeText(this, "已经是最后一首啦！",
                        Toast.LENGTH_SHORT).show();
                MusicPlayerActivity.playImage
                        .setBackgroundResource(R.drawable.icon_music_play);
                MusicPlayerActivity.mNotificationManager.cancel(1);
                myMediaPlayer.pause();
            } else {
                initMediaSource(initMusicUri(++playingId));
                playMusic();
            }
        } else {
            Toast.makeText(this, "木有找到歌曲啊！",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Example: playingId 3 loads track 2. At index 0 only a toast is shown.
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

    public void startSeekBarUpdate() {
        handler.post(start);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        startSeekBarUpdate();
        mp.start();
        Log.e("mediaPlayer", "onPrepared");
    }

    /*
     * 歌曲加载失败
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Shows a toast, then resets the player to idle. Returning false marks the error as
        // unhandled, which under the Android API leads to the completion listener being called.
        Toast.makeText(this, "歌曲加载失失败，正在重新加载中...", Toast.LENGTH_SHORT)
                .show();
        mp.reset();
        Log.i("lwd", "出错了，清空对象");
        return false;
    }

}
