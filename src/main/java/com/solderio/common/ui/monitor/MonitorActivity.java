/*
 * Plays the stream at a Monitor's url in a VideoView and saves single frames from it as JPEG
 * files. onCreate reads the Monitor from the intent and shows a loading dialog. onAttachedToWindow
 * starts playback, and the prepared listener set in surfaceCreated starts the video and closes the
 * dialog once the player is ready. The screenshot button opens the url a second time with
 * MediaMetadataRetriever on a new thread. It takes a frame, shrinks it to the view's size and
 * writes it into the screenshot folder, named by the current time in milliseconds.
 */
package com.solderio.common.ui.monitor;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.VideoView;

import com.solderio.common.model.Monitor;
import com.solderio.common.ui.BaseActivity;
import com.gm.baby.lib.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class MonitorActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener{

	VideoView videoView;
    private SurfaceHolder surfaceHolder;
    private String url;
    private Uri uri;
    private Monitor monitor;
    /**
     * This is resolved once, when the activity is created. Saved frames go to
     * path/<milliseconds>.jpg.
     */
    private String path = Environment.getExternalStorageDirectory() + "/screenshot";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atv_rtsp);       
        monitor = (Monitor) getIntent().getSerializableExtra("ACTION_SEND_DATA_KEY");
        // Without a Monitor extra the activity closes before any view is bound, so later code can
        // rely on url.
        if(monitor == null){
            finish();
            return;
        }
        // The dialog stays up until the prepared listener closes it.
        showLoadingDialog("正在努力加载中...", false);
        url = monitor.url;
        uri = Uri.parse(url); 
        videoView = (VideoView) this.findViewById(R.id.rtsp_player);
        surfaceHolder=videoView.getHolder();//获取SurfaceHolder对象
        surfaceHolder.addCallback(this);//注册SurfaceHolder的回调方法
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);//设置Surface不需要维护自己的缓冲区
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_screenshot).setOnClickListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Playback starts once the window is attached, after onCreate has bound videoView and url.
        playRtspStream(url);
    }

    private void playRtspStream(String url) {
        videoView.setVideoURI(Uri.parse(url));
        videoView.requestFocus();
        videoView.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {}

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        // resume reopens the video on the newly created surface.
        videoView.resume();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                closeLoadingDialog();
            }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    // Grabs a frame from the stream at the given url as a bitmap
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private Bitmap createVideoThumbnail(String url, int width, int height) {  
        Bitmap bitmap = null;  
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();  
        int kind = MediaStore.Video.Thumbnails.MICRO_KIND;  
        try {  
            // The overload taking a header map is only available from Ice Cream Sandwich on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {  
                retriever.setDataSource(url, new HashMap<String, String>());  
            } else {  
                retriever.setDataSource(url);  
            }  
            bitmap = retriever.getFrameAtTime();  
        } catch(IllegalArgumentException ex) {  
            ex.printStackTrace();  
        } catch (RuntimeException ex) {  
            ex.printStackTrace();  
        } finally {  
            // The retriever is released on every path, including after a failed read.
            try {  
                retriever.release();  
            } catch (Exception ex) {  
                ex.printStackTrace();  
            }  
        }  
        if (kind == MediaStore.Video.Thumbnails.MICRO_KIND && bitmap != null) {  
            // extractThumbnail crops around the centre to width x height and recycles the
            // full-size frame.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,  
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);  
        }  
        return bitmap;  
    }
    
	@Override
	protected void refresh(String... params) {
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.back) {
			finish();
		}else if (vId == R.id.btn_screenshot) {
			// The stream is opened and the frame saved off the UI thread.
			final int width = videoView.getWidth(), height = videoView.getHeight();
			// The view's size was read on the UI thread before this thread starts, and it becomes
			// the size of the saved frame.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = createVideoThumbnail(url, width, height);
					save(bitmap);
				}
			}).start();
		}
	}
	
	public void save(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        File dir = new File(path);
        // mkdir creates only the last folder of path.
        if (!dir.exists()) {
        	try
			{
				dir.mkdir();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
        } 
        File file = new File(path+"/"+System.currentTimeMillis()+".jpg");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            // The frame is written as a JPEG at quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        }
        catch(FileNotFoundException e){
            // Failures are only logged; the user gets no message.
            Log.e("Shot", "FileNotFoundException", e);
        }
        catch (IOException e) {
            Log.e("Shot", "IOEception", e);
        }
    }
}
