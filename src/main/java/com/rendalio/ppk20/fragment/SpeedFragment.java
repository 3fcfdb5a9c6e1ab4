/*
 * Shows a paged grid of speed items from HomeManager, with pull-to-refresh, load-more and a header
 * row that opens a featured item. The fragment registers as the manager's data listener and asks
 * for pages with getSpeedDate(page, page_size). It gets each answer in onSuccessUpdate or
 * onFailed, and only HOME_TYPE_SPEED_LIST results are handled. The page field carries the paging
 * state across these calls: a refresh sets it to 1, load-more adds 1, a short page sets it to -1,
 * and a failed load-more steps it back. The static headinfo is only read here, and it supplies the
 * header's image, title and click target.
 */
package com.rendalio.ppk20.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendalio.ppk20.Model.InfoModel;
import com.rendalio.ppk20.Model.ListInfo;
import com.rendalio.ppk20.Model.SquareAllInfo;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.Util.NetworkUtils;
import com.rendalio.ppk20.activity.ConsuiltDetailActivity;
import com.rendalio.ppk20.adapter.SpeedImgAdapter;
import com.rendalio.ppk20.control.AbstractManager;
import com.rendalio.ppk20.control.HomeManager;
import com.rendalio.ppk20.control.ManagerFactory;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class SpeedFragment extends Fragment implements AbstractManager.OnDataListener{
    private HomeManager manager;
    /**
     * This is the 1-based page last requested, which later steps use to decide between replacing
     * and appending items.
     */
    private  int page = 1;
    /**
     * This is also the last-page threshold: any answer with fewer than 8 items ends paging.
     */
    private int page_size = 8;
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreGridViewContainer load_more_grid_view_container;
    private GridViewWithHeaderAndFooter gv;
    private SpeedImgAdapter adapter;

    private View refush__head;
    private View gv_head;
    private CubeImageView img_head_speed;
    private TextView tv_head_title;
    private TextView tv_head_context;

    /**
     * Because it is static, one value is shared by every instance of this fragment.
     */
    public static SquareAllInfo.SildeInfo headinfo;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_speed, null);
        gv_head = inflater.inflate(R.layout.layout_head_speed,container,false);
        refush__head = inflater.inflate(R.layout.layout_head_refush,container,false);
        init(view);
        initData();
        return view;
    }
    private void init(View view ) {

        manager = (HomeManager) ManagerFactory.getInstance().getManager(ManagerFactory.TYPE.TYPE_HOME);
        manager.registeListener(this);

        mPtrFrameLayout = (PtrFrameLayout)view.findViewById (R.id.load_more_list_view_ptr_frame);
        mPtrFrameLayout.setHeaderView(refush__head);
        load_more_grid_view_container = (LoadMoreGridViewContainer) view.findViewById (R.id.load_more_grid_view_container);
        gv = (GridViewWithHeaderAndFooter)view.findViewById (R.id.load_more_grid_view);

        gv.addHeaderView(gv_head);
        img_head_speed = (CubeImageView) gv_head.findViewById(R.id.img_head_speed);
        tv_head_title = (TextView) gv_head.findViewById(R.id.tv_head_title);
        tv_head_context = (TextView) gv_head.findViewById(R.id.tv_head_context);
        String url = "http://i0.sinaimg.cn/ty/2015/1123/U8059P6DT20151123174757.png";
        // This fixed image stays in the header until onResume finds headinfo and loads its
        // thumbImg instead.
        img_head_speed.loadImage(MyApplication.getImageLoaderInstance(getActivity()),url);
    }

    private void initData() {
        manager = (HomeManager) ManagerFactory.getInstance().getManager(ManagerFactory.TYPE.TYPE_HOME);
        manager.registeListener(this);

        // The refresh header stays visible for at least 1000 ms, even if the answer comes sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler(){

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when gv itself can't scroll further up; gv is
                // checked rather than the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, gv, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always starts again from page 1, even after paging stopped at -1.
                // updateSpeed then drops the old adapter.
                page= 1;
                manager.getSpeedDate(page,page_size);
            }
        });

        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        load_more_grid_view_container.useDefaultHeader();

        load_more_grid_view_container.setLoadMoreHandler(new LoadMoreHandler()
        {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer)
            {
                // page == -1 means the last page has already been loaded
                if (page==-1) {
                    load_more_grid_view_container.loadMoreFinish(false, false);
                    return;
                }
                // When offline, only a toast is shown and page is not changed, so the next attempt
                // asks for the same page.
                if(NetworkUtils.isNetWorkConnected(getActivity())){
                    page ++;
                    manager.getSpeedDate(page,page_size);
                } else{
                    Toast.makeText(getActivity(),getResources().getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                }

            }
        });

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 go to the header branch; any higher position is mapped to an
                // item through adapter.getId(position). While headinfo is null, a header click
                // does nothing.
                if(position>1){
                    Intent i = new Intent(MyApplication.getInstance().getCurrentActivity(), ConsuiltDetailActivity.class);
                    i.putExtra("id",adapter.getId(position));
                    startActivity(i);

                }else if (headinfo != null) { // the square sets it once its answer arrives
                    Intent i = new Intent(MyApplication.getInstance().getCurrentActivity(), ConsuiltDetailActivity.class);
                    i.putExtra("id",headinfo.id);
                    startActivity(i);
                }
            }
        });

        // After 150 ms, autoRefresh starts a refresh and runs onRefreshBegin, so page 1 loads
        // without a pull.
        mPtrFrameLayout.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mPtrFrameLayout.autoRefresh();
            }
        }, 150);
    }

    @Override
    public void onSuccessUpdate(int type, Object obj) {
        // Both the refresh and the load-more indicators are finished, because the fragment does
        // not record which of them started the request.
        if (type==HomeManager.HOME_TYPE_SPEED_LIST) {
            mPtrFrameLayout.refreshComplete();
            load_more_grid_view_container.loadMoreFinish(true, true);
            if (obj!=null && obj instanceof ListInfo) {
                updateSpeed(obj);
            }
        }
    }

    @Override
    public void onFailed(int type, String reason) {
        if (type==HomeManager.HOME_TYPE_SPEED_LIST) {
            mPtrFrameLayout.refreshComplete();
            load_more_grid_view_container.loadMoreFinish(true, true);
            // a failed load-more asks for the same page next time
            if (page > 1) {
                page--;
            }
        }
    }

    @Override
    public int getSelectTag() {
        return 0;
    }

    private void updateSpeed(Object obj) {
        // queryList must not be null, or infos.size() below throws NullPointerException.
        List< InfoModel> infos = ((ListInfo) obj).result.queryList;
        // the answer to page 1 (a refresh) replaces the list; until then the shown items
        // keep their adapter
        if (page == 1) {
            adapter = null;
        }
        // With page_size 8, a third page of 5 items sets page to -1, and the next onLoadMore ends
        // at once with loadMoreFinish(false, false). This check runs after the page == 1 test, so
        // a first page of 5 items still replaces the list.
        if (infos.size()<page_size) {
            page = -1;
        }
        if (adapter==null){ // 第一次
            adapter  = new SpeedImgAdapter(MyApplication.getInstance().getCurrentActivity(),infos);
            gv.setAdapter(adapter);
        }else{
            // The new items are appended to the adapter gv already shows.
            adapter.addData(infos);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is refreshed each time the fragment resumes, so a headinfo set while the
        // fragment was away shows up here.
        if(headinfo!=null){
            img_head_speed.loadImage(MyApplication.getImageLoaderInstance(MyApplication.getInstance().getCurrentActivity()),headinfo.thumbImg);
            tv_head_title.setText(headinfo.remark);
        }
    }
}
