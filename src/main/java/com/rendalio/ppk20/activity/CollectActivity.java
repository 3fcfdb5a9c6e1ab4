/*
 * Shows the user's collected articles in a pull-to-refresh list that loads more pages at the
 * bottom. Both gestures call CollectManager.getCollectList with the shared page counter and a page
 * size of 4. Results return through onSuccessUpdate, which closes both indicators and passes the
 * data to updateCollectList to replace or extend the adapter. page also carries state: 1 means the
 * next answer starts a new list, and -1 means the end was reached, so further load-more requests
 * are skipped. Tapping a row opens the article detail screen with that row's id.
 */
package com.rendalio.ppk20.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.rendalio.ppk20.BaseFragmentActivity;
import com.rendalio.ppk20.Model.CollectListRespone;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.Util.NetworkUtils;
import com.rendalio.ppk20.adapter.CollectAdapter;
import com.rendalio.ppk20.control.AbstractManager;
import com.rendalio.ppk20.control.CollectManager;
import com.rendalio.ppk20.control.ManagerFactory;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * 收藏界面
 *
 */
public class CollectActivity extends BaseFragmentActivity implements AbstractManager.OnDataListener{

    private PtrFrameLayout mPtrFrameLayout;
    private ListView mListView;
    private LoadMoreListViewContainer load_more_list_view_container;
    private View refush__head;
    /**
     * page holds the last requested page, or -1 once a short page marked the end; page_size is
     * both the request size and the end threshold.
     */
    private int page=1,page_size=4;
    private CollectManager manager;
    private CollectAdapter adapter;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);

        // Inflated without a parent, hence the lint suppression, and installed by initView as the
        // refresh header.
        refush__head = LayoutInflater.from(this).inflate(R.layout.layout_head_refush, null);
        initView();
        initData();
    }

    private void initView() {
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        mPtrFrameLayout.setHeaderView(refush__head);
        load_more_list_view_container=(LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        mListView = (ListView) findViewById(R.id.lv);

        // The listener is registered before initData schedules the first auto-refresh, so that
        // first answer reaches this screen.
        manager=(CollectManager) ManagerFactory.getInstance().getManager(ManagerFactory.TYPE.TYPE_COLLECT);
        manager.registeListener(this);
    }

    public void initData() {
        // The refresh indicator stays visible for at least 1000 ms, even when the answer arrives
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts a refresh when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //请求数据
                page=1;
                // page has just been reset to 1, which also clears a -1 end marker, so load-more
                // works again after any refresh.
                manager.getCollectList(page,page_size);
            }
        });
        mPtrFrameLayout.disableWhenHorizontalMove(true);

        
        load_more_list_view_container.useDefaultHeader();
        load_more_list_view_container.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Once the end has been reached, no request is sent and the container is told
                // loading is done and nothing more exists.
                if(page==-1){
                    // The arguments report that loading finished, that the list is not empty and
                    // that no more data exists.
                    load_more_list_view_container.loadMoreFinish(false, false);
                    return;
                }
                if(NetworkUtils.isNetWorkConnected(MyApplication.getInstance().getCurrentActivity())){
                    // page advances before the request. onFailed steps it back, so a failed page
                    // is asked for again.
                    page++;
                    // Without network, page is not advanced, so the next attempt asks for the same
                    // page.
                    manager.getCollectList(page, page_size);
                } else {
                    Toast.makeText(MyApplication.getInstance().getCurrentActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter maps the row position to the article id sent as the id extra;
                // ConsuiltDetailActivity closes at once if that id is null or empty.
                String consuil_id=adapter.getId(position);
                Intent intent = new Intent(MyApplication.getInstance().getCurrentActivity(), ConsuiltDetailActivity.class);
                intent.putExtra("id", consuil_id);
                startActivity(intent);
            }
        });

        // The first load goes through the pull-to-refresh path, so onRefreshBegin resets page as on
        // a manual pull.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 150 ms after setup and triggers onRefreshBegin, which resets page and
                // requests page 1.
                mPtrFrameLayout.autoRefresh();
            }
        }, 150);
    }


    @Override
    public void onSuccessUpdate(int type, Object obj) {
        if(type==CollectManager.COLLECT_TYPE_LIST){
            mPtrFrameLayout.refreshComplete();
            // Both indicators are closed on every list success, whichever of them started the
            // request.
            load_more_list_view_container.loadMoreFinish(true, true);
            if(obj!=null&&obj instanceof CollectListRespone){
                updateCollectList(obj);
            }
        }
    }

    @Override
    public void onFailed(int type, String reason) {
        if(type==CollectManager.COLLECT_TYPE_LIST){
            mPtrFrameLayout.refreshComplete();
            load_more_list_view_container.loadMoreFinish(true, true);
            // Example: if page 3 fails, page drops to 2 and the next load-more raises it to 3
            // again; a failed first page stays at 1.
            if(page>1){
                page--;
            }
        }
    }

    @Override
    public int getSelectTag() {
        return 0;
    }


    /**
     * Trace with page_size 4: a refresh returning 4 items builds a new adapter and leaves page at
     * 1. A load-more then sets page to 2, and a reply of 3 items sets page to -1 and appends them.
     * queryList must be non-null, because size() is called on it.
     */
    private void updateCollectList(Object obj) {
        List<CollectListRespone.CollectItem> dataList = ((CollectListRespone) obj).result.queryList;
        // The answer to page 1 (a refresh) drops the adapter, so a new one replaces the list instead
        // of appending to it. Until then the shown rows keep their adapter.
        if (page == 1) {
            adapter = null;
        }
        // Fewer items than page_size means there is no further page; a list whose length is an
        // exact multiple of 4 only ends after a later empty page.
        if (dataList.size() < page_size) {
            page = -1;
        }
        if(adapter==null){
            adapter=new CollectAdapter(this, dataList);
            mListView.setAdapter(adapter);
        } else {
            adapter.addData(dataList);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the registration made in initView.
        manager.unRegisteListener(this);
    }
}
