/*
 * FeedTest drives MainActivity against StandIns.server for three features: the square page's
 * category blocks, banner and speed head; the speed list's paging and item clicks; and a
 * category's "more" screen. Expected titles, ids and counts are read from the server with call, so
 * the tests follow whatever stubs/server/articles.json holds instead of fixed values. serverDown
 * stops the server so that the app's next requests fail. serverUp starts a new server; it runs
 * when a test calls it and again after every test through @After, so a test that leaves the server
 * down does not affect the next one.
 */
package com.rendalio.ppk20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.rendalio.ppk20.View.AutoScrollViewPager;
import com.rendalio.ppk20.View.IndexView;
import com.rendalio.ppk20.activity.ConsuiltDetailActivity;
import com.rendalio.ppk20.activity.MoreActivity;
import com.rendalio.ppk20.fragment.SpeedFragment;
import com.rendalio.ppk20.stubs.AppServer;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.PrintStream;
import java.net.URL;

public class FeedTest extends AppTestBase {

    /**
     * True from serverDown until serverUp has started a new server; it is the only thing telling
     * serverUp whether a server is needed.
     */
    private boolean mServerDown;

    /** Stops the server stand-in, so that the app's requests fail, until serverUp. */
    private void serverDown() {
        StandIns.server.stop();
        mServerDown = true;
    }

    /** A new server stand-in at the same address, as it starts from the data file. */
    @After
    public void serverUp() throws Exception {
        // Without this guard, every test's @After would replace the server that is still running.
        if (mServerDown) {
            // The port comes from URLConstants.BASE_URL, so the app's requests reach the new
            // server. Its log goes to StandIns.serverLog as UTF-8 with autoflush on, which keeps
            // log lines readable right after each request.
            StandIns.server = new AppServer(new File("stubs/server/articles.json"),
                    new URL(URLConstants.BASE_URL).getPort(), new PrintStream(StandIns.serverLog, true, "UTF-8"));
            StandIns.server.start();
            mServerDown = false;
        }
    }

    private MainActivity openMain() {
        final MainActivity main = launch(MainActivity.class);
        // A non-empty layout_square_cate means the square's answer has arrived and been laid out,
        // which every later assertion depends on.
        waitFor("the square", new MainLooper.Condition() {
            @Override
            public boolean met() {
                return ((LinearLayout) main.findViewById(R.id.layout_square_cate)).getChildCount() > 0;
            }
        });
        return main;
    }

    private static JSONObject category(String typeId) throws Exception {
        // Looks up a square category by asking the server for the list of type "000000" and
        // returning the first entry whose typeId matches. If no entry matches, it throws an
        // AssertionError that carries the id.
        JSONArray cates = call("informationService", "getInformationList",
                new JSONObject().put("type", "000000")).getJSONArray("result");
        for (int i = 0; i < cates.length(); i++) {
            if (cates.getJSONObject(i).getString("typeId").equals(typeId)) {
                return cates.getJSONObject(i);
            }
        }
        throw new AssertionError(typeId);
    }

    /**
     * Returns the index of the first dot whose background was created from R.drawable.dot_1, or -1
     * when no dot has it. The banner test compares this index with the pager's current page.
     */
    private static int selectedDot(IndexView dots) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.dot_1) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void squareFillsTheBannerTheCategoriesAndTheSpeedHead() throws Exception {
        MainActivity main = openMain();
        LinearLayout cates = (LinearLayout) main.findViewById(R.id.layout_square_cate);
        // Exactly four category blocks are expected on the square.
        assertEquals(4, cates.getChildCount());
        JSONObject first = category("0x000003");
        String block = texts(cates.getChildAt(0));
        // The block's texts are expected joined by "|" in this order: the category name, the "更多
        // >" link, then the first two item titles. Only the start of the text is compared.
        assertTrue(block, block.startsWith(first.getString("typeName") + "|更多 >|"
                + first.getJSONArray("informationList").getJSONObject(0).getString("title") + "|"
                + first.getJSONArray("informationList").getJSONObject(1).getString("title")));

        AutoScrollViewPager banner = (AutoScrollViewPager) main.findViewById(R.id.view_pager);
        IndexView dots = (IndexView) main.findViewById(R.id.index_img);
        // The banner adapter and the dot indicator must each have one entry per item in category
        // 0x000001's list.
        int slides = category("0x000001").getJSONArray("informationList").length();
        assertEquals(slides, banner.getAdapter().getCount());
        assertEquals(slides, dots.getChildCount());
        int page = banner.getCurrentItem();
        // The 2100 ms run is expected to contain exactly one auto-scroll step. The modulo covers
        // the wrap: with 4 slides, page 3 moves to (3 + 1) % 4 = 0. The selected dot must then
        // follow the page.
        MainLooper.run(2100);
        assertEquals((page + 1) % slides, banner.getCurrentItem());
        assertEquals(banner.getCurrentItem(), selectedDot(dots));

        // SpeedFragment.headinfo is a static field that the square's answer fills with the first
        // item of category 0x000002.
        assertEquals(category("0x000002").getJSONArray("informationList").getJSONObject(0).getString("id"),
                SpeedFragment.headinfo.id);
    }

    @Test
    public void speedListPagesOnLoadMoreUntilAShortPageAndOpensDetails() throws Exception {
        MainActivity main = openMain();
        // tv_title2 switches MainActivity to the speed list.
        click(main, R.id.tv_title2);
        final GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) main.findViewById(R.id.load_more_grid_view);
        waitFor("page 1", new MainLooper.Condition() {
            @Override
            public boolean met() {
                // The first page holds 8 items.
                return itemCount(grid) == 8;
            }
        });
        serverDown(); // page 2 fails, then is asked for again
        scrollToEnd(grid);
        // The 3000 ms let the failed request for page 2 finish before the server returns. The
        // second scrollToEnd then has to ask for the page again.
        MainLooper.run(3000);
        serverUp();
        scrollToEnd(grid);
        waitFor("page 2", new MainLooper.Condition() {
            @Override
            public boolean met() {
                // 11 = 8 from page 1 plus 3 from page 2. Because 3 is fewer than a full page of 8,
                // page 2 is the last one.
                return itemCount(grid) == 11;
            }
        });
        scrollToEnd(grid); // the short page was the last: nothing more is asked for
        MainLooper.run(1500);
        assertEquals(11, itemCount(grid));

        JSONArray page1 = call("informationService", "getInformationList", new JSONObject().put("type", "0x000007")
                .put("pageModel", new JSONObject().put("curPage", "1").put("sizeOfPage", "8")))
                .getJSONObject("result").getJSONArray("queryList");
        // the header row takes the first two cells of the two-column grid
        startRefresh(grid);
        // Position 3 minus the two header cells gives index 1 of page 1. Positions 0 and 1 are the
        // header; position 2 would be index 0. The click is made while a refresh is running.
        grid.performItemClick(null, 3, 0);
        Intent detail = nextStarted(main);
        assertEquals(ConsuiltDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(page1.getJSONObject(1).getString("id"), detail.getStringExtra("id"));
        // Position 0 is the header row, which opens the head item rather than a list item.
        grid.performItemClick(null, 0, 0);
        assertEquals(SpeedFragment.headinfo.id, nextStarted(main).getStringExtra("id"));
    }

    @Test
    public void speedHeadOpensNothingWhileTheSquareHasNotArrived() throws Exception {
        // headinfo is static, so it would otherwise keep the value set by an earlier test in the
        // same run.
        SpeedFragment.headinfo = null; // as at the app's start
        MainActivity main = launch(MainActivity.class); // the square's answer is still on its way
        click(main, R.id.tv_title2);
        ((GridViewWithHeaderAndFooter) main.findViewById(R.id.load_more_grid_view)).performItemClick(null, 0, 0);
        // With no head item yet, clicking the header starts nothing.
        assertNull(nextStarted(main));
    }

    @Test
    public void moreOfACategoryPagesItTitledWithItsName() throws Exception {
        MainActivity main = openMain();
        View block = ((LinearLayout) main.findViewById(R.id.layout_square_cate)).getChildAt(1);
        // The second block (index 1) is expected to be category 0x000004. Its "more" link must
        // handle the click.
        assertTrue(block.findViewById(R.id.tv_cate_more).performClick());
        final Activity more = follow(main);
        assertTrue(more instanceof MoreActivity);
        JSONObject cate = category("0x000004");
        assertEquals(cate.getString("typeName"), text(more, R.id.tv_title));

        final GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) more.findViewById(R.id.gv);
        // Asking for up to 100 items gives the category's full count. The screen shows only its
        // first page of 8, so the wait expects min(all, 8): for example 5 when the category has 5
        // items, 8 when it has 12.
        final int all = call("informationService", "getInformationList", new JSONObject().put("type", "0x000004")
                .put("pageModel", new JSONObject().put("curPage", "1").put("sizeOfPage", "100")))
                .getJSONObject("result").getJSONArray("queryList").length();
        waitFor("the category's items", new MainLooper.Condition() {
            @Override
            public boolean met() {
                return itemCount(grid) == Math.min(all, 8);
            }
        });
        serverDown(); // the refresh fails
        // The refresh starts with the server down. The item click that follows checks that a
        // refresh in progress does not block opening a detail screen.
        final PtrFrameLayout frame = startRefresh(grid);
        grid.performItemClick(null, 0, 0);
        assertEquals(ConsuiltDetailActivity.class.getName(), nextStarted(more).getComponent().getClassName());
        waitFor("the failed refresh to end", new MainLooper.Condition() {
            @Override
            public boolean met() {
                // The refresh must end even though its request failed.
                return !frame.isRefreshing();
            }
        });

        MoreActivity none = launch(MoreActivity.class); // no id: it closes at once
        assertTrue(none.isFinishing());
        close(none);
    }
}
