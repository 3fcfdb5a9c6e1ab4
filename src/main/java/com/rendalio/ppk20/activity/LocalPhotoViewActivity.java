/*
 * Pages full-screen through the files in LocalPhotoActivity's static mFileList, starting at the
 * position passed in the "index" extra. index follows the page the user lands on and is what
 * delete and share act on. A delete removes the file from disk and from that shared list, so the
 * grid's list shrinks too, and the screen closes once the list is empty.
 */
package com.rendalio.ppk20.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.rendalio.ppk20.BaseFragmentActivity;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.Util.BitmapUtil;
import com.rendalio.ppk20.Util.UmengShareUtil;

import java.io.File;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;

public class LocalPhotoViewActivity extends BaseFragmentActivity {

    private ViewPager mViewPager;
    private SamplePagerAdapter adapter;
    private int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localphotoview);

        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        adapter = new SamplePagerAdapter();
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps index equal to the page on screen, so delete and share target it.
                index = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A missing extra starts at page 0.
        index = getIntent().getIntExtra("index",0);
        mViewPager.setCurrentItem(index);
    }

    public void delete(View view) {
        File file = new File(LocalPhotoActivity.mFileList.get(index).mName);
        file.delete();
        LocalPhotoActivity.mFileList.remove(index);
        if (LocalPhotoActivity.mFileList.size()>0){
            // A fresh adapter makes the pager rebuild every page. This adapter does not override
            // getItemPosition, so a data-set change notification alone would leave the old pages
            // in place.
            adapter = new SamplePagerAdapter();
            mViewPager.setAdapter(adapter);
            // With 3 items, deleting index 2 leaves 2 items, so item 1 is shown. index is set here:
            // the new adapter starts at page 0, and showing page 0 reports no page change.
            if (index >= LocalPhotoActivity.mFileList.size())
                index = LocalPhotoActivity.mFileList.size()-1;
            mViewPager.setCurrentItem(index);
        }else {
            finish();
        }
    }

    public void share(View view) {
        File file = new File(LocalPhotoActivity.mFileList.get(index).mName);
        // The share popup opens only when the path still exists as a regular file.
        if (file != null && file.exists() && file.isFile()) {
            UmengShareUtil.showImageSharePop(this, LocalPhotoActivity.mFileList.get(index).mName);
        }
    }

    static class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reads the shared list's current size, so the count follows removals made by delete.
            return LocalPhotoActivity.mFileList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // The bitmap is loaded from the node's path each time a page is created, and is not
            // kept once the page is destroyed.
            Bitmap bmp = BitmapUtil.getImage(LocalPhotoActivity.mFileList.get(position).mName);
            photoView.setImageBitmap(bmp);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the PhotoView itself as the page key, so an identity check
            // matches a page to its view.
            return view == object;
        }
    }
}
