package com.rendalio.ppk20.activity;

import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;

import java.io.File;
import java.net.URL;

import tw.com.a_i_t.IPCamViewer.CameraCommand;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

/**
 * 记录仪视频: the camera's videos with their thumbnails. A tap copies the video into
 * MyApplication.videoDir and its thumbnail into thumbDir as "<name>.jpg", where the local video
 * screen finds them, then plays it.
 */
public class CamaraVideoActivity extends CamaraPhotoActivity {

    @Override
    protected int getTitleId() {
        return R.string.camara_video;
    }

    @Override
    protected int getFileType() {
        return 1;
    }

    @Override
    protected URL getListUrl() {
        return CameraCommand.commandListVideoUrl();
    }

    @Override
    protected File download(FileNode node) {
        String name = new File(node.mName).getName();
        File file = new File(MyApplication.videoDir, name);
        if (!copy("http://" + CameraCommand.getCameraIp() + node.mName, file)) {
            return null;
        }
        copy(CameraCommand.GetThumbImg(node.mName), new File(MyApplication.thumbDir, name + ".jpg"));
        return file;
    }

    @Override
    protected void open(File file) {
        VideoPlayerActivity.start(this, "file://" + file.getPath());
    }
}
