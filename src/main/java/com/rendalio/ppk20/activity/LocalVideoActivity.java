/*
 * Lists the files found in the application's video directory in a grid, plays a file when its tile
 * is tapped, and offers a long-press selection mode for picking and deleting files. mFileList is a
 * private static list shared with the grid adapter and only cleared and refilled, never
 * reassigned. Each onStart clears it and queues a LoadFileListTask, which scans the directory off
 * the main thread and refills it in onPostExecute. IS_SELECT decides whether a tap plays a file or
 * toggles its checkbox. sSelectedFiles gathers the picked nodes that delete removes from disk
 * before a rescan.
 */
package com.rendalio.ppk20.activity;

import android.content.Intent;
import android.net.Uri;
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

public class LocalVideoActivity extends BaseFragmentActivity implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * Handed to the adapter in initData, so it must be refilled in place for notifyDataSetChanged
     * to show new contents.
     */
    private static ArrayList<FileNode> mFileList = new ArrayList<>();
    private GridViewWithHeaderAndFooter gv;
    private LoadMoreGridViewContainer load_more_grid_view_container;
    private PtrFrameLayout mPtrFrameLayout;
    private View refush__head;
    private int count;
    private LocalFileAdapter adapter;
    private Button bt_all_select;
    /**
     * Selection mode flag: set by the first long press, cleared by the back key.
     */
    private boolean IS_SELECT = false;
    private LinearLayout layout_file_edit;
    /**
     * Held statically across instances. Long press and select-all replace it with a new list, and
     * each scan's onPreExecute empties the current one.
     */
    private static List<FileNode> sSelectedFiles = new LinkedList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loaclvideo);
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
                // With false a pull gesture never starts a refresh. The list is rescanned only
                // from onStart and delete, and onRefreshBegin ends a refresh straight away.
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrFrameLayout.refreshComplete();
            }
        });

        mPtrFrameLayout.disableWhenHorizontalMove(true);


        // The adapter reads this same static list, which the scan refills.
        adapter = new LocalFileAdapter(this, mFileList);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
        gv.setOnItemLongClickListener(this);
        bt_all_select.setOnClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Tiles without a FileViewTag do nothing when tapped.
        FileViewTag tag = (FileViewTag) view.getTag();
        if (tag != null) {
            FileNode node = tag.mFileNode;
            if (IS_SELECT) {
                CheckedTextView checkBox = (CheckedTextView) view.findViewById(R.id.is_select_ck);
                // In selection mode the checkbox is flipped and its state copied into the node and
                // sSelectedFiles. The label returns to "all" whenever the counts differ. For
                // example, with 3 files all picked, unchecking one gives 2 != 3.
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

                File file = new File(node.mName);
                final Intent intent = new Intent(Intent.ACTION_VIEW);

                // Format.mov covers both .mov and .3gp files. Either kind is handed to whatever
                // app handles ACTION_VIEW for the file URI with type video/3gp.
                if (node.mFormat == FileNode.Format.mov) {
                    intent.setDataAndType(Uri.fromFile(file), "video/3gp");
                    startActivity(intent);
                } else if (node.mFormat == FileNode.Format.avi) {
                    VideoPlayerActivity.start(this, "file://" + node.mName);
                }

            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        FileViewTag tag = (FileViewTag) view.getTag();
        if (tag != null) {
            FileNode node = tag.mFileNode;
            // Entering selection mode starts with nothing picked and the "all" label. Returning
            // true consumes every long press, so it is never also delivered as a click.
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
            // Select-all toggles. A selection as large as the list is emptied; otherwise it
            // becomes a copy of every node in mFileList.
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
        // A first back press (not an auto-repeat) in selection mode only leaves the mode and
        // consumes the key. The selection list stays until the next long press replaces it;
        // otherwise the default back handling runs.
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
        // Removes each selected file from storage, ignoring File.delete's result. The rescan
        // afterwards rebuilds the grid without deleted files and empties the selection.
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
            // Runs on the main thread before the scan, emptying the shared list and the selection
            // first.
            mFileList.clear();
            sSelectedFiles.clear();
            adapter.setallselect(false);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<FileNode> doInBackground(Integer... params) {

            File directory = MyApplication.videoDir;
            // Same scan as the photo screen, but over MyApplication.videoDir.
            File files[] = directory.listFiles();
            ArrayList<FileNode> filenodes = new ArrayList<>();
            // listFiles() yields null when the directory is missing or unreadable
            if (files == null) {
                return filenodes;
            }

            for (File file : files) {
                String name = file.getName();
                int dot = name.lastIndexOf(".");
                // The text after the last dot is the extension, so "CLIP.01.MOV" gives "MOV". A
                // name with no dot gets -1, so the whole name is compared.
                String ext = name.substring(dot + 1);
                String permissionStr =
                        (file.canRead() ? "r" : ""
                        ) + (file.canWrite() ? "w" : "");
                long size = file.length();
                SimpleDateFormat dateFormat =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                // Locale.US fixes the digits and separators of the date text regardless of the
                // device language.
                String date = dateFormat.format(new Date(file.lastModified()));

                // Case is ignored. jpg/jpeg, avi, mp4 and mov/3gp each map to a format, and any
                // other extension keeps Format.all and is skipped below.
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
            // Stops the refresh and load-more indicators before the refilled list is shown.
            LocalVideoActivity.this.mPtrFrameLayout.refreshComplete();
            load_more_grid_view_container.loadMoreFinish(true, true);
            // The adapter shares this static list, so notifying it shows the rescanned files. It is
            // emptied here too: a scan queued behind another ran its clear before this one's add.
            mFileList.clear();
            mFileList.addAll(fileNodes);
            adapter.notifyDataSetChanged();
            super.onPostExecute(fileNodes);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs whenever the screen becomes visible again, so the list is rebuilt from disk
        // each time. SERIAL_EXECUTOR makes queued scans run one at a time.
        mFileList.clear();
        new LoadFileListTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
