/*
 * Shows a pull-to-refresh square screen. On creation it looks up its views, gets the shared home
 * manager from the factory, registers itself as that manager's listener and schedules an automatic
 * refresh 200 ms later. Each refresh asks the manager for square data, and the manager answers
 * through onSuccessUpdate or onFailed. A SquareAllInfo result is split by typeId: one category
 * fills the auto-scrolling banner pager, four others are rebuilt as category views, and one puts
 * its first item into SpeedFragment's static headinfo.
 */
package com.rendalio.ppk20.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rendalio.ppk20.Model.SquareAllInfo;
import com.rendalio.ppk20.Model.SquareAllInfo.SquareCate;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.View.AutoScrollViewPager;
import com.rendalio.ppk20.View.IndexView;
import com.rendalio.ppk20.View.ScrollViewExtend;
import com.rendalio.ppk20.View.SquareCateLayout;
import com.rendalio.ppk20.adapter.ImagePagerAdapter;
import com.rendalio.ppk20.control.AbstractManager;
import com.rendalio.ppk20.control.HomeManager;
import com.rendalio.ppk20.control.ManagerFactory;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class SquareFragment extends Fragment implements AbstractManager.OnDataListener {
    private AutoScrollViewPager viewPager;
    private LinearLayout layout_square_cate;
    private PtrFrameLayout mPtrFrameLayout;
    private View refush__head;
    private HomeManager manager;
    private IndexView index_img;

    private ScrollViewExtend load_sv_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_square, null);
        // Inflated against container for layout params but not attached; init installs it as the
        // pull-to-refresh header.
        refush__head = inflater.inflate(R.layout.layout_head_refush, container, false);
        // init must run before initData, because initData configures the PtrFrameLayout that init
        // looks up.
        init(view);
        initData();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-scroll runs only while the fragment is visible; onResume restarts it after a pause.
        viewPager.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        viewPager.startAutoScroll();
    }

    private void init(View view) {
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        mPtrFrameLayout.setHeaderView(refush__head);
        viewPager = (AutoScrollViewPager) view.findViewById(R.id.view_pager);
        index_img = (IndexView) view.findViewById(R.id.index_img);
        load_sv_view = (ScrollViewExtend) view.findViewById(R.id.load_sv_view);
        layout_square_cate = (LinearLayout) view.findViewById(R.id.layout_square_cate);
    }

    private void initData() {
        manager = (HomeManager) ManagerFactory.getInstance().getManager(ManagerFactory.TYPE.TYPE_HOME);
        manager.registeListener(this);
        // Keeps the refresh header showing for at least 1000 ms, even when data arrives sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Judges by load_sv_view rather than the content passed in, so a pull starts only
                // when that scroll view is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, load_sv_view, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Results come back through onSuccessUpdate or onFailed, which end the refresh.
                manager.getSquareDate();
            }
        });
        // Horizontal swipes, such as paging the banner, do not start a pull-to-refresh.
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        // Starts the first load 200 ms after setup through the same handler, so the initial fetch
        // also shows the header.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh();
            }
        }, 200);
    }

    @Override
    public void onSuccessUpdate(int type, Object object) {

        // Only square responses are handled here. The refresh header is closed on success and
        // failure alike, so it never stays spinning.
        if (type == HomeManager.HOME_TYPE_SQUARE) {
            mPtrFrameLayout.refreshComplete();
            if (object != null && object instanceof SquareAllInfo) {
                updateSquare(object);
            }
        }
    }

    @Override
    public void onFailed(int type,String reason) {
        if (type == HomeManager.HOME_TYPE_SQUARE) {
            mPtrFrameLayout.refreshComplete();
        }
    }

    @Override
    public int getSelectTag() {
        // Returns a fixed tag of 0 to the listener interface.
        return 0;
    }

    private void updateSquare(Object object) {
        SquareAllInfo squareall = (SquareAllInfo) object;
        List<SquareCate> result = squareall.result;
        SquareCate resultCate;
        // Collects category entries in server order, so refushCate rebuilds the list once after
        // the loop.
        List<SquareCate> catelist = new ArrayList<SquareCate>();
        for (int x = 0; x < result.size(); x++) {
            resultCate = result.get(x);

            if (resultCate.typeId.equals("0x000001")) {
                // Each matching entry replaces the pager adapter, so if several appear the last
                // one wins.
                viewPager.setAdapter(new ImagePagerAdapter(getActivity(), resultCate.informationList));
                index_img.setViewPage(viewPager);
                // The banner advances every 2000 ms.
                viewPager.setInterval(2000);
                viewPager.startAutoScroll();
                viewPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);
            }
            if (resultCate.typeId.equals("0x000003")
                    || resultCate.typeId.equals("0x000004")
                    || resultCate.typeId.equals("0x000005")
                    || resultCate.typeId.equals("0x000006")) {
                catelist.add(resultCate);
            }
            if (resultCate.typeId.equals("0x000002")) {
                // Takes the first item of this entry and shares it through a static field of
                // SpeedFragment instead of a method call.
                SpeedFragment.headinfo = resultCate.informationList.get(0);
            }
        }
        refushCate(catelist);
    }

    private void refushCate(List<SquareCate> catelist) {
        if (catelist != null) {
            // Clears the previous category views first, so repeated refreshes do not stack
            // duplicates.
            layout_square_cate.removeAllViews();
            for (int x = 0; x < catelist.size(); x++) {
                // Uses the application's current activity as the context instead of getActivity().
                layout_square_cate.addView(new SquareCateLayout(MyApplication.getInstance().getCurrentActivity(), catelist.get(x)));
            }
        }
    }
}
