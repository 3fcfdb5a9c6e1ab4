/*
 * Shows camera files as a grid of thumbnails, each with an optional check mark. The type passed to
 * the constructor picks how each image URL is built. Two flags control the check marks: one turns
 * selection mode on or off, and the other marks every cell as chosen. getView writes the shown
 * state back into each FileNode's mSelected, so the flags also decide which nodes count as
 * selected.
 */
package com.rendalio.ppk20.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.rendalio.ppk20.Model.FileViewTag;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;

import in.srain.cube.image.CubeImageView;

import java.util.ArrayList;
import java.util.List;

import tw.com.a_i_t.IPCamViewer.CameraCommand;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

public class FileAdapter extends BaseAdapter {

    Context context;

    private List<FileNode> list = new ArrayList<>();
    private LayoutInflater mInflater;
    private boolean IS_SELECT = false;
    private boolean IS_ALL_SELECT = false;
    /**
     * Zero means image URLs are formed from the camera IP and the file name; any other value asks
     * CameraCommand for a thumbnail URL.
     */
    private int type;

    public FileAdapter(Context context, List<FileNode> l, int type) {
        this.context = context;
        list = l;
        mInflater = LayoutInflater.from(context);
        this.type = type;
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
        FileViewTag viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_grid_file, null);
            viewHolder = new FileViewTag();
            viewHolder.img = (CubeImageView) view.findViewById(R.id.item_grid_img);
            viewHolder.cb = (CheckedTextView) view.findViewById(R.id.is_select_ck);
            viewHolder.mFileNode = list.get(i);
            view.setTag(viewHolder);
        } else {
            viewHolder = (FileViewTag) view.getTag();
        }

        // This is set again on every call because a recycled view's holder still points at the
        // node it showed before.
        viewHolder.mFileNode = list.get(i);

        String url = null;
        if (type == 0) {
            url = "http://" + CameraCommand.getCameraIp() + viewHolder.mFileNode.mName;
        } else {
            url = CameraCommand.GetThumbImg(viewHolder.mFileNode.mName);
        }
        viewHolder.img.loadImage(MyApplication.getImageLoaderInstance(context), url);

        // While selection mode is on, each bind overwrites the node's mSelected with the
        // all-select flag, so a cell shows checked only when all cells are selected.
        if (IS_SELECT) {
            viewHolder.cb.setVisibility(View.VISIBLE);
            if (IS_ALL_SELECT) {
                viewHolder.cb.setChecked(true);
                viewHolder.mFileNode.mSelected = true;
            } else {
                viewHolder.cb.setChecked(false);
                viewHolder.mFileNode.mSelected = false;
            }
        } else {
            viewHolder.cb.setVisibility(View.GONE);
        }
        return view;
    }

    public void setStaue(boolean select) {
        if (IS_SELECT != select) {
            IS_SELECT = select;
            notifyDataSetChanged();
        }
    }

    public void setallselectnotify(boolean select) {
        if (IS_ALL_SELECT != select) {
            IS_ALL_SELECT = select;
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike setallselectnotify, this changes the flag without a refresh, so cells pick it up only
     * the next time they are bound.
     */
    public void setallselect(boolean select) {
        if (IS_ALL_SELECT != select) {
            IS_ALL_SELECT = select;
        }
    }
}
