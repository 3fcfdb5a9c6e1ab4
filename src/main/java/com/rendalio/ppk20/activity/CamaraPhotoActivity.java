/*
 * Lists camera files in a grid for fetching or deleting. Each onStart runs LoadFileListTask, which
 * fetches from getListUrl and refills mFileList for FileAdapter. A tap outside selection mode runs
 * DownloadTask, calling download in the background and open on the main thread. A long press
 * enters selection mode, where taps toggle nodes in sSelectedFiles and delete runs DeleteTask,
 * which ends by reloading the list. getTitleId, getFileType, getListUrl, download and open are the
 * hooks a subclass overrides to handle another kind of file.
 */
package com.rendalio.ppk20.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendalio.ppk20.BaseFragmentActivity;
import com.rendalio.ppk20.MainActivity;
import com.rendalio.ppk20.Model.FileViewTag;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.adapter.FileAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import tw.com.a_i_t.IPCamViewer.CameraCommand;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileBrowserModel;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

/**
 * 记录仪照片: the camera's photos in a grid. A tap copies the photo into MyApplication.photoDir and
 * shows it; a long press enters selection mode, where delete removes the selected files on the
 * camera.
 */
public class CamaraPhotoActivity extends BaseFragmentActivity implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * FileAdapter was built on this same list, so it is cleared and refilled in place and never
     * replaced.
     */
    private ArrayList<FileNode> mFileList = new ArrayList<>();
    private FileAdapter adapter;
    private Button bt_all_select;
    /**
     * True in selection mode, where taps toggle checks instead of downloading.
     */
    private boolean IS_SELECT = false;
    private LinearLayout layout_file_edit;
    /**
     * Nodes the user has checked; replaced by a fresh list when selection mode starts or
     * select-all toggles, and cleared on every reload.
     */
    private List<FileNode> sSelectedFiles = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camarafile);
        ((TextView) findViewById(R.id.tv_title)).setText(getTitleId());
        bt_all_select = (Button) findViewById(R.id.bt_all_select);
        layout_file_edit = (LinearLayout) findViewById(R.id.layout_file_edit);
        GridView gv = (GridView) findViewById(R.id.gv);
        adapter = new FileAdapter(this, mFileList, getFileType());
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
        gv.setOnItemLongClickListener(this);
        bt_all_select.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so returning from the photo or player screen
        // reloads the list from the camera.
        new LoadFileListTask().execute();
    }

    protected int getTitleId() {
        return R.string.camara_photo;
    }

    /**
     * FileAdapter's type: 0 shows the file itself, any other its thumbnail.
     */
    protected int getFileType() {
        return 0;
    }

    protected URL getListUrl() {
        return CameraCommand.commandListPhotoUrl();
    }

    /**
     * Runs in the background: copies the camera file onto the phone, null when that fails.
     */
    protected File download(FileNode node) {
        // Only the last path segment names the local file, so "/SD/Photo/a.jpg" becomes
        // photoDir/a.jpg, and an existing file of that name is overwritten.
        File file = new File(MyApplication.photoDir, new File(node.mName).getName());
        return copy("http://" + CameraCommand.getCameraIp() + node.mName, file) ? file : null;
    }

    /**
     * Runs on the main thread once the file is on the phone.
     */
    protected void open(File file) {
        String name = file.getName();
        // The media store title is the name up to its last dot, so a.jpg gives a.
        MainActivity.addImageAsApplication(getContentResolver(), name.substring(0, name.lastIndexOf('.')),
                System.currentTimeMillis(), file.getParent(), name);
        Intent intent = new Intent(this, ShowPhotoActivity.class);
        intent.putExtra("path", file.getPath());
        startActivity(intent);
    }

    /**
     * True only for a 200 response whose body was fully written; a non-200 reply leaves the file
     * untouched, while any exception deletes the partly written target and returns false.
     */
    protected static boolean copy(String url, File to) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            to.delete();
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Views without a tag are ignored.
        FileViewTag tag = (FileViewTag) view.getTag();
        if (tag == null) {
            return;
        }
        FileNode node = tag.mFileNode;
        if (IS_SELECT) {
            CheckedTextView checkBox = (CheckedTextView) view.findViewById(R.id.is_select_ck);
            // The check box state is mirrored into the node, then the node is added to or removed
            // from sSelectedFiles.
            checkBox.setChecked(!checkBox.isChecked());
            node.mSelected = checkBox.isChecked();
            if (node.mSelected)
                sSelectedFiles.add(node);
            else sSelectedFiles.remove(node);
            // The button offers to clear when every file is selected, otherwise to select all.
            bt_all_select.setText(getString(sSelectedFiles.size() == mFileList.size() ? R.string.allnot : R.string.all));
        } else {
            new DownloadTask().execute(node);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (!IS_SELECT) {
            // Only the first long press switches modes; later ones change nothing. Returning true
            // keeps a click from also firing.
            IS_SELECT = true;
            adapter.setStaue(IS_SELECT);
            layout_file_edit.setVisibility(View.VISIBLE);
            bt_all_select.setVisibility(View.VISIBLE);
            // Selection mode always starts with nothing checked.
            sSelectedFiles = new LinkedList<>();
            adapter.setallselectnotify(false);
            bt_all_select.setText(getString(R.string.all));
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == bt_all_select) {
            // A selection as large as mFileList counts as everything, so the button toggles
            // between every node and none.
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
        // Back leaves selection mode first.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && IS_SELECT) {
            // Repeats of a held Back key go to the default handling; sSelectedFiles is left as is
            // until the next long press replaces it.
            IS_SELECT = false;
            adapter.setStaue(false);
            layout_file_edit.setVisibility(View.GONE);
            bt_all_select.setVisibility(View.INVISIBLE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 删除记录仪上选中的文件, then reloads the list from the camera.
     */
    public void delete(View view) {
        // A copy is passed so the background loop works on a snapshot that later taps or a reload
        // cannot change.
        new DeleteTask().execute(new ArrayList<>(sSelectedFiles));
    }

    private class LoadFileListTask extends AsyncTask<Integer, Integer, ArrayList<FileNode>> {
        @Override
        protected void onPreExecute() {
            showProgressBar(true);
        }

        @Override
        protected ArrayList<FileNode> doInBackground(Integer... params) {
            URL url = getListUrl();
            try {
                // A null URL and a failed fetch both give null, which onPostExecute reports as no
                // answer.
                return url == null ? null : FileBrowserModel.fetchFileList(url);
            } catch (FileBrowserModel.ModelException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<FileNode> fileNodes) {
            showProgressBar(false);
            // List and selection are cleared before the result is checked, so a failed load leaves
            // an empty grid.
            mFileList.clear();
            sSelectedFiles.clear();
            adapter.setallselect(false);
            if (fileNodes == null) {
                showToast(R.string.camara_no_answer);
            } else {
                mFileList.addAll(fileNodes);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private class DownloadTask extends AsyncTask<FileNode, Integer, File> {
        @Override
        protected void onPreExecute() {
            showProgressBar(true, getString(R.string.waiting));
        }

        @Override
        protected File doInBackground(FileNode... nodes) {
            // Only the first node is downloaded; onItemClick always passes exactly one.
            return download(nodes[0]);
        }

        @Override
        protected void onPostExecute(File file) {
            showProgressBar(false);
            if (file == null) {
                showToast(R.string.camara_no_answer);
            } else {
                open(file);
            }
        }
    }

    private class DeleteTask extends AsyncTask<List<FileNode>, Integer, Integer> {
        @Override
        protected Integer doInBackground(List<FileNode>... lists) {
            // Deletions are sent one by one and their replies are not checked; the reload that
            // follows shows what the camera really removed.
            for (FileNode node : lists[0]) {
                URL url = CameraCommand.commandDeleteFileUrl(node.mName);
                if (url != null) {
                    CameraCommand.sendRequest(url);
                }
            }
            return lists[0].size();
        }

        @Override
        protected void onPostExecute(Integer count) {
            new LoadFileListTask().execute();
        }
    }
}
