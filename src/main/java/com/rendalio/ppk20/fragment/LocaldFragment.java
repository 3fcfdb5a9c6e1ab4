/*
 * Shows two buttons that open the local photo browser or the local video browser as a new
 * activity.
 */
package com.rendalio.ppk20.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.activity.LocalPhotoActivity;
import com.rendalio.ppk20.activity.LocalVideoActivity;

public class LocaldFragment extends Fragment implements View.OnClickListener{
    private Button bt_photo;
    private Button bt_video;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null root, so the root view ignores container's layout
        // parameters.
        View view=inflater.inflate(R.layout.fragment_local, null);
        bt_photo = (Button) view.findViewById(R.id.bt_photo);
        bt_video = (Button) view.findViewById(R.id.bt_video);
        bt_photo.setOnClickListener(this);
        bt_video.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing the view to the stored buttons; any other view falls
        // through with no action.
        if(v==bt_photo){
            // 查看本地图片
            Intent i = new Intent(MyApplication.getInstance().getCurrentActivity(), LocalPhotoActivity.class);
            // The Intent is built from MyApplication's current activity rather than from this
            // fragment's host.
            startActivity(i);
        }else if(v==bt_video){
            // 查看本地视频
            Intent i = new Intent(MyApplication.getInstance().getCurrentActivity(), LocalVideoActivity.class);
            startActivity(i);
        }
    }
}
