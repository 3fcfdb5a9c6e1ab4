/*
 * Shows one small dot per ViewPager page and highlights the dot for the current page. setViewPage
 * sizes the row from the pager adapter and registers this view as the pager's page-change
 * listener. onPageSelected then calls setIndex on each page change. setCount rebuilds the dots
 * with dot 0 selected.
 */
package com.rendalio.ppk20.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.rendalio.ppk20.R;
import com.rendalio.ppk20.Util.PositionTool;

import java.util.ArrayList;

/**
 * Dot indicator for a ViewPager.
 */
public class IndexView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private final Context context;
    /**
     * Static, so it is shared by every IndexView: each constructor replaces it with a new 5dp
     * square, and later setCount calls in any instance use the newest one.
     */
    private static LayoutParams params;
    private ArrayList<View> list;
    private ViewPager viewpage;
    private int defaultImg = R.drawable.dot_0;
    private int selectedImg = R.drawable.dot_1;

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        params = new LayoutParams(PositionTool.dip2px(context, 5), PositionTool.dip2px(context, 5));
        // The size is in dp, but these margins are raw pixels.
        params.setMargins(5, 0, 5, 0);
        list = new ArrayList<View>();
        // Starts with five dots, all in the selected drawable, until setCount or setViewPage
        // replaces them.
        for (int x = 0; x < 5; x++) {
            View v = new View(context);
            v.setLayoutParams(params);
            v.setBackgroundResource(selectedImg);
            list.add(v);
            addView(v);
        }
    }

    public void setCount(int count) {
        removeAllViews();
        list = new ArrayList<View>();
        for (int x = 0; x < count; x++) {
            View v = new View(context);
            v.setLayoutParams(params);
            if ( x == 0 ) {
                v.setBackgroundResource(selectedImg);
            } else {
                v.setBackgroundResource(defaultImg);
            }
            list.add(v);
            addView(v);
        }
    }

    /**
     * Like setCount(int), but first replaces both drawables; later setIndex calls use the new
     * ones.
     */
    public void setCount(int count, int default_img, int select_img) {
        defaultImg = default_img;
        selectedImg = select_img;
        removeAllViews();
        list = new ArrayList<View>();
        for (int x = 0; x < count; x++) {
            View v = new View(context);
            v.setLayoutParams(params);
            if ( x == 0 ) {
                v.setBackgroundResource(selectedImg);
            } else {
                v.setBackgroundResource(defaultImg);
            }
            list.add(v);
            addView(v);
        }
    }

    /**
     * An index outside 0 to size-1 matches no dot, so every dot shows the default drawable.
     */
    public void setIndex(int index) {

        for (int x = 0; x < list.size(); x++) {
            if ( x == index ) {
                list.get(x).setBackgroundResource(selectedImg);
            } else {
                list.get(x).setBackgroundResource(defaultImg);
            }
        }
    }

    public void setViewPage(ViewPager vp) {
        viewpage = vp;
        // The pager must already have an adapter, or getAdapter() returns null and this throws.
        setCount(viewpage.getAdapter().getCount());
        // setOnPageChangeListener keeps one listener, so any listener set earlier on the pager is
        // replaced.
        viewpage.setOnPageChangeListener(this);
    }

    public void setViewPage(ViewPager vp, int default_img, int select_img) {
        defaultImg = default_img;
        selectedImg = select_img;
        viewpage = vp;
        setCount(viewpage.getAdapter().getCount());
        viewpage.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
