/*
 * Holds process-wide state: onCreate stores itself as the static instance, caches screen metrics,
 * builds a JSON mapper that ignores unknown fields, creates photo, video and thumbnail folders
 * under external storage, applies a saved locale override and finally restores the signed-in user
 * from shared preferences. Most state lives in static fields, so the static getters return null
 * until onCreate has run. saveUserInfo, getUserInfo and clearUserInfo move the user between the
 * static userinfo field and preference keys, and getHeadUrl builds avatar paths from that user.
 * Shared preferences and the image loader are each created once on first use and then reused.
 */
package com.rendalio.ppk20;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.rendalio.ppk20.Model.UserInfoRespone;

import in.srain.cube.diskcache.lru.SimpleDiskLruCache;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.impl.DefaultImageLoadHandler;
import in.srain.cube.util.CubeDebug;

import java.io.File;
import java.util.Locale;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class MyApplication extends Application {
	
	/**
	 * Constructed along with the application on the main thread, so work posted here runs on the
	 * main looper.
	 */
	public Handler mHandler = new Handler();

	public static int sWidthPix;
	public static int sHeightPix;
	/**
	 * Display density factor, e.g. 2.0 on a screen at twice the baseline density; set once in
	 * onCreate.
	 */
	public static float sScale;
	private Activity mActivity;
	private static MyApplication instance;
	private static SharedPreferences pref;
	public static final String SLEEP_INTENT = "tw.com.a_i_t.IPCamViewer.vlc.SleepIntent";
	public ObjectMapper mObjectMapper;
	private static ImageLoader imageLoader;
	/**
	 * The signed-in user, or null when no token is stored; getHeadUrl reads it.
	 */
	public static UserInfoRespone.UserInfo userinfo;
	public static String session_id;
	public static File photoDir;
	public static File videoDir;
	public static File thumbDir;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		sScale = getResources().getDisplayMetrics().density;
		sWidthPix = getResources().getDisplayMetrics().widthPixels;
		sHeightPix = getResources().getDisplayMetrics().heightPixels;
		mObjectMapper = new ObjectMapper();
		// Unknown JSON properties are skipped instead of failing deserialization, so extra fields
		// in a response do not stop parsing.
		mObjectMapper.getDeserializationConfig().set(
				DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);

		SimpleDiskLruCache.DEBUG = true;
		CubeDebug.DEBUG_LIFE_CYCLE = false;
		CubeDebug.DEBUG_CACHE = true;
		CubeDebug.DEBUG_IMAGE = true;
		CubeDebug.DEBUG_REQUEST = true;

		String photo_path = Environment.getExternalStorageDirectory()
				.getPath()
				+ File.separator + "rulane/photo";
		String video_path = Environment.getExternalStorageDirectory()
				.getPath()
				+ File.separator + "rulane/video";
		String thumb_path= Environment.getExternalStorageDirectory()
				.getPath()
				+ File.separator + "rulane/thumb";
		photoDir = new File(photo_path);
		if (!photoDir.exists())
			photoDir.mkdirs();
		videoDir = new File(video_path);
		if (!videoDir.exists())
			videoDir.mkdirs();
		thumbDir=new File(thumb_path);
		if (!thumbDir.exists())
			thumbDir.mkdirs();
		// Preferences are fetched here, before the locale and user steps that both read them.
		pref = getSharePreferences(this);

		// A missing or empty value leaves the system locale as it is.
		String set_locale = pref.getString("set_locale", "");
		if (null != set_locale && !set_locale.equals("")) {
			Locale locale = null;
			// "zh-TW" maps to traditional Chinese and any other value starting with "zh" to
			// simplified Chinese for China; anything else is taken as a language code, so "fr"
			// gives new Locale("fr").
			if (set_locale.equals("zh-TW")) {
				locale = Locale.TRADITIONAL_CHINESE;
			} else if (set_locale.startsWith("zh")) {
				locale = Locale.CHINA;
			} else {
				locale = new Locale(set_locale);
			}

			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// Changing both the default locale and the base context's resource configuration makes
			// resources resolve in the chosen locale.
			getBaseContext().getResources()
					.updateConfiguration(config,
							getBaseContext().getResources().getDisplayMetrics());
		}
		
		getUserInfo(this);
	}

	public static String getSession_id() {
		return session_id;
	}

	public static void setSession_id(String session_id) {
		MyApplication.session_id = session_id;
	}

	public static ImageLoader getImageLoaderInstance(Context context) {

		// The loader is built only on the first call, from the application context, with a gray
		// loading color and a single white 1x1 pixel as the error bitmap; later calls return that
		// same loader whatever context they pass.
		if (imageLoader == null) {
			imageLoader = ImageLoaderFactory.create(context
					.getApplicationContext());
			((DefaultImageLoadHandler) imageLoader.getImageLoadHandler())
					.setLoadingImageColor(context.getResources().getColor(
							R.color.gray));
			((DefaultImageLoadHandler) imageLoader.getImageLoadHandler())
					.setErrorBitmap(Bitmap.createBitmap(new int[] {context.getResources().getColor(
							R.color.white)}, 1, 1, Bitmap.Config.ARGB_8888));
		}
		return imageLoader;
	}

	public void setCurrentActivity(Activity activity) {
		// A null argument is ignored, so the last non-null activity stays current.
		if (activity != null)
			mActivity = activity;
	}

	public Activity getCurrentActivity() {
		return mActivity;
	}

	public static Resources getAppResources() {
		// Returns null before onCreate has set instance.
		return instance == null ? null : instance.getResources();
	}

	public static Context getAppContext() {
		return instance;
	}

	/**
	 * Returns null when no user is signed in; for body "abc" and user id 7 the result is BASE_URL
	 * + "/userfiles/7/head/80x80/abc.jpg".
	 */
	public static String getHeadUrl(String body) {
		String path = null;
		if (userinfo != null) {
			path = URLConstants.BASE_URL + "/userfiles/" + userinfo.id
					+ "/head/80x80/" + body + ".jpg";
		}
		return path;
	}

	/**
	 * Caches the default preferences obtained from the first context passed; later contexts do not
	 * change them.
	 */
	public static SharedPreferences getSharePreferences(Context context) {
		if (pref == null) {
			pref = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return pref;
	}
	
	/**
	 * userInfo must not be null. account is set to mobile when mobile is non-empty, otherwise to
	 * email; the user is then cached statically and each field is written under its own key and
	 * committed synchronously.
	 */
	public static void saveUserInfo(UserInfoRespone.UserInfo userInfo, Context context) {
		if(userInfo.mobile != null && userInfo.mobile.length() > 0) {
			userInfo.account = userInfo.mobile;
		} else {
			userInfo.account = userInfo.email;
		}
		userinfo = userInfo;
		getSharePreferences(context).edit().putString("id", userInfo.id)
				.putString("logo", userInfo.logo).putString("mobile", userInfo.mobile).putString("email", userInfo.email).putString("account", userInfo.account).putString("token", userInfo.token)
				.putString("userName", userInfo.userName)
				.commit();
	}
	
	/**
	 * Rebuilds the user from the stored keys; when no token is stored there is no signed-in user,
	 * so userinfo ends up null.
	 */
	public static void getUserInfo(Context context) {
		userinfo = new UserInfoRespone.UserInfo();
		userinfo.id = getSharePreferences(context).getString("id", null);
		userinfo.logo = getSharePreferences(context).getString("logo", null);
		userinfo.mobile = getSharePreferences(context).getString("mobile", null);
		userinfo.email = getSharePreferences(context).getString("email", null);
		userinfo.account = getSharePreferences(context).getString("account", null);
		userinfo.token = getSharePreferences(context).getString("token", null);
		userinfo.userName = getSharePreferences(context).getString("userName", null);
		
		if(userinfo == null || userinfo.token == null) {
			userinfo = null;
		}
	}
	
	/**
	 * Drops the cached user and writes null for id, logo, mobile, token and userName; because
	 * token becomes null, a later getUserInfo leaves userinfo null.
	 */
	public static void clearUserInfo(Context context) {
		userinfo = null;
		getSharePreferences(context).edit().putString("id", null)
		.putString("logo", null).putString("mobile", null).putString("token", null)
		.putString("userName", null)
		.commit();
	}
}
