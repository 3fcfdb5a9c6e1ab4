/*
 * SetMovierTest covers SetMovierActivity, which marks the camera's current video resolution and
 * sets a new one when a row is tapped, and the WeChat callback screen. The camera-side results are
 * read back through cameraCommand: waitForCamera polls the record status and the video resolution
 * until both match. The screen finishes after a successful set. If the camera was recording, it is
 * expected to be recording again afterwards. The third test points the "camera.ip" system property
 * at a local HttpServer that answers every request with CameraServer.REFUSED, and checks that the
 * screen stays open.
 */
package com.rendalio.ppk20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.rendalio.ppk20.activity.SetMovierActivity;
import com.rendalio.ppk20.stubs.CameraServer;
import com.rendalio.ppk20.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

/** The camera's video resolution, and the WeChat callback screen. */
public class SetMovierTest extends AppTestBase {

    /**
     * Reaches the screen the way a user does: MainActivity's person button, then the
     * personal-centre entry that shows the video_resolution text.
     */
    private static Activity openSetMovier() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.bt_person);
        Activity person = follow(main);
        ArrayList<View> entry = new ArrayList<>();
        // Finds views by their visible text. If no view has it, entry.get(0) throws and the test
        // fails there.
        person.getWindow().getDecorView().findViewsWithText(entry,
                person.getString(R.string.video_resolution), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(entry.get(0).performClick());
        final Activity set = follow(person);
        assertTrue(set instanceof SetMovierActivity);
        return set;
    }

    private static void waitForCamera(final String record, final String resolution) {
        waitFor("the camera " + record + " at " + resolution, new MainLooper.Condition() {
            @Override
            public boolean met() {
                try {
                    // The trailing "\n" keeps a value that merely begins with the expected text
                    // from matching.
                    return cameraCommand("recordstatus").contains("record=" + record + "\n")
                            && cameraCommand("getvideores").contains("VideoRes=" + resolution + "\n");
                } catch (Exception e) {
                    // Any error from the camera request is rethrown as an AssertionError, which
                    // fails the wait at once instead of leaving it to run on.
                    throw new AssertionError(e);
                }
            }
        });
    }

    @Test
    public void theCurrentResolutionIsMarkedAndATapSetsAnother() throws Exception {
        freshCamera();
        final Activity set = openSetMovier();
        waitFor("the mark", new MainLooper.Condition() {
            @Override
            public boolean met() {
                View mark = set.findViewById(R.id.view2); // 1080P30, the camera's first resolution
                return mark.getBackground() != null
                        && shadowOf(mark.getBackground()).getCreatedFromResId() == R.mipmap.win;
            }
        });
        // Only the current resolution's row carries the mark.
        assertNull(set.findViewById(R.id.view1).getBackground());

        // layout_movier4 is expected to set 720P30. The camera stays in standby, and the screen
        // then finishes.
        click(set, R.id.layout_movier4);
        waitForCamera("Standby", "720P30");
        waitFor("the screen to close", new MainLooper.Condition() {
            @Override
            public boolean met() {
                return set.isFinishing();
            }
        });
    }

    @Test
    public void aRecordingCameraIsStoppedSetAndRestarted() throws Exception {
        freshCamera();
        // The camera is recording before the screen opens. After setting 2.7K30, it must be
        // recording again, so the app stopped recording, set the resolution, and restarted it.
        cameraCommand("record");
        Activity set = openSetMovier();
        click(set, R.id.layout_movier1);
        waitForCamera("Recording", "2.7K30");
        assertTrue(set.isFinishing());
    }

    @Test
    public void aCameraThatRefusesTheRecordStatusLeavesTheScreenOpen() throws Exception {
        // Port 0 lets the system choose a free port on the loopback address.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, CameraServer.REFUSED.length());
                exchange.getResponseBody().write(CameraServer.REFUSED.getBytes("UTF-8"));
                exchange.close();
            }
        });
        refusing.start();
        System.setProperty("camera.ip", "127.0.0.1:" + refusing.getAddress().getPort());
        try {
            Activity set = openSetMovier();
            click(set, R.id.layout_movier4);
            // After 1000 ms, the refused record status has still not closed the screen.
            MainLooper.run(1000);
            assertFalse(set.isFinishing());
        } finally {
            // Stops at once, with no delay for open exchanges.
            refusing.stop(0);
        }
    }

    @Test
    public void weChatCallbackOpensOnTheStandInsBaseActivity() {
        Context app = RuntimeEnvironment.getApplication();
        Intent fromWeChat = new Intent().setClassName(app.getPackageName(), WXEntryActivity.class.getName());
        // The activity is resolved from the manifest. It must be exported, so that an app outside
        // this one can start it.
        ResolveInfo resolved = app.getPackageManager().resolveActivity(fromWeChat, 0);
        assertEquals(WXEntryActivity.class.getName(), resolved.activityInfo.name);
        assertTrue(resolved.activityInfo.exported);
        Activity entry = launch(WXEntryActivity.class, fromWeChat);
        // WXEntryActivity extends WXCallbackActivity and finishes as soon as it is launched.
        assertTrue(entry instanceof WXCallbackActivity);
        assertTrue(entry.isFinishing());
    }
}
