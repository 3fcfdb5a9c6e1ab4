/*
 * Shows InfoModel entries as grid cells with a title and a thumbnail, using the same row layout as
 * ImageAdapter. A null list from the constructor leaves the adapter on its own empty list. addData
 * appends and refreshes, and getId maps a hosting-list position to an entry's id.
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

public class SpeedImgAdapter extends BaseAdapter {

    Context context;

    private List<InfoModel> list = new ArrayList<InfoModel>();
    private LayoutInflater mInflater;

    public SpeedImgAdapter(Context context, List<InfoModel> l) {
        this.context = context;
        // Keeping the default empty list on null means getCount returns zero instead of throwing.
        if (l != null) {
            list = l;
        }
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

        // Cells are reused: a new view is inflated and its children cached in a tag holder only
        // when none is passed in.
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

    // Positions are offset by two leading entries in the hosting list
    public String getId(int i) {
        String id = "";
        // Position 2 maps to the first entry, index 0; positions at or past the list size plus two
        // return an empty string.
        if (i-2 < list.size()) {
            id = list.get(i-2).id;
        }
        return id;
    }
}
