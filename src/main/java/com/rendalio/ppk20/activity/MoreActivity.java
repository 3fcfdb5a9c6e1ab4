/*
 * Shows a grid of items for one category, named by the "id" extra, with pull-to-refresh and paged
 * load-more in pages of eight. The pages are fetched through the HomeManager taken from
 * ManagerFactory. A missing or empty id closes the screen before any view or manager is set up.
 * Otherwise initView finds the views, shows the optional "title" extra and registers this screen
 * as a listener, and initData installs the handlers and starts the first refresh. The handlers and
 * callbacks share the page field: a refresh resets it to 1, load-more increments it, a failed
 * load-more steps it back, and a short page sets it to -1. Tapping an item opens its detail
 * screen.
 */
package com.rendalio.ppk20.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendalio.ppk20.BaseFragmentActivity;
import com.rendalio.ppk20.Model.InfoModel;
import com.rendalio.ppk20.Model.ListInfo;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.Util.NetworkUtils;
import com.rendalio.ppk20.adapter.ImageAdapter;
import com.rendalio.ppk20.control.AbstractManager;
import com.rendalio.ppk20.control.HomeManager;
import com.rendalio.ppk20.control.ManagerFactory;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class MoreActivity extends BaseFragmentActivity implements AbstractManager.OnDataListener {
    private GridViewWithHeaderAndFooter gv;
    private LoadMoreGridViewContainer load_more_grid_view_container;
    private PtrFrameLayout mPtrFrameLayout;
    private int page = 1;
    /**
     * Also serves as the short-page test: fewer than 8 items in an answer ends paging.
     */
    private int page_size = 8;
    private View refush__head;
    private ImageAdapter adapter;
    private HomeManager manager;
    /**
     * Category id from the intent; it is sent with every page request.
     */
    private String id;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        id = getIntent().getStringExtra("id");
        // Both null and "" end the screen at once; the views and manager are then never set up.
        if (id == null || id.equals("")) {
            finish();
        } else {
            refush__head = LayoutInflater.from(MoreActivity.this).inflate(R.layout.layout_head_refush, null);
            initView();
            initData();
        }
    }

    private void initView() {
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        mPtrFrameLayout.setHeaderView(refush__head);
        load_more_grid_view_container = (LoadMoreGridViewContainer) findViewById(R.id.load_more_grid_view_container);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // When the extra is absent or empty, the title from the layout stays.
        String title = getIntent().getStringExtra("title");
        if (title != null && title.length() > 0) {
            tv_title.setText(title);
        }
        gv = (GridViewWithHeaderAndFooter) findViewById(R.id.gv);
        manager = (HomeManager) ManagerFactory.getInstance().getManager(ManagerFactory.TYPE.TYPE_HOME);
        manager.registeListener(this);
    }

    private void initData() {
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the grid is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, gv, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to 1 also clears the -1 end marker, so a refresh lets load-more work
                // again.
                page = 1;
                manager.getSquareMoreDate(page, page_size, id);
            }
        });
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        load_more_grid_view_container.useDefaultHeader();
        load_more_grid_view_container.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // page is -1 once a short page has arrived, so no request is sent and the
                // container is told no more data follows.
                if (page == -1) {
                    load_more_grid_view_container.loadMoreFinish(false, false);
                } else {
                    // Without a network only a toast is shown and page is left unchanged.
                    if (NetworkUtils.isNetWorkConnected(MyApplication.getInstance().getCurrentActivity())) {
                        page++;
                        manager.getSquareMoreDate(page, page_size, id);
                    } else {
                        Toast.makeText(MyApplication.getInstance().getCurrentActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyApplication.getInstance().getCurrentActivity(), ConsuiltDetailActivity.class);
                // The item's id comes from the adapter by position and goes to the detail screen
                // as its "id" extra.
                intent.putExtra("id", adapter.getId(position));
                startActivity(intent);
            }
        });
        // The first load uses the refresh path: autoRefresh, posted 150 ms after setup, calls
        // onRefreshBegin, which requests page 1.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh();
            }
        }, 150);
    }

    @Override
    public void onSuccessUpdate(int type, Object obj) {
        // Results of other types from the shared manager are ignored. Both indicators are ended,
        // whichever one started the request.
        if (type == HomeManager.HOME_TYPE_SQUARE_MORE) {
            mPtrFrameLayout.refreshComplete();
            load_more_grid_view_container.loadMoreFinish(true, true);
            if (obj != null && obj instanceof ListInfo)
                updateMoreList(obj);
        }
    }

    @Override
    public void onFailed(int type, String reason) {
        if (type == HomeManager.HOME_TYPE_SQUARE_MORE) {
            mPtrFrameLayout.refreshComplete();
            load_more_grid_view_container.loadMoreFinish(true, true);
            // a failed load-more asks for the same page next time
            if (page > 1)
                page--;
        }
    }

    @Override
    public int getSelectTag() {
        return 0;
    }

    /**
     * Worked example with page_size 8: a refresh returning 8 items builds a new adapter and keeps
     * page at 1. Load-more then asks for page 2; if that brings 5 items, page becomes -1 and the 5
     * items are appended to the existing adapter.
     */
    private void updateMoreList(Object obj) {
        ListInfo listInfo = (ListInfo) obj;
        List<InfoModel> datas = listInfo.result.queryList;
        // the answer to page 1 (a refresh) replaces the list; until then the shown items
        // keep their adapter
        if (page == 1)
            adapter = null;
        // a short page means there is nothing more to load
        if (datas.size() < page_size)
            page = -1;
        if (adapter == null) {
            adapter = new ImageAdapter(MoreActivity.this, datas);
            gv.setAdapter(adapter);
        } else
            adapter.addData(datas);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // without an id the screen closed before it took a manager
        if (manager != null)
            manager.unRegisteListener(MoreActivity.this);
    }

}
