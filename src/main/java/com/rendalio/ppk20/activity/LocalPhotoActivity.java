/*
 * Lists the image and video files found in the application's photo directory in a grid, with a
 * long-press selection mode for picking and deleting them. The file list is a public static
 * ArrayList shared with the grid adapter and read by position in LocalPhotoViewActivity, so it is
 * only cleared and refilled, never reassigned. Each onStart clears it and queues a
 * LoadFileListTask, which scans the directory off the main thread and refills the list in
 * onPostExecute. IS_SELECT switches taps between opening the viewer and toggling a checkbox.
 * sSelectedFiles collects the picked nodes that delete removes from disk before rescanning.
 */
package com.rendalio.ppk20.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.rendalio.ppk20.BaseFragmentActivity;
import com.rendalio.ppk20.Model.FileViewTag;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.adapter.LocalFileAdapter;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileBrowserModel;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

public class LocalPhotoActivity extends BaseFragmentActivity implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * Entry i here is page i in LocalPhotoViewActivity, which is why the grid position is passed
     * to it as the "index" extra.
     */
    public static ArrayList<FileNode> mFileList = new ArrayList<>();
    private GridViewWithHeaderAndFooter gv;
    private LoadMoreGridViewContainer load_more_grid_view_container;
    private PtrFrameLayout mPtrFrameLayout;
    private View refush__head;
    private int count;
    private LocalFileAdapter adapter;
    private Button bt_all_select;
    /**
     * True while selection mode is on; set by the first long press and cleared by the back key.
     */
    private boolean IS_SELECT = false;
    private LinearLayout layout_file_edit;
    /**
     * Static, so the selection outlives this instance. Long press and select-all swap in a new
     * list, while each scan's onPreExecute empties the current one.
     */
    private static List<FileNode> sSelectedFiles = new LinkedList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loaclphoto);
        refush__head = LayoutInflater.from(this).inflate(R.layout.layout_head_refush, null);
        initView();
        initData();
    }

    private void initView() {
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        mPtrFrameLayout.setHeaderView(refush__head);
        load_more_grid_view_container = (LoadMoreGridViewContainer) findViewById(R.id.load_more_grid_view_container);
        gv = (GridViewWithHeaderAndFooter) findViewById(R.id.gv);
        bt_all_select = (Button) findViewById(R.id.bt_all_select);
        layout_file_edit = (LinearLayout) findViewById(R.id.layout_file_edit);
    }

    private void initData() {
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false keeps a pull gesture from ever starting a refresh. Rescans come
                // only from onStart and delete, and onRefreshBegin just ends any refresh at once.
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrFrameLayout.refreshComplete();
            }
        });

        mPtrFrameLayout.disableWhenHorizontalMove(true);


        // The adapter is given the same static list, so refilling it in place and calling
        // notifyDataSetChanged updates the grid.
        adapter = new LocalFileAdapter(this, mFileList);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
        gv.setOnItemLongClickListener(this);
        bt_all_select.setOnClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Tiles without a FileViewTag are ignored.
        FileViewTag tag = (FileViewTag) view.getTag();
        if (tag != null) {
            FileNode node = tag.mFileNode;
            if (IS_SELECT) {
                CheckedTextView checkBox = (CheckedTextView) view.findViewById(R.id.is_select_ck);
                // In selection mode a tap flips the tile's checkbox and copies the new state into
                // the node and sSelectedFiles. The button then reads "allnot" only when the
                // selection size equals the list size. For example, with 4 files and 3 picked,
                // checking the fourth makes 4 == 4.
                checkBox.setChecked(!checkBox.isChecked());

                node.mSelected = checkBox.isChecked();
                if (node.mSelected)
                    sSelectedFiles.add(node);
                else sSelectedFiles.remove(node);
                if (sSelectedFiles.size() == mFileList.size()) {
                    bt_all_select.setText(getString(R.string.allnot));
                } else {
                    bt_all_select.setText(getString(R.string.all));
                }
            } else {
                // Outside selection mode the viewer is started from the application's current
                // activity, with the tapped position as its index into mFileList.
                Intent intetn = new Intent(MyApplication.getInstance().getCurrentActivity(), LocalPhotoViewActivity.class);
                intetn.putExtra("index", position);
                startActivity(intetn);
            }
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        FileViewTag tag = (FileViewTag) view.getTag();
        if (tag != null) {
            FileNode node = tag.mFileNode;
            // Entering selection mode starts from an empty selection and the "all" label. A long
            // press while already selecting changes nothing but is still consumed by returning
            // true.
            if (!IS_SELECT) {
                IS_SELECT = true;
                adapter.setStaue(IS_SELECT);
                layout_file_edit.setVisibility(View.VISIBLE);
                bt_all_select.setVisibility(View.VISIBLE);
                sSelectedFiles = new LinkedList<>();
                adapter.setallselectnotify(false);
                bt_all_select.setText(getString(R.string.all));
            }
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == bt_all_select) {
            // Select-all toggles. When the selection size already equals the list size it is
            // emptied; otherwise it becomes a copy of every node in mFileList.
            if (sSelectedFiles.size() == mFileList.size()) {
                sSelectedFiles = new LinkedList<>();
                adapter.setallselectnotify(false);
                bt_all_select.setText(getString(R.string.all));
            } else {
                sSelectedFiles = new LinkedList<>(mFileList);
                adapter.setallselectnotify(true);
                bt_all_select.setText(getString(R.string.allnot));
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press (not an auto-repeat) during selection mode only leaves the mode and
        // consumes the key. The selection list is kept until the next long press replaces it. In
        // every other case the default back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0 && IS_SELECT) {
            IS_SELECT = false;
            if (adapter != null)
                adapter.setStaue(false);
            layout_file_edit.setVisibility(View.GONE);
            bt_all_select.setVisibility(View.INVISIBLE);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void delete(View view) {
        // Each selected node's path is deleted from storage, and the boolean from File.delete is
        // ignored. The rescan that follows drops deleted files from the grid and empties the
        // selection.
        for (FileNode node : sSelectedFiles
                ) {
            File file = new File(node.mName);
            file.delete();
        }
        new LoadFileListTask().execute();
    }

    private class LoadFileListTask extends AsyncTask<Integer, Integer, ArrayList<FileNode>> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background scan, emptying the shared list and the
            // selection first.
            mFileList.clear();
            sSelectedFiles.clear();
            adapter.setallselect(false);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<FileNode> doInBackground(Integer... params) {

            File directory = MyApplication.photoDir;
            File files[] = directory.listFiles();
            ArrayList<FileNode> filenodes = new ArrayList<>();
            // listFiles() yields null when the directory is missing or unreadable
            if (files == null) {
                return filenodes;
            }

            for (File file : files) {
                String name = file.getName();
                // The extension is the text after the last dot, so "IMG.01.JPG" gives "JPG". A
                // name with no dot gets -1 from lastIndexOf, so the whole name is compared.
                int dot = name.lastIndexOf(".");
                String ext = name.substring(dot + 1);
                String permissionStr =
                        (file.canRead() ? "r" : ""
                        ) + (file.canWrite() ? "w" : "");
                long size = file.length();
                // Locale.US keeps the date digits and separators fixed whatever the device
                // language; the time is local time.
                SimpleDateFormat dateFormat =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                String date = dateFormat.format(new Date(file.lastModified()));

                // Matching ignores case. jpg/jpeg, avi, mp4 and mov/3gp map to formats; anything
                // else keeps Format.all and is skipped below.
                FileNode.Format format = FileNode.Format.all;
                if (ext.equalsIgnoreCase("jpeg") ||
                        ext.equalsIgnoreCase("jpg")) {
                    format = FileNode.Format.jpeg;
                } else if (ext.equalsIgnoreCase("avi")) {
                    format = FileNode.Format.avi;
                } else if (ext.equalsIgnoreCase("mp4")) {
                    format = FileNode.Format.mp4;
                } else if (ext.equalsIgnoreCase("mov") ||
                        ext.equalsIgnoreCase("3gp")) {
                    format = FileNode.Format.mov;
                }
                if (format != FileNode.Format.all) {
                    try {
                        FileNode node =
                                new FileNode(file.getPath(), format, (int) size, permissionStr, date);
                        filenodes.add(node);
                    } catch (FileBrowserModel.ModelException e) {
                        e.printStackTrace();
                    }
                }
            }
            return filenodes;
        }


        @Override
        protected void onPostExecute(ArrayList<FileNode> fileNodes) {
            // Ends the refresh and load-more indicators before the refilled list is shown.
            LocalPhotoActivity.this.mPtrFrameLayout.refreshComplete();
            load_more_grid_view_container.loadMoreFinish(true, true);
            // The adapter holds this same static list, so notifying it shows the new contents. It
            // is emptied here too: a scan queued behind another ran its clear before this one's add.
            mFileList.clear();
            mFileList.addAll(fileNodes);
            adapter.notifyDataSetChanged();
            super.onPostExecute(fileNodes);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, such as on return from the viewer
        // after a delete, so the list is rebuilt from disk every time. SERIAL_EXECUTOR runs queued
        // scans one after another.
        mFileList.clear();
        new LoadFileListTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
