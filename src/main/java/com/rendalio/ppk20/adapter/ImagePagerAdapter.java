/*
 * Supplies the pages of a slide show, one CubeImageView per SildeInfo. Each page loads the slide's
 * thumbnail and opens ConsuiltDetailActivity with the slide's id when tapped. The list and its
 * size are taken once in the constructor. setInfiniteLoop switches the pager between a finite page
 * count and an effectively endless one whose positions wrap around the list.
 */
package com.rendalio.ppk20.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rendalio.ppk20.Model.SquareAllInfo;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.activity.ConsuiltDetailActivity;

import in.srain.cube.image.CubeImageView;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {
    private Context context;
    private List<SquareAllInfo.SildeInfo> advertisingDataList;

    /**
     * This is captured at construction, so items added to the list later are not counted by
     * getCount or by the wrap-around.
     */
    private int size;
    private boolean isInfiniteLoop;

    public ImagePagerAdapter(Context context, List<SquareAllInfo.SildeInfo> list) {
        this.context = context;
        // A null list is replaced with an empty one, which gives a size of zero and no pages in
        // finite mode.
        if (list == null) {
            list = new ArrayList<SquareAllInfo.SildeInfo>();
        }
        this.advertisingDataList = list;
        if (list != null) {
            this.size = list.size();
        }

        isInfiniteLoop = false;
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : size;
    }

    /**
     * get really position
     */
    private int getPosition(int position) {
        // Wraps a page position onto the list; with five slides, position 12 maps to 12 % 5 = 2.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = new CubeImageView(context);
            holder.imageView = (CubeImageView) view;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String url = advertisingDataList.get(getPosition(position)).thumbImg;

        holder.imageView.loadImage(MyApplication.getImageLoaderInstance(context), url);
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        final String id = advertisingDataList.get(getPosition(position)).id;
        // The id is captured in a final local, so each page's listener opens the slide it was
        // bound to at that moment.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The intent is built from the activity that the application reports as current,
                // but it is started from the adapter's own context.
                Intent intent = new Intent(MyApplication.getInstance().getCurrentActivity(), ConsuiltDetailActivity.class);
                intent.putExtra("id", id);
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * @return the isInfiniteLoop
     */
    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * @param isInfiniteLoop the isInfiniteLoop to set
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private static class ViewHolder {
        CubeImageView imageView;
    }

}
