/*
 * Shows files stored on the device as a grid of thumbnails with optional check marks, decoding
 * each thumbnail off the main thread. getView starts one ExtractThumbnail task per bound cell on
 * the serial executor, so thumbnails decode one after another in the order cells are bound.
 * Running tasks are tracked in thumbnailTaskList. A recycled cell cancels the task it still holds,
 * and every dataset refresh cancels all of them, so a late result is not painted into a cell that
 * now shows another file. Selection mode and select-all are flags that are written back into each
 * FileNode when a cell is bound.
 */
package com.rendalio.ppk20.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.rendalio.ppk20.Model.FileViewTag;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.Util.BitmapUtil;

import in.srain.cube.image.CubeImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

public class LocalFileAdapter extends BaseAdapter {

    Context context;

    private List<FileNode> list = new ArrayList<>();
    private LayoutInflater mInflater;
    private boolean IS_SELECT = false;
    private boolean IS_ALL_SELECT = false;
    /**
     * Filled in onPreExecute and emptied as tasks finish or are cancelled.
     */
    private List<ExtractThumbnail> thumbnailTaskList = new LinkedList<>();

    public LocalFileAdapter(Context context, List<FileNode> l) {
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
            // A reused cell may still be waiting on the thumbnail of its former file. A cancelled
            // AsyncTask skips onPostExecute, so the task is dropped from the list here.
            if (viewHolder.mThumbnailTask != null) {
                viewHolder.mThumbnailTask.cancel(false);
                thumbnailTaskList.remove(viewHolder.mThumbnailTask);
                viewHolder.mThumbnailTask = null;
            }
        }

        viewHolder.mFileNode = list.get(i);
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

        viewHolder.mThumbnailTask = new ExtractThumbnail();
        viewHolder.mThumbnailTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, viewHolder);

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

    public void setallselect(boolean select) {
        if (IS_ALL_SELECT != select) {
            IS_ALL_SELECT = select;
        }
    }

    private class ExtractThumbnail extends AsyncTask<FileViewTag, Integer, Bitmap> {
        FileViewTag mViewTag;

        @Override
        protected void onPreExecute() {
            thumbnailTaskList.add(this);
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(FileViewTag... viewTag) {
            mViewTag = viewTag[0];
            String path;
            // JPEG files are their own thumbnail source; for other files the path is derived, e.g.
            // "/x/rulane/video/a.mp4" becomes "/x/rulane/thumb/a.mp4.jpg".
            if (mViewTag.mFileNode.mFormat == FileNode.Format.jpeg) {
                path = mViewTag.mFileNode.mName;
            } else {
                String jpgPath = mViewTag.mFileNode.mName.replace("rulane/video", "rulane/thumb");
                path = jpgPath + ".jpg";
            }
            // The image is decoded to 80 by 80; a null result leaves the cell's background
            // unchanged.
            Bitmap thumbnail = BitmapUtil.getImageThumbnail(path, 80, 80);
            return thumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap thumbnail) {
            if (thumbnail != null) {
                Drawable background = new BitmapDrawable(thumbnail);
                // The thumbnail goes into the view's background, not its image source.
                mViewTag.img.setBackground(background);
            }
            thumbnailTaskList.remove(this);
            mViewTag.mThumbnailTask = null;
            super.onPostExecute(thumbnail);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        for (ExtractThumbnail task : thumbnailTaskList) {
            task.cancel(false);
        }
        thumbnailTaskList.clear();
        super.notifyDataSetChanged();
    }
}
