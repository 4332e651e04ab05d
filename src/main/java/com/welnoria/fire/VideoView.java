/*
 * Plays one video asset on this view's surface and reports when it ends. setVideo builds a
 * MediaPlayer, starts playback at once and keeps it in player; the surface callbacks attach the
 * player's output to the surface while it exists and detach it when it goes away. The completion
 * callback and stop() both lead to finish(), which releases the player and clears the field, so
 * the listener fires at most once per setVideo.
 */
package com.welnoria.fire;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Overlay player that playvideo puts on Fire's decor view. It plays one asset with MediaPlayer on
 * its own surface; when the video completes or stop() is called, playback ends and the
 * OnFinishListener runs, once.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback,
        MediaPlayer.OnCompletionListener {

    public interface OnFinishListener {
        void onVideoFinish();
    }

    private MediaPlayer player;
    private OnFinishListener listener;

    public VideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public void setVideo(AssetFileDescriptor fd) throws IOException {
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        // prepare() blocks until the player is ready, so start() can follow directly.
        fd.close();
        player.prepare();
        player.start();
    }

    public void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    private void finish() {
        // A null player means finish already ran or setVideo never did; returning here keeps the
        // listener from running twice, for example when stop() follows a completed video.
        if (player == null) {
            return;
        }
        player.release();
        player = null;
        if (listener != null) {
            listener.onVideoFinish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
