/*
 * Fills a grid with InfoModel entries, each row showing a title and a thumbnail fetched through
 * the shared image loader. addData appends to the same list given to the constructor and then
 * refreshes. getId turns a row position into the entry's id.
 */
package com.rendalio.ppk20.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendalio.ppk20.Model.InfoModel;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;

import in.srain.cube.image.CubeImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

    Context context;

    private List<InfoModel> list = new ArrayList<InfoModel>();
    private LayoutInflater mInflater;

    public ImageAdapter(Context context, List<InfoModel> l) {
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
        // Row views are reused: a new one is inflated only when none is passed in, and its child
        // views are cached in a holder kept as the tag, so later binds skip the lookups.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_grid_fragment, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (CubeImageView) view.findViewById(R.id.item_grid_img);
            viewHolder.tv = (TextView) view.findViewById(R.id.item_grid_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        InfoModel entity = list.get(i);

        viewHolder.tv.setText(entity.title);
        viewHolder.img.loadImage(MyApplication.getImageLoaderInstance(context), entity.thumbImg);
        return view;
    }

    class ViewHolder {
        CubeImageView img;
        TextView tv;
    }

    public void addData(List<InfoModel> l) {
        list.addAll(l);
        this.notifyDataSetChanged();
    }

    public String getId(int i) {
        String id = "";
        // Returns an empty string, not null, when the position is at or past the end of the list.
        if (i < list.size()) {
            id = list.get(i).id;
        }
        return id;
    }
}
