/*
 * Hosts two ViewPager pages, a local-media fragment and a camera fragment, switched by two title
 * tabs that are recoloured as the page changes. The camera button queries the device for its
 * live-preview stream type, builds a preview URL from the Wi-Fi gateway address and opens
 * CamaraActivity with it. Each onStart sends a version request, and unless the device answers with
 * a matching version, a dialog offers to open the system Wi-Fi picker. A static CameraSniffer is
 * started the first time the class is constructed and is shared by every later instance.
 */
package com.rendalio.ppk20.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rendalio.ppk20.BaseFragmentActivity;
import com.rendalio.ppk20.MainActivity;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.adapter.FragmentAdapter;
import com.rendalio.ppk20.fragment.CamaraFragment;
import com.rendalio.ppk20.fragment.LocaldFragment;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import tw.com.a_i_t.IPCamViewer.CameraCommand;
import tw.com.a_i_t.IPCamViewer.CameraSniffer;

public class Album2Activity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Static, so one sniffer exists per process for this class no matter how often the activity is
     * recreated.
     */
    private static CameraSniffer sniffer =null;
    private TextView tv_title1, tv_title2;
    private ViewPager vp_content;
    private Button bt_camara;
    private View iv_line1, iv_line2;
    /**
     * List order fixes page indexes: 0 is the local fragment and 1 the camera fragment, matching
     * the tab cases below.
     */
    private List<Fragment> fragmetnList = new ArrayList<>();
    private LocaldFragment localFragment;
    private CamaraFragment camaraFragment;

    /**
     * The null check starts the sniffer only on the first construction; later instances reuse it.
     */
    public Album2Activity() {
        if (sniffer == null) {
            sniffer = new CameraSniffer();
            sniffer.start();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albun);
        initView();
        this.init();
    }


    private FragmentAdapter fragmentAdapter = null;

    /**
     * 初始化视图
     */
    private void initView() {
        vp_content = (ViewPager) findViewById(R.id.vp_content_discover);
        tv_title1 = (TextView) findViewById(R.id.tv_title1);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);

        iv_line1 = (View) findViewById(R.id.iv_line1);
        iv_line2 = (View) findViewById(R.id.iv_line2);

        bt_camara = (Button) findViewById(R.id.bt_camara);


    }

    /**
     * Updated on every page selection to the selected position.
     */
    private int currentIndex = 0;

    public void init() {
        localFragment = new LocaldFragment();
        camaraFragment = new CamaraFragment();
        tv_title1.setOnClickListener(this);
        tv_title2.setOnClickListener(this);
        bt_camara.setOnClickListener(this);
        fragmetnList.add(localFragment);
        fragmetnList.add(camaraFragment);

        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmetnList);
        vp_content.setAdapter(fragmentAdapter);
        vp_content.setCurrentItem(0);
        // Read once and captured by the listener so each selection reuses the same highlight
        // colour.
        final int color = getResources().getColor(R.color.discover_top_tab_color);

        // 缓存相邻的 fragment，避免切换页面时重新加载
        vp_content.setOffscreenPageLimit(3);
        // Tapping a tab only sets the pager item, and the highlight changes here, so swipes and
        // taps update the tabs the same way.
        vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Both tabs go back to grey first, so after each selection only the selected tab
                // stays highlighted.
                resetView();
                switch (position) {
                    case 0:
                        tv_title1.setTextColor(color);
                        iv_line1.setBackgroundColor(color);
                        break;
                    case 1:
                        tv_title2.setTextColor(color);
                        iv_line2.setBackgroundColor(color);
                        break;
                }
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * 重置颜色
     */
    private void resetView() {
        // Text colour is set from a resolved colour value, while the underline is set from a
        // colour resource.
        int color = getResources().getColor(R.color.bg_Gray_light);
        tv_title1.setTextColor(color);
        tv_title2.setTextColor(color);
        iv_line1.setBackgroundResource( R.color.bg_window);
        iv_line2.setBackgroundResource( R.color.bg_window);
    }


    @Override
    public void onClick(View view) {
        // A tap on a tab only changes the current item; the colours are set by onPageSelected.
        switch (view.getId()) {
            case R.id.tv_title1:
                vp_content.setCurrentItem(0);
                break;
            case R.id.tv_title2:
                vp_content.setCurrentItem(1);
                break;
            case R.id.bt_camara:
                // The query runs off the main thread, and the resulting screen is opened in
                // onPostExecute.
                new GetRTPS_AV1().execute();
                break;

        }
    }


    /**
     * Asks the device which RTSP preview variant it serves and opens the preview with a matching
     * URL. It falls back to the MJPEG URL when the answer is missing or cannot be parsed.
     */
    private class GetRTPS_AV1 extends AsyncTask<URL, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... params) {
            String result = null;
            // A null command URL skips the request, so result stays null and the MJPEG fallback is
            // used.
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
            // A zero gateway is treated as not connected, so no preview opens and an error dialog
            // is shown instead.
            if (dhcpinfo != null && dhcpinfo.gateway != 0) {
                gateway = dhcpinfo.gateway;
                ip = MainActivity.intToIp(gateway);
                // Default stream URL; it is kept unless a known RTSP type is parsed below.
                String url = "http://" + ip + "/cgi-bin/liveMJPEG";
                if (result != null) {
                    try {
                        // Takes the text after the marker up to the first line break. For a
                        // response line "Camera.Preview.RTSP.av=3" the value is 3, which selects
                        // the av2 path. A missing marker or a non-numeric value throws; the
                        // exception is ignored and the MJPEG URL is kept. A numeric value other
                        // than 1 to 3 also keeps it.
                        type = Integer.valueOf(result.split("Camera.Preview.RTSP.av=")[1].split(System.getProperty("line.separator"))[0]);
                        switch (type) {
                            case 1:
                                url = "rtsp://" + ip + "/liveRTSP/av1";
                                break;
                            case 2:
                                url = "rtsp://" + ip + "/liveRTSP/v1";
                                break;
                            case 3:
                                url = "rtsp://" + ip + "/liveRTSP/av2";
                                break;
                        }

                    } catch (Exception e) {

                    }
                }
                Intent intent = new Intent(MyApplication.getInstance().getCurrentActivity(), CamaraActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                super.onPostExecute(result);
            } else {
                // Built on the current activity held by MyApplication instead of this one.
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
     * Reads the version response as groups of three lines. The middle line of each group must
     * contain "OK" and the third holds key=value. For example, lines "…", "OK", "<version
     * key>=GD…" end without a dialog.
     */
    private class GetVersionRequest extends CameraCommand.SendRequest {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                String[] lines = result.split(System.getProperty("line.separator"));
                // The i + 2 bound skips a trailing group of fewer than three lines instead of
                // indexing past the end.
                for (int i = 0; i + 2 < lines.length; i += 3) {
                    if (lines[i + 1].contains("OK")) {
                        // A limit of 2 keeps any further '=' inside the value.
                        String[] property = lines[i + 2].split("=", 2);

                        if (property.length == 2) {
                            if (property[0].equalsIgnoreCase(CameraCommand.PROPERTY_VERSION)) {
                                // Only a version containing "GD" ends without showing the connect
                                // dialog; any other falls through to the one dialog below.
                                if (property[1].contains("GD"))
                                    return;
                            }
                        }
                    }
                }
                // Reached when no group carries a version containing "GD", including a response
                // with no OK groups.
                dialog();
            } else {
                dialog();
            }
        }
    }

    /**
     * Runs on every start, so the version check and any prompt repeat each time the screen comes
     * back to the foreground.
     */
    public void onStart() {
        super.onStart();
        URL url = CameraCommand.commandGetVersion();
        if (url != null) {
            new GetVersionRequest().execute(url);
        } else {
            // A null command URL is handled the same as a failed or non-matching response.
            dialog();
        }

    }

    /**
     * Asks the user to join the device's Wi-Fi. The IS_TIP preference selects the longer
     * first-time message or a shorter one once the Wi-Fi picker has been opened before.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        boolean isTip = MyApplication.getSharePreferences(this).getBoolean("IS_TIP", false);
        String tip = "部分功能需连接设备才能使用，进入wifi设置页面，连接RulaneDV，初始密码“1234567890”.";
        if (isTip) {
            tip = "部分功能需连接设备才能使用，是否连接设备？";
        }
        builder.setMessage(tip);
        builder.setTitle("提示");
        builder.setPositiveButton("马上去", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                // A settings action string for the system Wi-Fi picker; the two extras are passed
                // along to that screen.
                intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                intent.putExtra("extra_prefs_show_button_bar", true);
                intent.putExtra("wifi_enable_next_on_connect", true);
                startActivity(intent);
                // Set only after the picker is opened, so dismissing with the negative button
                // keeps showing the longer first-time message.
                MyApplication.getSharePreferences(MyApplication.getInstance().getCurrentActivity()).edit().putBoolean("IS_TIP", true).commit();
            }
        });

        builder.setNegativeButton("稍后再去", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Private static accessor for the shared sniffer.
     */
    private static CameraSniffer GetCameraSniffer() {
        return sniffer;
    }

}
