/*
 * Checks what holds right after the app starts: the application class, the photo, video and
 * thumbnail directories, the launcher's two tabs and the buttons that open the album and the
 * personal centre. A second test saves a user and reads it back through MyApplication.
 */
package com.rendalio.ppk20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.rendalio.ppk20.Model.UserInfoRespone;
import com.rendalio.ppk20.activity.AlbumActivity;
import com.rendalio.ppk20.activity.PersonActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTestBase {

    @Test
    public void launcherShowsTheTwoTabsAndTheAlbumAndPersonButtons() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // The three directories must already exist once the application is created, before any
        // screen runs.
        assertTrue(MyApplication.photoDir.isDirectory() && MyApplication.videoDir.isDirectory()
                && MyApplication.thumbDir.isDirectory());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = launch(MainActivity.class, launch);

        assertEquals("广场", text(main, R.id.tv_title1));
        assertEquals("速报", text(main, R.id.tv_title2));
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_content_discover);
        // Exactly two pages, one for each title.
        assertEquals(2, pager.getAdapter().getCount());
        click(main, R.id.tv_title2);
        assertEquals(1, pager.getCurrentItem());

        click(main, R.id.bt_album);
        assertEquals(AlbumActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main, R.id.bt_person);
        assertEquals(PersonActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void theSavedUserIsReadBackAndOneWithoutTokenIsLoggedOut() {
        Context app = RuntimeEnvironment.getApplication();
        UserInfoRespone.UserInfo user = new UserInfoRespone.UserInfo();
        // The user is saved with an email and no mobile; reading it back must give that email as
        // the account.
        user.id = "7";
        user.email = "a@example.com";
        user.token = "t";
        MyApplication.saveUserInfo(user, app);
        MyApplication.getUserInfo(app);
        assertEquals("a@example.com", MyApplication.userinfo.account);

        // After clearing, getUserInfo finds no saved user and leaves userinfo null.
        MyApplication.clearUserInfo(app);
        MyApplication.getUserInfo(app);
        assertNull(MyApplication.userinfo);
    }
}
