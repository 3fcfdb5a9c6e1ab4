/*
 * Shows the signed-in user's profile from MyApplication.userinfo and lets the user change the
 * avatar, open the nickname or mobile screens, or log out. onCreate registers with PersonManager
 * and requests fresh user info; the reply is saved and shown again, and onStart also redisplays
 * the cache so changes made on other screens appear on return. Changing the avatar goes from the
 * popup to the camera or gallery, then to the system crop intent, then to setPicToView, which
 * writes head.jpg and uploads it; the upload callback stores and loads the new logo URL.
 */
package com.rendalio.ppk20.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rendalio.ppk20.BaseFragmentActivity;
import com.rendalio.ppk20.Model.StringRespone;
import com.rendalio.ppk20.Model.UserInfoRespone;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.Util.FileUtil;
import com.rendalio.ppk20.Util.MyUtils;
import com.rendalio.ppk20.control.AbstractManager;
import com.rendalio.ppk20.control.ManagerFactory;
import com.rendalio.ppk20.control.PersonManager;

import in.srain.cube.image.CubeImageView;

import java.io.File;
import java.io.FileOutputStream;

public class UserInfoActivity extends BaseFragmentActivity implements AbstractManager.OnDataListener {

	private PersonManager manager;
	private CubeImageView img_userinfo;
	private TextView tv_userinfo_nickname, tv_userinfo_mobile;
	private String userid;
	// 返回图片
	public static final int REQUEST_CODE_CAMERA = 18;
	public static final int REQUEST_CODE_LOCAL = 19;
	private static final int CROP_PICTURE = 7;
	/**
	 * Used both as the local file name and as the upload name.
	 */
	private String IMAGE_FILE_NAME = "head.jpg";
	/**
	 * Set when the user picks a source; the camera writes to this file, and the cropped bitmap
	 * later overwrites it before upload.
	 */
	private File headSaveFile;
	private Bitmap mChangeHead;
	private PopupWindows mPopupWindows;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		manager = (PersonManager) ManagerFactory.getInstance().getManager(
				ManagerFactory.TYPE.TYPE_PERSON);
		manager.registeListener(this);
		initView();
		// The request is sent after registerListener, so its reply reaches onSuccessUpdate.
		manager.getUserInfo();
	}

	private void initView() {
		img_userinfo = (CubeImageView) findViewById(R.id.img_userinfo);
		tv_userinfo_nickname = (TextView) findViewById(R.id.tv_userinfo_nickname);
		tv_userinfo_mobile = (TextView) findViewById(R.id.tv_userinfo_mobile);
	}

	@Override
	public void onStart() {
		super.onStart();
		showUserInfo();
	}

	private void showUserInfo() {
		// Each field has a fallback for null or empty values: the name shows fixed text, the
		// mobile shows a bind prompt, and the logo shows the default portrait.
		if (MyApplication.userinfo.userName != null && !MyApplication.userinfo.userName.equals("")) {
			tv_userinfo_nickname.setText(MyApplication.userinfo.userName);
		} else {
			tv_userinfo_nickname.setText("Velmora");
		}
		if (MyApplication.userinfo.mobile != null
				&& !MyApplication.userinfo.mobile.equals("")) {
			tv_userinfo_mobile.setText(MyApplication.userinfo.mobile);
		} else {
			tv_userinfo_mobile.setText("点击绑定");
		}

		if (MyApplication.userinfo.logo != null
				&& !MyApplication.userinfo.logo.equals("")) {
			img_userinfo.loadImage(
					MyApplication.getImageLoaderInstance(UserInfoActivity.this),
					MyApplication.userinfo.logo);
		} else {
			img_userinfo.setImageResource(R.mipmap.portrait);
		}
	}

	@Override
	public void onSuccessUpdate(int type, Object obj) {
		// 获取UserInfo
		if (type == PersonManager.PERSON_TYPE_GET_USERINFO) {
			if (obj != null && obj instanceof UserInfoRespone) {
				// The cache is saved first, so showUserInfo reads the new values.
				MyApplication.saveUserInfo(((UserInfoRespone) obj).result, this);
				showUserInfo();
			}
			// 更换头像
		} else if (type == PersonManager.PERSON_TYPE_CHANGE_HEAD) {
			if (obj != null && obj instanceof StringRespone) {
				// getHeadUrl turns the upload result into the logo URL, which is stored in
				// userinfo so later calls to showUserInfo show the new image.
				String logoUrl = MyApplication.getHeadUrl(((StringRespone) obj).result);
				MyApplication.userinfo.logo = logoUrl;
				img_userinfo.loadImage(
						MyApplication.getImageLoaderInstance(UserInfoActivity.this),
						logoUrl);
				Toast.makeText(UserInfoActivity.this, getString(R.string.success),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFailed(int type, String reason) {
		// 更换头像
		if (type == PersonManager.PERSON_TYPE_CHANGE_HEAD) {
			Toast.makeText(UserInfoActivity.this, reason, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public int getSelectTag() {
		return 0;
	}

	// 修改头像
	public void showlayout(View view) {
		// The popup is built on first use and reused on later taps.
		if (mPopupWindows == null) {
			mPopupWindows = new PopupWindows(UserInfoActivity.this, view);
		}
		mPopupWindows
				.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	// 修改昵称
	public void changenickname(View view) {
		Intent intent = new Intent(UserInfoActivity.this,
				ChangeNickNameActivity.class);
		startActivity(intent);
	}

	// 绑定手机
	public void bindmobile(View view) {
		Intent intent = new Intent(UserInfoActivity.this,BindMobileActivity.class);
		startActivity(intent);
	}

	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.select_image_item_pop, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			// Tapping the rl_popup view dismisses the popup.
			view.findViewById(R.id.rl_popup).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			//这行代码是将背景边框去除.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			update();

			Button bt_camera=(Button)view.findViewById(R.id.item_popupwindows_camera);
			Button bt_photo=(Button)view.findViewById(R.id.item_popupwindows_photo);
			Button bt_cancel=(Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt_camera.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The target file must exist before the camera or gallery result comes back,
					// because the camera and setPicToView write to it.
					headSaveFile = FileUtil.getOrCreateFile(IMAGE_FILE_NAME);
					selectPicFromCamera();
					dismiss();

				}
			});
			bt_photo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					headSaveFile = FileUtil.getOrCreateFile(IMAGE_FILE_NAME);
					selectPicFromLocal();
					dismiss();
				}
			});
			bt_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	public void selectPicFromCamera() {
		// Without external storage the user sees a toast and no capture starts.
		if (!MyUtils.isExitsSdcard()) {
			showToast("SD卡不存在，不能拍照");
			return;
		}
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT, Uri.fromFile(headSaveFile)),
				REQUEST_CODE_CAMERA);
	}

	public void selectPicFromLocal() {
		Intent intent;
		// Below KITKAT the picker is GET_CONTENT filtered to images; from KITKAT on it is
		// ACTION_PICK on external images.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera results go on only with RESULT_OK and an existing file; gallery and crop results
		// only check for null data.
		if (requestCode == REQUEST_CODE_CAMERA) {
			if (resultCode == RESULT_OK && headSaveFile != null && headSaveFile.exists()) {
				startPhotoZoom(Uri.fromFile(headSaveFile));
			}
		}
		if (requestCode == REQUEST_CODE_LOCAL) {
			if (data == null) {
				return;
			}
			Uri selectedImage = data.getData();
			startPhotoZoom(selectedImage);
		}
		if (requestCode == CROP_PICTURE) {
			if (data == null) {
				return;
			}
			setPicToView(data);
		}
	}

	public void startPhotoZoom(Uri uri) {
		// return-data true makes the crop activity return the bitmap in the "data" extra that
		// setPicToView reads, cropped square (1:1) at 100x100.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivityForResult(intent, CROP_PICTURE);
	}

	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			mChangeHead = extras.getParcelable("data");
			try {
				if (mChangeHead != null && headSaveFile != null && headSaveFile.exists()) {
					// The cropped bitmap overwrites head.jpg as quality-100 JPEG before upload; if
					// writing throws, the exception is printed and no upload is sent.
					FileOutputStream fos = new FileOutputStream(headSaveFile);
					mChangeHead.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
					manager.uploadHead(headSaveFile, IMAGE_FILE_NAME);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void logout(View view) {
		// Logging out clears the stored user info and closes the screen, with no server request.
		MyApplication.clearUserInfo(UserInfoActivity.this);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		manager.unRegisteListener(this);
	}
}
