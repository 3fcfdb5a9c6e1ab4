/*
 * PersonTest covers the personal centre opened from MainActivity. Each entry opens a different
 * screen depending on whether a user is logged in, and the head row shows the user's name and a
 * round head picture. openPerson keeps the ActivityController, so a test can replay pause through
 * resume; that replay is how the screen is made to show a login or logout that happened elsewhere.
 * tap finds an entry by its visible text, and opens returns the class of the screen the click
 * starts. The other two tests cover the feedback length check with its server call, and the
 * bundled usage-notes page.
 */
package com.rendalio.ppk20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendalio.ppk20.activity.CollectActivity;
import com.rendalio.ppk20.activity.FeedBackActivity;
import com.rendalio.ppk20.activity.LoginActivity;
import com.rendalio.ppk20.activity.MessageActivity;
import com.rendalio.ppk20.activity.PersonActivity;
import com.rendalio.ppk20.activity.SetMovierActivity;
import com.rendalio.ppk20.activity.UseItemActivity;
import com.rendalio.ppk20.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


public class PersonTest extends AppTestBase {

    /** PersonActivity as MainActivity's person button opens it. */
    private static ActivityController<PersonActivity> openPerson() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.bt_person);
        // Building the screen from the intent that MainActivity started keeps a controller for
        // lifecycle replays.
        return Robolectric.buildActivity(PersonActivity.class, nextStarted(main)).setup();
    }

    /** Taps the personal centre's entry showing the text. */
    private static void tap(Activity person, int textId) {
        // Only the direct children of the layout root are searched. An entry is a TextView whose
        // text equals the given string, and the first match is clicked.
        ViewGroup root = (ViewGroup) ((ViewGroup) person.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(person.getString(textId))) {
                assertTrue(v.performClick());
                return;
            }
        }
        // Fails the test when no direct child shows that text.
        throw new AssertionError("no entry " + person.getString(textId));
    }

    /** The screen the entry opens; 0 for the head row. */
    private static String opens(Activity person, int textId) {
        if (textId == 0) {
            // The head row is the parent of tv_person_name, so clicking that parent acts like
            // tapping the row.
            assertTrue(((View) person.findViewById(R.id.tv_person_name).getParent()).performClick());
        } else {
            tap(person, textId);
        }
        return nextStarted(person).getComponent().getClassName();
    }

    @Test
    public void personalCentreShowsTheUserOrALoginPromptAndOpensItsEntries() throws Exception {
        ActivityController<PersonActivity> controller = openPerson();
        PersonActivity person = controller.get();
        assertEquals(person.getString(R.string.click_login), text(person, R.id.tv_person_name));
        // Logged out, the head row, "my collect" and "my message" all lead to LoginActivity. The
        // resolution, feedback and usage-notes entries open their screens either way.
        assertEquals(LoginActivity.class.getName(), opens(person, 0));
        assertEquals(LoginActivity.class.getName(), opens(person, R.string.my_collect));
        assertEquals(LoginActivity.class.getName(), opens(person, R.string.my_message));
        assertEquals(SetMovierActivity.class.getName(), opens(person, R.string.video_resolution));
        assertEquals(FeedBackActivity.class.getName(), opens(person, R.string.feedback));
        assertEquals(UseItemActivity.class.getName(), opens(person, R.string.use_item));

        String name = loginAs(newUser()).userName; // as the login screen does, while it is in front
        // Replaying pause through resume is what makes the screen pick up the user who logged in
        // while it was in the background.
        controller.pause().stop().restart().start().resume();
        assertEquals(name, text(person, R.id.tv_person_name));
        final ImageView face = (ImageView) person.findViewById(R.id.img_person_head);
        waitFor("the user's head", new MainLooper.Condition() {
            @Override
            public boolean met() {
                // the server's 120x90 picture, cut to a circle
                return ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth() == 90;
            }
        });
        // Logged in, the same three entries open the user's own screens.
        assertEquals(UserInfoActivity.class.getName(), opens(person, 0));
        assertEquals(CollectActivity.class.getName(), opens(person, R.string.my_collect));
        assertEquals(MessageActivity.class.getName(), opens(person, R.string.my_message));

        MyApplication.clearUserInfo(person); // logged out on the user info screen
        // After the logout, the same replay brings back the login prompt.
        controller.pause().stop().restart().start().resume();
        assertEquals(person.getString(R.string.click_login), text(person, R.id.tv_person_name));
    }

    @Test
    public void feedbackUnderFiveCharactersIsRefusedElseTheServerStoresIt() throws Exception {
        PersonActivity person = openPerson().get();
        tap(person, R.string.feedback);
        final Activity feedback = follow(person);
        // Counts the server log lines for stored feedback so far, so the test can check for no new
        // call and then exactly one.
        int stored = serverCalls("feedbackService.saveFeedback -> ok");
        // Four characters are refused with the less_five toast. The 500 ms run then shows that no
        // request went out.
        setText(feedback, R.id.et_feedback, "abcd");
        click(feedback, R.id.bt_commit);
        assertEquals(feedback.getString(R.string.less_five), ShadowToast.getTextOfLatestToast());
        MainLooper.run(500);
        assertEquals(stored, serverCalls("feedbackService.saveFeedback -> ok"));

        // Five characters, the smallest accepted length, are sent. The screen closes once the
        // server has stored them.
        setText(feedback, R.id.et_feedback, "abcde");
        click(feedback, R.id.bt_commit);
        waitFor("the feedback to be stored", new MainLooper.Condition() {
            @Override
            public boolean met() {
                return feedback.isFinishing();
            }
        });
        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        assertEquals(stored + 1, serverCalls("feedbackService.saveFeedback -> ok"));
    }

    @Test
    public void useNotesShowTheBundledPage() throws Exception {
        PersonActivity person = openPerson().get();
        tap(person, R.string.use_item);
        Activity notes = follow(person);
        WebView page = (WebView) notes.findViewById(R.id.wv_useritem);
        // The page is loaded from the app's assets. The next line checks that the asset is
        // actually bundled and not blank.
        assertEquals("file:///android_asset/useitem.html", shadowOf(page).getLastLoadedUrl());
        assertFalse(read(notes.getAssets().open("useitem.html")).trim().isEmpty());
    }
}
