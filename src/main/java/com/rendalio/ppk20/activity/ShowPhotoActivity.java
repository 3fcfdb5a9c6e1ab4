/*
 * Shows one image file, taken from the "path" intent extra, in a zoomable view, and lets the user
 * delete or share it. A null or empty path closes the screen before any view is set up.
 */
package com.rendalio.ppk20.activity;

import android.os.Bundle;
import android.view.View;

import com.rendalio.ppk20.BaseFragmentActivity;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.Util.BitmapUtil;
import com.rendalio.ppk20.Util.UmengShareUtil;
import com.rendalio.ppk20.View.ZoomImageView;

import java.io.File;

/**
 * 查看相册照片
 */
public class ShowPhotoActivity extends BaseFragmentActivity {
    private ZoomImageView img_max;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showphoto);
        path = getIntent().getStringExtra("path");
        if (path == null || path.equals("")) {
            finish();
        } else {
            initView();
        }

    }

    private void initView() {
        img_max = (ZoomImageView) findViewById(R.id.img_max);
        img_max.setImageBitmap(BitmapUtil.getImage(path));
    }

    public void delete(View view) {
        File f = new File(path);
        // The result of delete is ignored, so the screen closes whether or not the file was
        // removed.
        f.delete();
        finish();
    }

    public void share(View view) {
        File f = new File(path);
        // Sharing only starts when the path names an existing regular file.
        if (f != null && f.exists() && f.isFile()) {
            UmengShareUtil.showImageSharePop(this,path);
        }
    }
}
