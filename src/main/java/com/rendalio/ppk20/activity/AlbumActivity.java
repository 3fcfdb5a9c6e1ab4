/*
 * Entry screen for media browsing, with button handlers wired from the layout. The local photo and
 * local video handlers open their screens directly. The preview, camera-photo and camera-video
 * handlers first ask the device for its record status and only continue if the response contains
 * the expected status marker. Otherwise they show a dialog that offers to open the system Wi-Fi
 * picker. For camera video, a device already recording triggers a confirm dialog whose OK sends a
 * record command before opening the video screen. As in the paged album screen, a static
 * CameraSniffer is started on first construction and shared.
 */
package com.rendalio.ppk20.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.rendalio.ppk20.BaseFragmentActivity;
import com.rendalio.ppk20.MainActivity;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;

import java.net.URL;

import tw.com.a_i_t.IPCamViewer.CameraCommand;
import tw.com.a_i_t.IPCamViewer.CameraSniffer;

public class AlbumActivity extends BaseFragmentActivity {

    /**
     * One instance per process, created by the first constructor call and returned by
     * GetCameraSniffer.
     */
    private static CameraSniffer sniffer =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albun2);
    }

    /**
     * Mode 0: a valid record-status response leads on to the preview stream query.
     */
    public void priview(View view)
    {
        URL url = CameraCommand.commandGetVersion();
        if(url != null) {
            // The version URL is only checked for null here; GetRecordStatus builds its own
            // record-status URL and ignores the one passed to execute.
            new GetRecordStatus(0).execute(url);
        }else{
            dialog();
        }
    }
    public void localphoto(View view)
    {
        Intent intent = new Intent(MyApplication.getInstance().getCurrentActivity(), LocalPhotoActivity.class);
        startActivity(intent);
    }
    public void localvideo(View view)
    {
        Intent intent = new Intent(MyApplication.getInstance().getCurrentActivity(), LocalVideoActivity.class);
                startActivity(intent);
    }

    /**
     * Mode 1: a valid status response opens the camera photo screen.
     */
    public void camaraphoto(View view)
    {
        URL url = CameraCommand.commandGetVersion();
        if(url != null) {
            new GetRecordStatus(1).execute(url);
        }else{
            dialog();
        }
    }
    /**
     * Mode 2: the reported record state decides between opening the video screen and asking first.
     */
    public void camaravideo(View view)
    {
        URL url = CameraCommand.commandGetVersion();
        if(url != null) {
            new GetRecordStatus(2).execute(url);
        }else{
            dialog();
        }
    }


    public static CameraSniffer GetCameraSniffer() {
        return sniffer;
    }

    /**
     * The static null check means only the first construction starts the sniffer.
     */
    public AlbumActivity() {
        if (sniffer == null) {
            sniffer = new CameraSniffer();
            sniffer.start();
        }
    }


    private class GetRTPS_AV1 extends AsyncTask<URL, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... params) {
            String result = null;
            URL get_cmd = CameraCommand.commandQueryAV1Url();
            if (get_cmd != null) {
                result = CameraCommand.sendRequest(get_cmd);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            WifiManager wfm = (WifiManager) getSystemService(WIFI_SERVICE);
            DhcpInfo dhcpinfo = wfm.getDhcpInfo();
            String ip = "";
            int type = -1;
            int gateway = -1;
            // A zero gateway means no DHCP lease on the device network, so the error dialog
            // replaces the preview.
            if (dhcpinfo != null && dhcpinfo.gateway != 0) {
                gateway= dhcpinfo.gateway;
                ip= MainActivity.intToIp(gateway);
                String url = "http://"+ip+"/cgi-bin/liveMJPEG";
                if(result!=null){
                    try{
                        // A missing marker or a non-numeric value throws into the empty catch,
                        // leaving the MJPEG URL.
                        type = Integer.valueOf(result.split("Camera.Preview.RTSP.av=")[1].split(System.getProperty("line.separator"))[0]);
                        switch (type){
                            case 1:
                                url ="rtsp://"+ip+"/liveRTSP/av1";
                                break;
                            case 2:
                                url ="rtsp://"+ip+"/liveRTSP/v1";
                                break;
                            case 3:
                                url ="rtsp://"+ip+"/liveRTSP/av2";
                                break;
                        }

                    }catch (Exception e){

                    }
                }
                Intent intent = new Intent(MyApplication.getInstance().getCurrentActivity(), CamaraActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                super.onPostExecute(result);
            }else{
                AlertDialog alertDialog = new AlertDialog.Builder(MyApplication.getInstance().getCurrentActivity()).create();
                alertDialog.setTitle(getResources().getString(R.string.dialog_DHCP_error));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.label_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }

        }
    }

    /**
     * The message comes from string resources, chosen by the IS_TIP preference that the positive
     * button sets after opening the Wi-Fi picker.
     */
    protected  void dialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        boolean isTip = MyApplication.getSharePreferences(this).getBoolean("IS_TIP", false);
        String tip = getString(R.string.tip1);
        if(isTip){
            tip = getString(R.string.tip2);
        }
        builder.setMessage(tip);
        builder.setTitle(getString(R.string.tip));
        builder.setPositiveButton(getString(R.string.go_now), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                intent.putExtra("extra_prefs_show_button_bar", true);
                intent.putExtra("wifi_enable_next_on_connect", true);
                startActivity(intent);
                MyApplication.getSharePreferences(MyApplication.getInstance().getCurrentActivity()).edit().putBoolean("IS_TIP",true).commit();
            }
        });

        builder.setNegativeButton(getString(R.string.go_next), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shown when the device reports it is already recording; OK sends the record command, and
     * cancel leaves things as they are.
     */
    protected  void dialog2(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String tip = getString(R.string.recording);
        builder.setMessage(tip);
        builder.setTitle(getString(R.string.tip));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                new CameraVideoRecord().execute();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.cancelled), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * The type picks what follows a reachable device: 0 preview, 1 camera photos, 2 camera video.
     * Any other value does nothing on success.
     */
    private class GetRecordStatus extends AsyncTask<URL, Integer, String> {
        private final int type;

        public GetRecordStatus(int type){
            this.type=type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... params) {
            String result = null;
            URL get_cmd = CameraCommand.commandRecordStatusUrl();
            if (get_cmd != null) {
                result = CameraCommand.sendRequest(get_cmd);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if(result!=null){
                // The marker's presence is the only reachability test; any response without it
                // gets the connect dialog.
                if(result.contains("Camera.Preview.MJPEG.status.record=")){
                    if(type==0){
                       new GetRTPS_AV1().execute();
                    }else if(type==1){
                        Intent intent = new Intent(MyApplication.getInstance().getCurrentActivity(), CamaraPhotoActivity.class);
                        startActivity(intent);
                    }else if(type==2){
                        // Splitting on the marker and then on the line break isolates the state.
                        // For "…status.record=Standby\n…", lines[0] is "Standby". Values other
                        // than "Recording" and "Standby" open nothing.
                        String[] temp =result.split("Camera.Preview.MJPEG.status.record=");
                        String[] lines = temp[1].split(System.getProperty("line.separator"));
                        if(lines[0].equals("Recording")){
                            dialog2();
                        }else if(lines[0].equals("Standby")){
                            Intent intent = new Intent(MyApplication.getInstance().getCurrentActivity(), CamaraVideoActivity.class);
                            startActivity(intent);
                        }
                    }
                }else{
                    dialog();
                }
            }else{
              dialog();
            }
        }
    }
    /**
     * Sends the record command, then opens the video screen unless the reply is null or equals the
     * literal compared below.
     */
    private class CameraVideoRecord extends AsyncTask<URL, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... params) {
            String result = null;
            URL get_cmd = CameraCommand.commandCameraRecordUrl();
            if (get_cmd != null) {
                result = CameraCommand.sendRequest(get_cmd);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if(result!=null && !result.equals("709\n?")) {
                Intent intent = new Intent(MyApplication.getInstance().getCurrentActivity(), CamaraVideoActivity.class);
                startActivity(intent);
            }

        }
    }
}
