/*
 * Binds a list of collected information items to grid rows, each showing a title and an image
 * loaded through the app-wide image loader. The adapter keeps the caller's list object itself, so
 * addData appends to that same list and then refreshes the view. getId maps a row position back to
 * the item's information id. Row views are recycled through a ViewHolder stored as the view's tag.
 */
package com.rendalio.ppk20.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendalio.ppk20.Model.CollectListRespone;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;

import in.srain.cube.image.CubeImageView;

import java.util.ArrayList;
import java.util.List;

public class CollectAdapter extends BaseAdapter {

    Context context;

    private List<CollectListRespone.CollectItem> list = new ArrayList<>();
    private LayoutInflater mInflater;

    public CollectAdapter(Context context, List<CollectListRespone.CollectItem> l) {
        this.context = context;
        list = l;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means no row is available for reuse, so a new one is inflated and its child
        // views are looked up once; otherwise the holder saved in the tag gives the same children
        // without another lookup.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_collect_list, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (CubeImageView) view.findViewById(R.id.item_grid_img);
            viewHolder.tv = (TextView) view.findViewById(R.id.item_grid_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        CollectListRespone.CollectItem entity = list.get(i);

        viewHolder.tv.setText(entity.informationTitle);
        viewHolder.img.loadImage(MyApplication.getImageLoaderInstance(context), entity.informationImg);
        return view;
    }

    class ViewHolder {
        CubeImageView img;
        TextView tv;
    }

    public String getId(int i) {
        String id = null;
        // Positions at or past the end of the list yield null rather than an id.
        if (i < list.size()) {
            id = list.get(i).informationId;
        }
        return id;
    }

    public void addData(List<CollectListRespone.CollectItem> l) {
        list.addAll(l);
        this.notifyDataSetChanged();
    }
}
