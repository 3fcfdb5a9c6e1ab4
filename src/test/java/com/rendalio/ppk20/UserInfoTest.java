/*
 * UserInfoTest covers UserInfoActivity for a logged-in user: editing the nickname, binding a
 * mobile number through an SMS code, logging out, and replacing the head picture with a photo
 * taken by the camera or picked from the gallery, cropped and then uploaded. Results are checked
 * against the server through serverUser, which calls userService.getUserInfo with the account and
 * token in MyApplication.userinfo. They are also checked against the request counts and SMS lines
 * in StandIns.serverLog. MediaStoreStandIn is registered under MediaStore.AUTHORITY so that the
 * camera intent can be started. The final test points the head at a missing file and checks the
 * white error image.
 */
package com.rendalio.ppk20;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendalio.ppk20.Model.UserInfoRespone;
import com.rendalio.ppk20.Util.FileUtil;
import com.rendalio.ppk20.activity.PersonActivity;
import com.rendalio.ppk20.activity.UserInfoActivity;

import in.srain.cube.image.CubeImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

public class UserInfoTest extends AppTestBase {

    /** UserInfoActivity as the personal centre opens it for the logged-in user. */
    private static ActivityController<UserInfoActivity> openUserInfo(PersonActivity person) {
        // Opens the screen by clicking the head row. The controller is returned, so a test can
        // replay the screen's lifecycle later.
        assertTrue(((View) person.findViewById(R.id.tv_person_name).getParent()).performClick());
        return Robolectric.buildActivity(UserInfoActivity.class, nextStarted(person)).setup();
    }

    private static JSONObject serverUser() throws Exception {
        // Uses the account and token of whoever is in MyApplication.userinfo, so the result
        // follows the most recent loginAs.
        return call("userService", "getUserInfo", new JSONObject().put("account", MyApplication.userinfo.account)
                .put("token", MyApplication.userinfo.token)).getJSONObject("result");
    }

    @Test
    public void showsTheUserChangesNicknameBindsAMobileAndLogsOut() throws Exception {
        String mobile = newUser();
        UserInfoRespone.UserInfo user = loginAs(mobile);
        String savedName = user.userName;
        ActivityController<UserInfoActivity> controller = openUserInfo(launch(PersonActivity.class));
        UserInfoActivity info = controller.get();
        assertEquals(user.userName, text(info, R.id.tv_userinfo_nickname));
        assertEquals(mobile, text(info, R.id.tv_userinfo_mobile));

        click(info, R.id.layout_nickname);
        Activity nickname = follow(info);
        // Putting the mobile number in the nickname keeps the name unique to this test's user.
        setText(nickname, R.id.et_nickname, "Rider " + mobile);
        click(nickname, R.id.bt_save);
        waitFinished(nickname);
        assertEquals("Rider " + mobile, serverUser().getString("userName"));

        String other = newMobile();
        click(info, R.id.layout_mobile);
        Activity bind = follow(info);
        setText(bind, R.id.et_phone, "12900000000"); // eleven digits, but no mobile number
        setText(bind, R.id.et_vetify, "123456");
        // The send-code and bind call counts are summed. After the refused number, the sum must
        // not change.
        int calls = serverCalls("userService.sendVaildCode ->") + serverCalls("userService.bingingMobile ->");
        click(bind, R.id.send_verify_tv);
        click(bind, R.id.bt_bindmobile);
        // The format error is set on the phone field itself.
        assertEquals(bind.getString(R.string.phone_wrong_format),
                String.valueOf(((TextView) bind.findViewById(R.id.et_phone)).getError()));
        // 1000 ms gives any request that had gone out time to show up in the log.
        MainLooper.run(1000);
        assertEquals(calls, serverCalls("userService.sendVaildCode ->") + serverCalls("userService.bingingMobile ->"));
        setText(bind, R.id.et_phone, other);
        click(bind, R.id.send_verify_tv);
        waitFor("the SMS", new MainLooper.Condition() {
            @Override
            public boolean met() {
                // The server logs "SMS to <number>:" when it sends a code. smsCode then reads that
                // code for the bind step.
                return StandIns.serverLog.toString().contains("SMS to " + other + ":");
            }
        });
        setText(bind, R.id.et_vetify, smsCode(other));
        click(bind, R.id.bt_bindmobile);
        waitFinished(bind);
        assertEquals(other, serverUser().getString("mobile"));

        MyApplication.getUserInfo(RuntimeEnvironment.getApplication()); // a restart reads back the saved user
        // A PersonActivity built fresh still shows savedName, the locally saved name, not the new
        // nickname.
        ActivityController<PersonActivity> person = Robolectric.buildActivity(PersonActivity.class).setup();
        assertEquals(savedName, text(person.get(), R.id.tv_person_name));
        final UserInfoActivity fresh = openUserInfo(person.get()).get();
        // The personal centre is stopped while the user info screen loads the server's user. The
        // restart below then shows that the new nickname has been saved for it.
        person.pause().stop();
        waitFor("the server's user", new MainLooper.Condition() {
            @Override
            public boolean met() {
                return text(fresh, R.id.tv_userinfo_mobile).equals(other);
            }
        });
        assertEquals("Rider " + mobile, text(fresh, R.id.tv_userinfo_nickname));
        person.restart().start().resume();
        assertEquals("Rider " + mobile, text(person.get(), R.id.tv_person_name));
        assertEquals(user.id, loginAs(other).id); // the bound mobile logs in, and the app is kept under it
        assertEquals(other, serverUser().getString("mobile"));

        // The earlier user info screen also shows the new nickname and mobile after a lifecycle
        // replay.
        controller.pause().stop().restart().start().resume();
        assertEquals("Rider " + mobile, text(info, R.id.tv_userinfo_nickname));
        assertEquals(other, text(info, R.id.tv_userinfo_mobile));

        // Logging out finishes the screen and clears the user both in memory and in storage:
        // reading the stored user back leaves it null.
        click(info, R.id.bt_logout);
        assertTrue(info.isFinishing());
        assertNull(MyApplication.userinfo);
        MyApplication.getUserInfo(RuntimeEnvironment.getApplication());
        assertNull(MyApplication.userinfo);
    }

    /** The media store that turns a camera intent's file Uri into a content Uri (Intent.maybeConvertFileToContentUri). */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedOrShotPictureIsCroppedAndUploadedAsTheNewHead() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaStoreStandIn under the media store's authority for the camera intent's
        // file Uri conversion.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        loginAs(newUser());
        // The old logo is kept so the wait can tell when the upload has replaced it.
        final String oldLogo = MyApplication.userinfo.logo;
        UserInfoActivity info = openUserInfo(launch(PersonActivity.class)).get();
        ShadowActivity shadow = shadowOf(info);

        click(info, R.id.layout_head);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(R.id.item_popupwindows_camera).performClick());
        Intent shoot = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        // The camera returns RESULT_OK with no data, so the crop that follows is started on the
        // app's own file, head.jpg.
        shadow.receiveResult(shoot, Activity.RESULT_OK, null);
        File shot = FileUtil.getOrCreateFile("head.jpg");
        assertEquals(Uri.fromFile(shot), shadow.getNextStartedActivityForResult().intent.getData());

        click(info, R.id.layout_head);
        assertTrue(popup.getContentView().findViewById(R.id.item_popupwindows_photo).performClick());
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // From the gallery, the crop is started on the picked content Uri.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());

        // A 100x100 red bitmap in the "data" extra plays the crop's result. The width of 100 is
        // checked again after the round trip through the server.
        Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitFor("the new head", new MainLooper.Condition() {
            @Override
            public boolean met() {
                return !MyApplication.userinfo.logo.equals(oldLogo);
            }
        });
        String logo = MyApplication.userinfo.logo;
        // The uploaded head is served under /userfiles/<user id>/.
        assertTrue(logo, logo.startsWith(URLConstants.BASE_URL + "/userfiles/" + MyApplication.userinfo.id + "/"));
        byte[] head = Files.readAllBytes(shot.toPath());
        // The saved head file starts with the JPEG start-of-image marker, 0xFF 0xD8.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
        // cube-sdk's multipart body ends the file part with one CRLF too many, which a server keeps.
        byte[] served = readBytes(new URL(logo));
        // Only the first head.length bytes are compared, since the served file may be longer.
        assertArrayEquals(head, Arrays.copyOf(served, head.length));
        assertEquals(100, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
        assertEquals(logo, serverUser().getString("logo"));

        MyApplication.getUserInfo(RuntimeEnvironment.getApplication()); // a restart reads back the saved head
        // The stored user still has the old logo. The reopened screen must load the server's new
        // logo into img_userinfo, which is read from CubeImageView's "mUrl" field by reflection.
        assertEquals(oldLogo, MyApplication.userinfo.logo);
        final CubeImageView shown = (CubeImageView) openUserInfo(launch(PersonActivity.class)).get()
                .findViewById(R.id.img_userinfo);
        waitFor("the server's head", new MainLooper.Condition() {
            @Override
            public boolean met() {
                return logo.equals(ReflectionHelpers.getField(shown, "mUrl"));
            }
        });
    }

    @Test
    public void aHeadThatFailsToLoadShowsTheWhiteErrorImage() throws Exception {
        loginAs(newUser());
        MyApplication.userinfo.logo = URLConstants.BASE_URL + "/userfiles/" + MyApplication.userinfo.id
                + "/head/80x80/gone.jpg"; // a head the server no longer has
        // Saving the missing logo on the server makes the user info screen load that logo.
        call("userService", "updateUserInfo", new JSONObject().put("account", MyApplication.userinfo.account)
                .put("token", MyApplication.userinfo.token).put("logo", MyApplication.userinfo.logo));
        final CubeImageView head = (CubeImageView) openUserInfo(launch(PersonActivity.class)).get()
                .findViewById(R.id.img_userinfo);
        waitFor("the error image", new MainLooper.Condition() {
            @Override
            public boolean met() {
                return head.getDrawable() instanceof BitmapDrawable;
            }
        });
        Bitmap shown = ((BitmapDrawable) head.getDrawable()).getBitmap();
        // A null bitmap maps to 0, so the assertion fails instead of throwing a
        // NullPointerException.
        assertEquals(Color.WHITE, shown == null ? 0 : shown.getPixel(0, 0));
    }

    private static byte[] readBytes(URL url) throws Exception {
        // The temporary file is deleted first because Files.copy throws FileAlreadyExistsException
        // when its target already exists.
        File copy = File.createTempFile("head", ".jpg");
        copy.delete();
        Files.copy(url.openStream(), copy.toPath());
        return Files.readAllBytes(copy.toPath());
    }
}
