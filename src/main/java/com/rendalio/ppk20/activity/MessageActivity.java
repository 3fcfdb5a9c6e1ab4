/*
 * Shows the user's messages in a list with pull-to-refresh and paged load-more, fetching pages of
 * four through a MessageManager taken from ManagerFactory. Results come back through the
 * OnDataListener callbacks. onCreate inflates the refresh header, initView finds the views and
 * registers this screen with the manager, and initData installs the handlers and starts the first
 * refresh. The handlers and callbacks all read and change one field, page: a refresh resets it to
 * 1, load-more increments it, a failed load-more steps it back, and a short page sets it to -1 to
 * stop further loading. Tapping a message marks it read, removes it from the list and opens its
 * detail screen.
 */
package com.rendalio.ppk20.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.rendalio.ppk20.BaseFragmentActivity;
import com.rendalio.ppk20.Model.MessageListRespone;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.Util.NetworkUtils;
import com.rendalio.ppk20.adapter.MessageAdapter;
import com.rendalio.ppk20.control.AbstractManager;
import com.rendalio.ppk20.control.ManagerFactory;
import com.rendalio.ppk20.control.MessageManager;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class MessageActivity extends BaseFragmentActivity implements AbstractManager.OnDataListener {
    private LoadMoreListViewContainer load_more_list_view_container;
    private PtrFrameLayout mPtrFrameLayout;
    private ListView mListView;
    private View refush__head;
    /**
     * Next page to request, counted from 1; -1 means the last page has already arrived.
     */
    private int page = 1;
    private int page_size = 4;
    private MessageManager manager;
    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Inflated before initView because initView hands it to the refresh frame as its header.
        refush__head = LayoutInflater.from(MessageActivity.this).inflate(R.layout.layout_head_refush, null);
        initView();
        initData();
    }

    private void initView() {
        mPtrFrameLayout = (PtrFrameLayout)findViewById(R.id.load_more_list_view_ptr_frame);
        mPtrFrameLayout.setHeaderView(refush__head);
        load_more_list_view_container = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        mListView = (ListView) findViewById(R.id.lv);
        manager=(MessageManager) ManagerFactory.getInstance().getManager(ManagerFactory.TYPE.TYPE_MESSAGE);
        // Must happen before initData, whose delayed autoRefresh sends the first request; its
        // answer arrives through onSuccessUpdate or onFailed.
        manager.registeListener(this);
    }

    public void initData() {
        // Keeps the refresh header showing for at least 1000 ms, even when the answer comes
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                    page=1;
                    manager.getMessageList(page,page_size);
            }
        });
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        load_more_list_view_container.useDefaultHeader();
        load_more_list_view_container.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // After a short page no request is made, and the container is told that loading
                // ended with no more data.
                if (page == -1) {
                    load_more_list_view_container.loadMoreFinish(false, false);
                } else {
                    if (NetworkUtils.isNetWorkConnected(MyApplication.getInstance().getCurrentActivity())) {
                        // Without a network only a toast is shown and page is left unchanged, so
                        // the next attempt asks for the same page.
                        page++;
                        manager.getMessageList(page,page_size);
                    } else {
                        Toast.makeText(MyApplication.getInstance().getCurrentActivity(),getResources().getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is read here and again for the intent before removedate, because removing
                // the row shifts the later positions.
                manager.changestaue(adapter.getId(position), "read");
                Intent intent = new Intent(MyApplication.getInstance().getCurrentActivity(), ConsuiltDetailActivity.class);
                intent.putExtra("id", adapter.getId(position));
                adapter.removedate(position);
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
        // Other result types the manager reports are ignored. Both the refresh and the load-more
        // indicators are ended, whichever one started the request.
        if (type == MessageManager.MESSAGE_TYPE_LIST){
            mPtrFrameLayout.refreshComplete();
            load_more_list_view_container.loadMoreFinish(true,true);
            if (obj != null && obj instanceof MessageListRespone)
                updateMessageList(obj);
        }
    }

    @Override
    public void onFailed(int type, String reason) {
        if (type == MessageManager.MESSAGE_TYPE_LIST){
            mPtrFrameLayout.refreshComplete();
            load_more_list_view_container.loadMoreFinish(true,true);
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
     * Worked example with page_size 4: a refresh returning 4 rows builds a new adapter and leaves
     * page at 1. A load-more then asks for page 2; if that returns 3 rows, page becomes -1 and the
     * rows are appended.
     */
    private void updateMessageList(Object obj) {
        MessageListRespone list=(MessageListRespone)obj;
        List<MessageListRespone.MessageInfo> datas=list.result;
        // the answer to page 1 (a refresh) replaces the list; until then the shown rows
        // keep their adapter
        if (page == 1)
            adapter = null;
        // a short page means there is nothing more to load
        if (datas.size()<page_size)
            page=-1;
        if (adapter == null){
            adapter=new MessageAdapter(MessageActivity.this,datas);
            mListView.setAdapter(adapter);
        } else
            adapter.addData(datas);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared manager from calling back into this destroyed screen.
        manager.unRegisteListener(MessageActivity.this);
    }

}
