/*
 * Drives the article detail, collection, sharing and message screens under Robolectric and
 * compares what each screen shows with what informationService and commentService return when
 * called directly. The helpers fetch an entry from the first page of the article list and an
 * article's details straight from the service. Another helper opens a detail screen and blocks
 * until its title is filled, and a third polls how many comments are shown. Tests read expected
 * values from the server before opening a screen. Logins made with loginAs decide whose comments,
 * collections and unread replies each screen sees.
 */
package com.rendalio.ppk20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.rendalio.ppk20.Model.UserInfoRespone;
import com.rendalio.ppk20.activity.CollectActivity;
import com.rendalio.ppk20.activity.ConsuiltDetailActivity;
import com.rendalio.ppk20.activity.LoginActivity;
import com.rendalio.ppk20.activity.MessageActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ArticleTest extends AppTestBase {

    /**
     * Asks for page 1 of type "0x000007" with eight entries per page and returns the entry at
     * index, so index must be below 8, or org.json's getJSONObject throws JSONException.
     */
    private static JSONObject article(int index) throws Exception {
        return call("informationService", "getInformationList", new JSONObject().put("type", "0x000007")
                .put("pageModel", new JSONObject().put("curPage", "1").put("sizeOfPage", "8")))
                .getJSONObject("result").getJSONArray("queryList").getJSONObject(index);
    }

    /**
     * Returns the server's stored details for the article, including its commentlist, so
     * assertions compare the screen with saved state rather than with itself.
     */
    private static JSONObject detail(String id) throws Exception {
        return call("informationService", "getInformationDetails", new JSONObject().put("id", id)).getJSONObject("result");
    }

    /**
     * Passes the article id as the "id" extra, then waits until the title view has text, the sign
     * that the detail request has answered; tests reading other fields rely on that wait.
     */
    private static ConsuiltDetailActivity openDetail(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsuiltDetailActivity.class).putExtra("id", id);
        final ConsuiltDetailActivity detail = launch(ConsuiltDetailActivity.class, intent);
        waitFor("the article", new MainLooper.Condition() {
            @Override
            public boolean met() {
                return text(detail, R.id.tv_consuit_title).length() > 0;
            }
        });
        return detail;
    }

    /**
     * The container with one child view per shown comment; its child count is what the tests
     * compare with the server's commentlist length.
     */
    private static ViewGroup comments(ConsuiltDetailActivity detail) {
        return (ViewGroup) detail.findViewById(R.id.layout_comment);
    }

    /**
     * Waits for exactly count shown comments, which covers both the initial load and a newly sent
     * comment appearing.
     */
    private static void waitForComments(final ConsuiltDetailActivity detail, final int count) {
        waitFor(count + " comments", new MainLooper.Condition() {
            @Override
            public boolean met() {
                return comments(detail).getChildCount() == count;
            }
        });
    }

    /**
     * Tells the collect states apart by the resource id the background drawable was created from,
     * as recorded by Robolectric's shadow, e.g. collection_nor versus collection_sel.
     */
    private static int collectIcon(ConsuiltDetailActivity detail) {
        return shadowOf(detail.findViewById(R.id.view_collect).getBackground()).getCreatedFromResId();
    }

    @Test
    public void detailShowsTheArticleAndTakesACommentAndAReplyToAnotherUser() throws Exception {
        // The expected fields are read from the server before anyone logs in or the screen opens.
        String id = article(0).getString("id");
        JSONObject expected = detail(id);
        // User a writes the first comment and is later the one replied to, so the replier must be
        // a different account.
        UserInfoRespone.UserInfo a = loginAs(newUser());
        ConsuiltDetailActivity detail = openDetail(id);
        assertEquals(expected.getString("tilte"), text(detail, R.id.tv_consuit_title));
        assertEquals(expected.getString("origin"), text(detail, R.id.tv_consuit_origin));
        assertEquals(expected.getString("time"), text(detail, R.id.tv_consuit_time));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wv_consuilt))
                .getLastLoadDataWithBaseURL().data.contains(expected.getString("content")));
        // The server's comment count before this test; later counts are offsets from it, so
        // comments left by earlier runs don't matter.
        int before = expected.getJSONArray("commentlist").length();
        waitForComments(detail, before);

        // Tapping the add-comment label must reveal the input layout, and a successful send must
        // hide it again once the new comment is listed.
        click(detail, R.id.tv_addcomment);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_add_comment).getVisibility());
        setText(detail, R.id.et_add_comment, "第一条评论");
        click(detail, R.id.bt_send_comment);
        waitForComments(detail, before + 1);
        assertEquals(View.GONE, detail.findViewById(R.id.layout_add_comment).getVisibility());

        // another user sees it and replies to it
        close(detail);
        loginAs(newUser());
        detail = openDetail(id);
        waitForComments(detail, before + 1);
        ((ViewGroup) comments(detail).getChildAt(before)).getChildAt(0).performClick();
        assertEquals("回复" + a.userName + ":", ((EditText) detail.findViewById(R.id.et_add_comment)).getHint().toString());
        setText(detail, R.id.et_add_comment, "我来回复");
        click(detail, R.id.bt_send_comment);
        waitForComments(detail, before + 2);
        // The new last row's texts must hold the reply prefix for a followed by the reply body.
        assertTrue(texts(comments(detail).getChildAt(before + 1)).contains("回复" + a.userName + ":|我来回复"));
        JSONArray saved = detail(id).getJSONArray("commentlist");
        // On the server a reply's initiator is the user replied to, here a, not its writer; the
        // messages test saves replies the same way.
        assertEquals(a.id, saved.getJSONObject(before + 1).getString("initiator"));
    }

    @Test
    public void emptyCommentsAndOwnCommentsAreRefusedAndLoggedOutUsersGoToLogin() throws Exception {
        // No login has happened yet in this test, so both sending and collecting must start
        // LoginActivity instead of acting.
        String id = article(1).getString("id");
        ConsuiltDetailActivity detail = openDetail(id);
        click(detail, R.id.bt_send_comment);
        assertEquals(LoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        click(detail, R.id.view_collect);
        assertEquals(LoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

        close(detail);
        loginAs(newUser());
        detail = openDetail(id);
        // Here the baseline count is taken from the screen rather than from the server.
        int before = comments(detail).getChildCount();
        click(detail, R.id.tv_addcomment);
        // Sending with an empty input must be refused with the conment_is_null toast.
        click(detail, R.id.bt_send_comment);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.conment_is_null), ShadowToast.getTextOfLatestToast());
        setText(detail, R.id.et_add_comment, "自己的评论");
        click(detail, R.id.bt_send_comment);
        waitForComments(detail, before + 1);
        // tapping one's own comment opens no reply box
        ((ViewGroup) comments(detail).getChildAt(before)).getChildAt(0).performClick();
        // The layout stays GONE because the send hid it and tapping one's own comment must not
        // show it again.
        assertEquals(View.GONE, detail.findViewById(R.id.layout_add_comment).getVisibility());
    }

    @Test
    public void collectTogglesTheIconAndTheCollectionListsWhatWasCollected() throws Exception {
        // Logging in first makes the collect taps toggle instead of opening LoginActivity.
        loginAs(newUser());
        final String first = article(2).getString("id");
        final ConsuiltDetailActivity detail = openDetail(first);
        assertEquals(R.mipmap.collection_nor, collectIcon(detail));
        // Three taps from collection_nor expect sel, nor, sel, each awaited before the next tap so
        // no toggle is sent while one is pending; the article ends collected.
        for (final int icon : new int[] {R.mipmap.collection_sel, R.mipmap.collection_nor, R.mipmap.collection_sel}) {
            click(detail, R.id.view_collect);
            waitFor("the collect icon", new MainLooper.Condition() {
                @Override
                public boolean met() {
                    return collectIcon(detail) == icon;
                }
            });
        }
        close(detail);
        // Collecting article 3 as well means this new user's collection must hold exactly these
        // two rows.
        final ConsuiltDetailActivity second = openDetail(article(3).getString("id"));
        click(second, R.id.view_collect);
        waitFor("the second collect", new MainLooper.Condition() {
            @Override
            public boolean met() {
                return collectIcon(second) == R.mipmap.collection_sel;
            }
        });

        CollectActivity collection = launch(CollectActivity.class);
        final ListView list = (ListView) collection.findViewById(R.id.lv);
        waitFor("the collection", new MainLooper.Condition() {
            @Override
            public boolean met() {
                return itemCount(list) == 2;
            }
        });
        MyApplication.userinfo.token = "expired"; // the refresh is refused
        final PtrFrameLayout frame = startRefresh(list); // the rows shown while it runs still open their articles
        // performItemClick with a null view still reaches the list's item click listener for
        // position 0.
        list.performItemClick(null, 0, 0);
        Intent opened = nextStarted(collection);
        assertEquals(ConsuiltDetailActivity.class.getName(), opened.getComponent().getClassName());
        // Either id is accepted because the row order of the two collections comes from the
        // server.
        assertTrue(opened.getStringExtra("id").equals(first) || opened.getStringExtra("id").equals(article(3).getString("id")));
        // The test ends only once the refused refresh has cleared the frame's refreshing state.
        waitFor("the refused refresh to end", new MainLooper.Condition() {
            @Override
            public boolean met() {
                return !frame.isRefreshing();
            }
        });
    }

    @Test
    public void shareHandsTheArticleToTheChosenPlatform() throws Exception {
        // Article 4's details give the expected share fields: tilte as text, url as target and
        // thumbImg as image, with the app name as title.
        String id = article(4).getString("id");
        JSONObject expected = detail(id);
        ConsuiltDetailActivity detail = openDetail(id);
        click(detail, R.id.tv_share);
        // The share button opens a dialog; the dialog_share_xlwb_ll row must have a click
        // listener, since performClick returns true only then, and must hand a SINA share to
        // UMSocialService, whose static lastShare records the last request.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.dialog_share_xlwb_ll).performClick());
        UMSocialService.ShareRecord share = UMSocialService.lastShare;
        assertEquals(SHARE_MEDIA.SINA, share.platform);
        assertEquals(expected.getString("tilte"), share.text);
        assertEquals(detail.getString(R.string.app_name), share.title);
        assertEquals(expected.getString("url"), share.targetUrl);
        assertEquals(expected.getString("thumbImg"), share.image);

        // The detail screen's own bt_share_weixin button must share to WEIXIN.
        click(detail, R.id.bt_share_weixin);
        assertEquals(SHARE_MEDIA.WEIXIN, UMSocialService.lastShare.platform);
    }

    @Test
    public void messagesGroupRepliesPerArticleAndATapMarksThemRead() throws Exception {
        UserInfoRespone.UserInfo a = loginAs(newUser());
        String x = article(7).getString("id");
        // Replies to a on five articles, the newest two on x.
        for (int i = 3; i <= 8; i++) {
            // Math.min caps the index at 7, so passes i=7 and i=8 both use article 7, x, and six
            // passes cover five articles.
            String id = article(Math.min(i, 7)).getString("id");
            // Each pass saves one comment by a, then one by a fresh user b with a as initiator and
            // b as respondent, which is the form of an unread reply to a.
            call("commentService", "saveComment", new JSONObject().put("account", a.account).put("token", a.token)
                    .put("informationId", id).put("content", "原帖").put("initiator", a.id).put("respondent", ""));
            UserInfoRespone.UserInfo b = loginAs(newUser());
            call("commentService", "saveComment", new JSONObject().put("account", b.account).put("token", b.token)
                    .put("informationId", id).put("content", "回复").put("initiator", a.id).put("respondent", b.id));
        }
        // Switches back to a, since each pass logged in a new user.
        loginAs(a.account);

        MessageActivity messages = launch(MessageActivity.class);
        final ListView list = (ListView) messages.findViewById(R.id.lv);
        // Five articles have replies but page 1 shows 4 rows, so the screen pages its messages and
        // groups x's two replies into one row.
        waitFor("page 1 of the messages", new MainLooper.Condition() {
            @Override
            public boolean met() {
                return itemCount(list) == 4;
            }
        });
        // Row 0 is x, the only article with two repliers, so its text carries the several-repliers
        // wording.
        String shown = texts(adapterOf(list).getView(0, null, list));
        assertTrue(shown, shown.contains("等人回复了你"));
        View row = adapterOf(list).getView(0, null, list); // recycled for a message with one replier
        // Row 0's view is passed as convertView for row 1, which has one replier, so the adapter
        // must hide item_list_comment2 on reuse rather than keep row 0's second line.
        assertEquals(View.GONE, adapterOf(list).getView(1, row, list).findViewById(R.id.item_list_comment2).getVisibility());
        String token = MyApplication.userinfo.token;
        MyApplication.userinfo.token = "expired"; // page 2 is refused, then asked for again
        // The count of refused calls before scrolling lets the wait notice exactly one new
        // refusal.
        final int refused = serverCalls("commentService.getCommentForUnread -> fail");
        scrollToEnd(list);
        waitFor("the refusal", new MainLooper.Condition() {
            @Override
            public boolean met() {
                try {
                    return serverCalls("commentService.getCommentForUnread -> fail") > refused;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        // Lets the refusal's handling finish before the valid token is restored and the end is
        // scrolled to again.
        MainLooper.run(500);
        MyApplication.userinfo.token = token;
        scrollToEnd(list);
        // The repeated request must succeed and add the fifth article's row.
        waitFor("page 2", new MainLooper.Condition() {
            @Override
            public boolean met() {
                return itemCount(list) == 5;
            }
        });
        int asked = serverCalls("commentService.getCommentForUnread ->");
        scrollToEnd(list); // the short page was the last: nothing more is asked for
        // After this wait no further getCommentForUnread call may have appeared, and the list must
        // still hold 5 rows.
        MainLooper.run(1500);
        assertEquals(asked, serverCalls("commentService.getCommentForUnread ->"));
        assertEquals(5, itemCount(list));

        // The tap comes while a refresh runs: row 0 must open x and its row must leave the list at
        // once, going from 5 to 4.
        startRefresh(list);
        list.performItemClick(null, 0, 0);
        assertEquals(x, nextStarted(messages).getStringExtra("id"));
        assertEquals(4, itemCount(list));
        final UserInfoRespone.UserInfo me = MyApplication.userinfo;
        // The server's unread list must then shrink to 4 as well, showing that x's replies were
        // marked read there.
        waitFor("the server to mark them read", new MainLooper.Condition() {
            @Override
            public boolean met() {
                try {
                    return call("commentService", "getCommentForUnread", new JSONObject().put("account", me.account)
                            .put("token", me.token)).getJSONArray("result").length() == 4;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
    }
}
