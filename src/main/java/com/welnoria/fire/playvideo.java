/*
 * Shows a video asset over the Fire activity with a skip button on top, through one lazily created
 * shared instance. SetActivity must run first, since playVideo does nothing while the activity is
 * null. playVideo posts ShowVideo to the UI thread, which adds a VideoView and the inflated skip
 * layout to the decor view; onVideoFinish removes both, sets the finished flag and calls
 * MyPlatform on the GL thread.
 */
package com.welnoria.fire;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welnoria.dragon.test.Fire;
import com.dpsc.guopan.R;

import java.io.IOException;

public class playvideo implements VideoView.OnFinishListener {

	ViewGroup viewgroup = null;
	VideoView videoView;
	/**
	 * Set only in onVideoFinish and not cleared by ShowVideo, so once a video has finished it
	 * stays true.
	 */
	boolean isvideofinished = false;
	static private Fire instance;

	private static playvideo pv;
	
	private View layout = null;
	
	private Button skipbtn = null;
	
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			System.out.println("Android listener");
	        if (v.getId() == R.id.skipbutton) {
	        	
	        	System.out.println("Android listener->skipbutton");
	            skipVideo();	            	            
	        }
	   
		}
	};

	public static playvideo shareInstance() {
		if (pv == null) {
			pv = new playvideo();
		}
		return pv;
	}

	public void ShowVideo(String name) {
		System.out.println("Android ShowVideo 111111");

		if (instance == null)
			return;

		Log.i("", "name=" + name);

		videoView = new VideoView(instance);
		videoView.setOnFinishListener(this);

		viewgroup = (ViewGroup) instance.getWindow().getDecorView();

		AssetFileDescriptor fd = null;
		// If the asset cannot be opened the stack trace is printed and the view is still added,
		// without a video set.
		try {
			fd = instance.getAssets().openFd(name);
			videoView.setVideo(fd);
		} catch (IOException e) {

			e.printStackTrace();
		}

		viewgroup.addView(videoView);
		
        videoView.setZOrderMediaOverlay(true);
		
		LayoutInflater inflater = (LayoutInflater) Fire.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.video, null);
		viewgroup.addView(layout);

		skipbtn = (Button)layout.findViewById(R.id.skipbutton);
		skipbtn.setOnClickListener(listener);

		int width = instance.getWindowManager().getDefaultDisplay().getWidth();
		int height = instance.getWindowManager().getDefaultDisplay()
				.getHeight();
		System.out.println("width: " + width + "height: " + height);
		
	
	}

	public static void playVideo(final String name) {

		System.out.println("Android playVideo 111111");

		if (instance != null) {
			System.out.println("Android playVideo 22222");
			instance.runOnUiThread(new Runnable() {
				public void run() {
					System.out.println("Android playVideo 333333");
					shareInstance().ShowVideo(name);
				}
			});

		}
	}

	public static boolean isVideoFinished() {
		return shareInstance().isvideofinished;
	}	

	/**
	 * Needs a video on screen: onVideoFinish sets videoView to null.
	 */
	public static void skipVideo() {
		shareInstance().videoView.stop();
	}

	@Override
	public void onVideoFinish() {
		viewgroup.removeView(videoView);
		viewgroup.removeView(layout);

		videoView = null;
		layout = null;

		isvideofinished = true;
		System.out.println("Android onVideoFinish");

		// Queued to the GL thread so MyPlatform is called there rather than on the UI thread.
		instance.runOnGLThread(new Runnable() {
			public void run() {
				MyPlatform.pfVideoFinish();
			}

		});
	}

	public static void SetActivity(Fire fire) {
		instance = fire;
	}
}
