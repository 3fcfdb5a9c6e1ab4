package com.rendalio.ppk20;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.rendalio.ppk20.Model.UserInfoRespone;
import com.rendalio.ppk20.Util.MD5Util;
import com.rendalio.ppk20.control.ManagerFactory;
import com.rendalio.ppk20.stubs.CameraServer;
import com.umeng.socialize.controller.UMSocialService;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the app in Robolectric against the stand-ins of stubs/, as StandIns starts them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    protected static final String PASSWORD = "secret1";
    private static long sMobile = 13900000000L + (System.nanoTime() / 1000) % 90000000L;

    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
        StartApp.prepareGraphics();
        MyApplication.clearUserInfo(RuntimeEnvironment.getApplication());
        UMSocialService.lastShare = null;
        System.clearProperty("signin.openid");
    }

    @After
    public void releaseManagers() {
        // Screens of an earlier test must not hear this test's answers.
        ManagerFactory.getInstance().release();
        sControllers.clear();
        if (mFreshCamera != null) {
            mFreshCamera.stop();
            mFreshCamera = null;
        }
        System.setProperty("camera.ip", "127.0.0.1:" + StandIns.camera.getPort());
    }

    private CameraServer mFreshCamera;

    /** A camera of this test's own, on a new copy of the sample SD card; returns that card. */
    protected File freshCamera() throws Exception {
        File sd = Files.createTempDirectory("camera-sd").toFile();
        StandIns.copy(new File("stubs/camera-sd"), sd);
        mFreshCamera = new CameraServer(sd, 0);
        mFreshCamera.start();
        System.setProperty("camera.ip", "127.0.0.1:" + mFreshCamera.getPort());
        return sd;
    }

    /** Points the app at a port where no camera answers. */
    protected static void cameraUnreachable() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        System.setProperty("camera.ip", "127.0.0.1:" + port);
    }

    /** A command sent to the camera the app talks to, e.g. "recordstatus"; returns its reply. */
    protected static String cameraCommand(String op) throws Exception {
        return read(new URL("http://" + System.getProperty("camera.ip") + "/cmd?op=" + op).openStream());
    }

    private static final Map<Activity, ActivityController<?>> sControllers = new HashMap<>();

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        sControllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Leaves the screen for good, as Back does. */
    protected static void close(Activity activity) {
        sControllers.remove(activity).pause().stop().destroy();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Opens the screen that the given one started last, as Android would. */
    protected static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", next);
        return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    protected static void waitFor(String what, MainLooper.Condition condition) {
        assertTrue("timed out waiting for " + what, MainLooper.runUntil(condition, 20000));
    }

    protected static void waitFinished(final Activity activity) {
        waitFor(activity.getClass().getSimpleName() + " to close", new MainLooper.Condition() {
            @Override
            public boolean met() {
                return activity.isFinishing();
            }
        });
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The texts shown under a view, joined by '|'. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The adapter a list shows, without the header and footer cells it wraps it in. */
    protected static Adapter adapterOf(AbsListView list) {
        Adapter adapter = list.getAdapter();
        return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    protected static int itemCount(AbsListView list) {
        Adapter adapter = adapterOf(list);
        return adapter == null ? 0 : adapter.getCount();
    }

    /** What the list reports when the user has scrolled it to its end and let go. */
    protected static void scrollToEnd(AbsListView list) throws Exception {
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(list);
        listener.onScroll(list, list.getCount() - 1, 1, list.getCount());
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Pulls the list's screen to refresh and returns its frame once the refresh request is sent. */
    protected static PtrFrameLayout startRefresh(View list) {
        while (!(list instanceof PtrFrameLayout)) {
            list = (View) list.getParent();
        }
        final PtrFrameLayout frame = (PtrFrameLayout) list;
        waitFor("the last refresh to end", new MainLooper.Condition() {
            @Override
            public boolean met() {
                return !frame.isRefreshing();
            }
        });
        waitFor("the refresh to start", new MainLooper.Condition() {
            @Override
            public boolean met() {
                frame.autoRefresh(); // taken once the header is back
                return frame.isRefreshing();
            }
        });
        return frame;
    }

    // ---- the server stand-in, spoken to directly to set up what a test needs ----

    protected static JSONObject call(String service, String method, JSONObject parameters) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(URLConstants.SERVICE_URL).openConnection();
        c.setDoOutput(true);
        String body = "serviceName=" + service + "&method=" + method + "&parameters="
                + URLEncoder.encode(parameters.toString(), "UTF-8");
        c.getOutputStream().write(body.getBytes("UTF-8"));
        return new JSONObject(read(c.getInputStream()));
    }

    protected static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** How often the server stand-in has logged the text, e.g. "userService.login ->". */
    protected static int serverCalls(String text) throws Exception {
        return StandIns.serverLog.toString("UTF-8").split(Pattern.quote(text), -1).length - 1;
    }

    protected static String newMobile() {
        return String.valueOf(++sMobile);
    }

    /** The last SMS code the server stand-in sent to the mobile. */
    protected static String smsCode(String mobile) throws Exception {
        Matcher m = Pattern.compile("SMS to " + mobile + ": (\\d{6})").matcher(StandIns.serverLog.toString("UTF-8"));
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        assertNotNull("no SMS to " + mobile, code);
        return code;
    }

    protected static String md5(String password) {
        return MD5Util.MD5(password).toLowerCase();
    }

    /** Registers a new account on the server stand-in; returns its mobile. */
    protected static String newUser() throws Exception {
        String mobile = newMobile();
        call("userService", "sendVaildCode", new JSONObject().put("mobile", mobile).put("type", "0"));
        JSONObject answer = call("userService", "register", new JSONObject().put("mobile", mobile)
                .put("password", md5(PASSWORD)).put("vaildCode", smsCode(mobile)));
        assertTrue(answer.toString(), answer.getString("code").equals("ok"));
        return mobile;
    }

    /** Logs the account in on the server and saves it in the app, as LoginActivity does. */
    protected static UserInfoRespone.UserInfo loginAs(String mobile) throws Exception {
        JSONObject answer = call("userService", "login",
                new JSONObject().put("account", mobile).put("password", md5(PASSWORD)));
        UserInfoRespone.UserInfo user = MyApplication.getInstance().mObjectMapper.readValue(
                answer.getJSONObject("result").toString(), UserInfoRespone.UserInfo.class);
        MyApplication.saveUserInfo(user, RuntimeEnvironment.getApplication());
        return user;
    }
}
