package com.rendalio.ppk20.activity;

/**
 * 实时预览: the camera's live stream given in the "url" extra, played by the same player as the
 * local videos.
 */
public class CamaraActivity extends VideoPlayerActivity {
}
