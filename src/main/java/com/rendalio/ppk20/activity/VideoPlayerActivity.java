/*
 * Plays the URL from the "url" extra in a VideoView with standard media controls; start builds
 * that intent. Playback is paused in onPause and stopped in onDestroy.
 */
package com.rendalio.ppk20.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.rendalio.ppk20.BaseFragmentActivity;
import com.rendalio.ppk20.R;

/**
 * 视频播放: plays the "url" extra, a local file or the camera's live stream.
 */
public class VideoPlayerActivity extends BaseFragmentActivity {

    private VideoView vv_player;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplayer);
        String url = getIntent().getStringExtra("url");
        // Without a URL the screen closes at once and vv_player stays null, which is why onPause
        // and onDestroy check it.
        if (url == null || url.equals("")) {
            finish();
            return;
        }
        vv_player = (VideoView) findViewById(R.id.vv_player);
        vv_player.setMediaController(new MediaController(this));
        vv_player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showToast(R.string.play_error);
                // Returning true marks the error handled, so VideoView shows only this toast
                // instead of its own error dialog.
                return true;
            }
        });
        vv_player.setVideoURI(Uri.parse(url));
        vv_player.requestFocus();
        vv_player.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (vv_player != null) {
            vv_player.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (vv_player != null) {
            vv_player.stopPlayback();
        }
    }
}
