/*
 * Groups a file node with the image view, bitmap and checkable view shown for it, plus an
 * AsyncTask that takes this same tag type and yields a Bitmap.
 */
package com.rendalio.ppk20.Model;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.CheckedTextView;

import in.srain.cube.image.CubeImageView;

import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

public class FileViewTag {
	public FileNode mFileNode;
	public CubeImageView img;
	public Bitmap bmp;
	public CheckedTextView cb;
	public AsyncTask<FileViewTag, Integer, Bitmap> mThumbnailTask;

}
