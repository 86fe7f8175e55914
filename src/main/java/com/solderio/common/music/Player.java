/*
 * Wraps one MediaPlayer that is reused across tracks, driving the shared MusicPlayerActivity views
 * and a RoundProgressBar passed in. playById updates title, icon and cover, then playUrl resets
 * the player, sets the download URL and prepares it asynchronously; onPrepared starts playback. A
 * Timer ticks each second on its own thread and, while playing and the bar is not pressed,
 * messages the Handler, which scales the position to the bar's max. The constructor's completion
 * listener calls playNext, and stop releases the player and sets it to null.
 */
package com.solderio.common.music;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.override.cricle.RoundProgressBar;
import com.solderio.common.ui.music.MusicPlayerActivity;
import com.gm.baby.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Player implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {

    /**
     * Built once in the constructor and reused for every track through reset in playUrl. It is
     * null after stop.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Per-instance index into musicList. It is written by initMusicUri, which playById always
     * calls.
     */
    int playingId = 0;
    Context context;

    /* 和 SeekBar 有关的 */
    private RoundProgressBar seekBar; // 进度条对象
    /**
     * Scheduled in the constructor with no delay and a 1000 ms period. stop does not cancel it;
     * the null check in timerTask turns later ticks into no-ops.
     */
    private Timer mTimer = new Timer(); // 计时器

    /**
     * Setup exceptions are only printed. The timer starts even if they occur.
     */
    public Player(Context context, RoundProgressBar seekBar) {
        this.context = context;
        this.seekBar = seekBar;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            // This anonymous listener, not the class's own onCompletion, handles a finished track.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    playNext();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTimer.schedule(timerTask, 0, 1000);
    }

    /**
     * Runs on the Timer thread, so it only sends a message and leaves view work to the handler.
     * Skipping while the bar is pressed keeps ticks from overwriting a drag.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (mediaPlayer == null)
                return;
            if (mediaPlayer.isPlaying() && !seekBar.isPressed()) {
                handler.sendEmptyMessage(0);
            }
        }
    };
    /**
     * Created without a Looper argument, so it handles messages on the looper of the thread that
     * built this Player.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();

            if (duration > 0) {
                // The product is taken as a long before dividing. Example: max 100, position 90000
                // and duration 180000 give 100 * 90000 / 180000 = 50.
                long pos = (long) seekBar.getMax() * position / duration;
                seekBar.setProgress((int) pos);
            }
        }
    };

    /**
     * playingId must be within musicList. The views change at once, before the track has loaded.
     */
    public void playById(int playingId) {
        MusicPlayerActivity.music = MusicPlayerActivity.musicList
                .get(playingId);
        MusicPlayerActivity.musicTitleTxt.setText(MusicPlayerActivity.music.title);
        MusicPlayerActivity.playImage
                .setImageResource(R.drawable.icon_music_pause);
        String url = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId="
                + MusicPlayerActivity.musicList.get(playingId).attachmentId;
        ImageLoader.getInstance().displayImage(url, MusicPlayerActivity.musicImage);
        // playUrl prepares in the background; onPrepared starts the track.
        playUrl(initMusicUri(playingId));
    }

    @SuppressWarnings("static-access")
    public String initMusicUri(int index) {
        playingId = index;
        String uri = "";
        if (MusicPlayerActivity.musicList != null
                && MusicPlayerActivity.musicList.size() != 0) {
            uri = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId="
                    + MusicPlayerActivity.musicList.get(index).attachmentId;
        }
        return uri;
    }

    /**
     * Example: playingId 3 calls playById(2). At 0 only a toast is shown.
     */
    public void playFront() {
        if (MusicPlayerActivity.musicList.size() != 0) {
            if (playingId == 0) {
                Toast.makeText(context, "现在就是第一首哦！",
                        Toast.LENGTH_SHORT).show();
            } else {
                playById(--playingId);
            }
        } else {
            Toast.makeText(context, "木有找到歌曲啊！",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Example: with 5 tracks and playingId 4, it shows a toast, sets the play background and
     * cancels notification 1, but does not pause. Otherwise it plays index playingId + 1.
     */
    public void playNext() {
        if (MusicPlayerActivity.musicList.size() != 0) {
            if (playingId == MusicPlayerActivity.musicList.size() - 1) {
                Toast.makeText(context, "已经是最后一首啦！",
                        Toast.LENGTH_SHORT).show();
                MusicPlayerActivity.playImage
                        .setBackgroundResource(R.drawable.icon_music_play);
                MusicPlayerActivity.mNotificationManager.cancel(1);
            } else {
                playById(++playingId);
            }
        } else {
            Toast.makeText(context, "木有找到歌曲啊！",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts as a toggle and does nothing when the player is null or the list is empty; the list
     * itself must be non-null. Starting also refreshes the title, icon and cover for playingId.
     */
    public void play() {
        if (mediaPlayer != null && MusicPlayerActivity.musicList.size() != 0) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                MusicPlayerActivity.playImage
                        .setImageResource(R.drawable.icon_music_play);
                MusicPlayerActivity.mNotificationManager.cancel(1);
            } else {
                mediaPlayer.start();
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
        }
    }

    public void playUrl(String url) {
        try {
            // Resetting first puts the reused player back in the idle state, where setDataSource
            // is accepted whatever state the last track left it in. Exceptions are printed and no
            // preparation starts.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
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

    public void pause() {
        // Requires a non-null player.
        mediaPlayer.pause();
    }

    /**
     * After this, play, stop and the timer task check for null; the other members use the player
     * directly.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts as soon as asynchronous preparation ends, with no paused state to consult.
        mp.start();
        Log.e("mediaPlayer", "onPrepared");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only logs. The constructor registers a different completion listener.
        Log.e("mediaPlayer", "onCompletion");
    }

    /**
     * Shows and logs the position scaled to the bar's max, next to the buffer percent.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        int duration = mediaPlayer.getDuration();
        // Skips unknown or zero duration; long math prevents int overflow, as in the handler.
        if (duration > 0) {
            int currentProgress = (int) ((long) seekBar.getMax() * mediaPlayer.getCurrentPosition() / duration);
            seekBar.setProgress(currentProgress);
            Log.e(currentProgress + "% play", percent + " buffer");
        }
    }
}
