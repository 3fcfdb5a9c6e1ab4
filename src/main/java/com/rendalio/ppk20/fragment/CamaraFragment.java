/*
 * Shows two buttons that open the photo-capture screen or the video-capture screen as a new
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
import com.rendalio.ppk20.activity.CamaraPhotoActivity;
import com.rendalio.ppk20.activity.CamaraVideoActivity;

public class CamaraFragment extends Fragment implements View.OnClickListener{
    private Button bt_photo;
    private Button bt_video;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so container's layout parameters are not
        // applied to its root.
        View view=inflater.inflate(R.layout.fragment_camara, null);
        bt_photo = (Button) view.findViewById(R.id.bt_photo);
        bt_video = (Button) view.findViewById(R.id.bt_video);
        bt_photo.setOnClickListener(this);
        bt_video.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields set in onCreateView; a click from any
        // other view does nothing.
        if(v==bt_photo){
            // 拍照
            Intent intent = new Intent(MyApplication.getInstance().getCurrentActivity(), CamaraPhotoActivity.class);
            // The Intent's context is MyApplication's current activity, not this fragment's
            // getActivity().
            startActivity(intent);

        }else if(v==bt_video){
            // 拍视频
            Intent intent = new Intent(MyApplication.getInstance().getCurrentActivity(), CamaraVideoActivity.class);
            startActivity(intent);
        }
    }
}
