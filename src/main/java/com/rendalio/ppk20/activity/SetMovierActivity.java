/*
 * Reads and changes the camera's video resolution through URL commands built and sent by
 * CameraCommand. On open, GetVideoRequest fetches the current settings and marks the view that
 * matches the current resolution. Tapping an option stores that view's tag and runs
 * GetRecordStatus. If the camera is in Standby, the resolution is set directly. If it is
 * Recording, CameraVideoRecord first sends the record command and then the resolution change, and
 * RECODING tells SetCamaraSendRequest to send the record command again before finishing. The tasks
 * chain through their onPostExecute methods and share the tag and RECODING fields.
 */
package com.rendalio.ppk20.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.rendalio.ppk20.BaseFragmentActivity;
import com.rendalio.ppk20.R;

import java.net.URL;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

/**
 * 视频段设置
 */
public class SetMovierActivity extends BaseFragmentActivity {
    private String tag;
    /**
     * True when a resolution change began while the camera was recording, so SetCamaraSendRequest
     * sends the record command once more after the change.
     */
    private boolean RECODING;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setmovier);
        RECODING=false;
        initView();
    }

    private void initView(){
        URL url = CameraCommand.commandGetVideo();
        if ( url != null ) {
            new GetVideoRequest().execute( url );
        }

    }

    public void setmovier(View view){
        // The view's tag is the resolution value later passed to commandSetmovieresolutionUrl by
        // the async tasks, so it must be set before GetRecordStatus runs.
        this.tag= (String) view.getTag();
        new GetRecordStatus().execute();
    }

    private class GetVideoRequest extends CameraCommand.SendRequest {
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String result) {
            if ( result != null ) {
                String[] lines = result.split( System.getProperty( "line.separator" ) );
                for (int j = 0; j + 2 < lines.length; j += 3) {
                    if (lines[j + 1].contains("OK")) {
                        // A limit of 2 keeps any further '=' characters inside the value.
                        String[] property = lines[j + 2].split("=", 2);
                        if (property.length == 2) {
                            Log.i("youga",property[1]);
                            // Only the Camera.Menu.VideoRes property changes the screen, by giving
                            // one of view1 to view5 the win background.
                            if(property[0].equalsIgnoreCase("Camera.Menu.VideoRes")){
                                if (property[1].equalsIgnoreCase("2.7K30")) {
                                    findViewById(R.id.view1).setBackgroundResource(R.mipmap.win);
                                } else if (property[1].equalsIgnoreCase("1080P30")) {
                                    findViewById(R.id.view2).setBackgroundResource(R.mipmap.win);
                                } else if (property[1].equalsIgnoreCase("1080P60")){
                                    findViewById(R.id.view3).setBackgroundResource(R.mipmap.win);
                                }else if (property[1].equalsIgnoreCase("720P30")){
                                    findViewById(R.id.view4).setBackgroundResource(R.mipmap.win);
                                }else if (property[1].equalsIgnoreCase("720P60")){
                                    findViewById(R.id.view5).setBackgroundResource(R.mipmap.win);
                                }else{
                                    findViewById(R.id.view5).setBackgroundResource(R.mipmap.win);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private class SetCamaraSendRequest extends CameraCommand.SendRequest {
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String result) {
            if ( result != null ) {
                String[] lines = result.split( System.getProperty( "line.separator" ) );
                // Only the second line of the reply is checked for OK; a reply that is not OK
                // leaves the screen open.
                if (lines[1].contains("OK")) {
                    if(RECODING){
                        RECODING=false;
                        new CameraVideoRecord().execute();

                    }
                    finish();
                }
            }
        }
    }

    /**
     * Ignores its parameters and builds the status URL itself.
     */
    private class GetRecordStatus extends AsyncTask<URL, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... params) {
            URL url = CameraCommand.commandRecordStatusUrl();
            String result = null;
            if ( url != null ) {
                result = CameraCommand.sendRequest( url );
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if ( result != null && result.contains("Camera.Preview.MJPEG.status.record=") ) {
                // The text between the status key and the next line separator is the state; for
                // example, "...record=Standby\n..." gives "Standby". Other states do nothing.
                String lines_temp[] = result.split("Camera.Preview.MJPEG.status.record=");
                String lines[] = lines_temp[1].split(System.getProperty("line.separator"));
                if(lines[0].equals("Recording")){
                    RECODING=true;
                    // The record command goes first, and CameraVideoRecord.onPostExecute then
                    // sends the resolution change.
                    new CameraVideoRecord().execute();

                }else if(lines[0].equals("Standby")){
                    RECODING=false;
                    URL url = CameraCommand.commandSetmovieresolutionUrl( 0,tag );
                    if ( url != null ) {
                        new SetCamaraSendRequest().execute( url );
                    }
                }

            }
        }
    }


    private class CameraVideoRecord extends AsyncTask<URL, Integer, String> {
        public CameraVideoRecord() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... params) {
            URL url = CameraCommand.commandCameraRecordUrl();
            String result = null;
            if ( url != null ) {
                result = CameraCommand.sendRequest( url );
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null reply, or this one exact reply string, ends the chain; any other reply goes
            // on to send the resolution change.
            if (result != null
                    && !result
                    .equals("709\n?")) {
                URL url = CameraCommand.commandSetmovieresolutionUrl( 0,tag );
                if ( url != null ) {
                    new SetCamaraSendRequest().execute( url );
                }
            }
        }
    }
}
