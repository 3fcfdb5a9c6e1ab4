/*
 * Checks the album screens: where each button leads, how the app prompts when the camera cannot be
 * reached, and how the preview finds the camera at the Wi-Fi gateway. Reachability is switched per
 * test by pointing camera.ip at the shared camera or at a closed port, and the base class points
 * it back at the shared camera after each test. Screens opened by a button are checked either from
 * the started intent alone or by actually opening them as the app would.
 */
package com.rendalio.ppk20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.VideoView;

import com.rendalio.ppk20.activity.Album2Activity;
import com.rendalio.ppk20.activity.CamaraActivity;
import com.rendalio.ppk20.activity.CamaraPhotoActivity;
import com.rendalio.ppk20.activity.CamaraVideoActivity;
import com.rendalio.ppk20.activity.LocalPhotoActivity;
import com.rendalio.ppk20.activity.LocalVideoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

public class AlbumTest extends CameraTestBase {

    private static String startedClass(Activity from) {
        // Throws a NullPointerException when the screen started nothing.
        return nextStarted(from).getComponent().getClassName();
    }

    /**
     * DhcpInfo holds the gateway as an int whose low byte is the first octet; the shadow
     * WifiManager hands it to the app.
     */
    private static void setGateway(Activity activity, int gateway) {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = gateway;
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    @Test
    public void albumHubOpensTheLocalAndCameraScreens() throws Exception {
        Activity album = openAlbum();
        // Local screens are checked from the intent alone; the camera screens are opened for real
        // and their type is checked.
        click(album, R.id.bt_localphoto);
        assertEquals(LocalPhotoActivity.class.getName(), startedClass(album));
        click(album, R.id.bt_localvideo);
        assertEquals(LocalVideoActivity.class.getName(), startedClass(album));
        click(album, R.id.bt_camaraphoto);
        assertTrue(followWhenStarted(album) instanceof CamaraPhotoActivity);
        // the shared camera is in standby: the videos open at once
        click(album, R.id.bt_camaravideo);
        assertTrue(followWhenStarted(album) instanceof CamaraVideoActivity);
    }

    @Test
    public void unreachableCameraPromptsForWifiShorterOnceTheUserWentThere() throws Exception {
        // Removes the saved IS_TIP preference so an earlier test cannot change which prompt text
        // appears first.
        MyApplication.getSharePreferences(RuntimeEnvironment.getApplication()).edit().remove("IS_TIP").commit();
        Activity album = openAlbum();
        // camera.ip now names a port that was just freed, so no camera answers there.
        cameraUnreachable();
        click(album, R.id.bt_camaraphoto);
        AlertDialog prompt = dialogAfter(null);
        assertEquals(album.getString(R.string.tip1), shadowOf(prompt).getMessage().toString());
        press(prompt, DialogInterface.BUTTON_NEGATIVE); // later: the same text next time
        click(album, R.id.bt_priview);
        prompt = dialogAfter(prompt);
        assertEquals(album.getString(R.string.tip1), shadowOf(prompt).getMessage().toString());
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        // The positive button sends the user to Android's Wi-Fi picker.
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", nextStarted(album).getAction());

        // Once the user went to the picker, the next prompt uses tip2, and this time no screen is
        // started.
        click(album, R.id.bt_camaravideo);
        prompt = dialogAfter(prompt);
        assertEquals(album.getString(R.string.tip2), shadowOf(prompt).getMessage().toString());
        assertTrue(nextStarted(album) == null);
    }

    @Test
    public void album2ShowsItsTabsAndChecksTheCameraVersion() throws Exception {
        Album2Activity album = launch(Album2Activity.class);
        ViewPager pager = (ViewPager) album.findViewById(R.id.vp_content_discover);
        // Tapping the second title moves the pager to page 1 and gives that title the selected tab
        // colour.
        click(album, R.id.tv_title2);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(album.getResources().getColor(R.color.discover_top_tab_color),
                ((TextView) album.findViewById(R.id.tv_title2)).getCurrentTextColor());
        // Page 1's buttons open the camera screens, page 0's the local ones.
        assertTrue(pager.getChildAt(1).findViewById(R.id.bt_photo).performClick());
        assertEquals(CamaraPhotoActivity.class.getName(), startedClass(album));
        assertTrue(pager.getChildAt(1).findViewById(R.id.bt_video).performClick());
        assertEquals(CamaraVideoActivity.class.getName(), startedClass(album));
        click(album, R.id.tv_title1);
        assertTrue(pager.getChildAt(0).findViewById(R.id.bt_photo).performClick());
        assertEquals(LocalPhotoActivity.class.getName(), startedClass(album));
        assertTrue(pager.getChildAt(0).findViewById(R.id.bt_video).performClick());
        assertEquals(LocalVideoActivity.class.getName(), startedClass(album));

        // The stand-in's GD version keeps the first screen quiet; an unreachable camera prompts.
        cameraUnreachable();
        launch(Album2Activity.class);
        // The second launch, with the camera unreachable, must show a prompt titled tip.
        AlertDialog prompt = dialogAfter(null);
        assertEquals(album.getString(R.string.tip), shadowOf(prompt).getTitle().toString());
        MainLooper.run(500);
        // Counts every dialog shown during the test: exactly one means the first, reachable launch
        // showed none and the prompt was not shown twice.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void previewPlaysTheStreamTheCameraNamesAtTheGateway() throws Exception {
        Activity album = openAlbum();
        setGateway(album, 0x0100007F); // 127.0.0.1
        click(album, R.id.bt_priview);
        Activity preview = followWhenStarted(album);
        assertTrue(preview instanceof CamaraActivity);
        ShadowVideoView video = shadowOf((VideoView) preview.findViewById(R.id.vv_player));
        // the camera answers Camera.Preview.RTSP.av=1
        assertEquals("rtsp://127.0.0.1/liveRTSP/av1", video.getVideoURIString());
        // START means the app asked the video view to play, not only that it set the URI.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // A zero gateway means no DHCP address; the app shows the DHCP error dialog and opens no
        // preview.
        setGateway(album, 0);
        click(album, R.id.bt_priview);
        AlertDialog error = dialogAfter(null);
        assertEquals(album.getString(R.string.dialog_DHCP_error), shadowOf(error).getTitle().toString());
        assertTrue(nextStarted(album) == null);
    }
}
