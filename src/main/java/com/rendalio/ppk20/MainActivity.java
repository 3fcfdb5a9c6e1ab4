/*
 * Hosts a two-page pager whose tabs switch either by swiping or by tapping two title views, and
 * opens an album screen and a personal screen from two buttons. onCreate inflates the layout,
 * calls the update agent, then runs initView to look up the views before init wires the listeners
 * and the adapter, so init depends on initView having run first. Each page change resets both tabs
 * through resetView and then highlights the selected one. Two static helpers, an
 * int-to-dotted-address formatter and a media-store lookup-or-insert for JPEG files, use no
 * activity state.
 */
package com.rendalio.ppk20;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.rendalio.ppk20.activity.AlbumActivity;
import com.rendalio.ppk20.activity.PersonActivity;
import com.rendalio.ppk20.adapter.FragmentAdapter;
import com.rendalio.ppk20.fragment.SpeedFragment;
import com.rendalio.ppk20.fragment.SquareFragment;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseFragmentActivity implements
		OnClickListener {

	private ViewPager vp_content;
	private SquareFragment squareFragment;
	private SpeedFragment speedFragment;
	/**
	 * The order of this list is the pager's position order: index 0 is the square fragment and
	 * index 1 the speed fragment, which the tab handling in onPageSelected and onClick relies on.
	 */
	private List<Fragment> fragmetnList = new ArrayList<Fragment>();
	private FragmentAdapter fragmentAdapter = null;

	private TextView tv_title1, tv_title2;
	private View iv_line1, iv_line2;
	/**
	 * Last selected page position, updated on every page change; it starts at 0 to match the page
	 * set in init.
	 */
	private int currentIndex = 0;
	private Button bt_album;
	private Button bt_person;
	/**
	 * Publicly writable static delay in milliseconds, 5000 by default.
	 */
	public static int sConnectionDelay = 5000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		UmengUpdateAgent.update(this);
		// initView must run before init, which dereferences every view that initView assigns.
		initView();
		init();

	}

	private void initView() {
		vp_content = (ViewPager) findViewById(R.id.vp_content_discover);
		tv_title1 = (TextView) findViewById(R.id.tv_title1);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		iv_line1 = findViewById(R.id.iv_line1);
		iv_line2 = findViewById(R.id.iv_line2);
		bt_album = (Button) findViewById(R.id.bt_album);
		bt_person = (Button) findViewById(R.id.bt_person);

	}

	public void init() {

		speedFragment = new SpeedFragment();
		squareFragment = new SquareFragment();

		tv_title1.setOnClickListener(this);
		tv_title2.setOnClickListener(this);
		bt_album.setOnClickListener(this);
		bt_person.setOnClickListener(this);

		fragmetnList.add(squareFragment);
		fragmetnList.add(speedFragment);
		fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),
				fragmetnList);

		vp_content.setAdapter(fragmentAdapter);
		vp_content.setCurrentItem(0);
		// The highlight color is read once and captured by the listener below, so every page
		// selection uses this same value.
		final int color = getResources().getColor(
				R.color.discover_top_tab_color);
		vp_content.setOffscreenPageLimit(3);

		vp_content.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Both tabs are greyed first and then only the tab for this position is
				// highlighted, so positions other than 0 and 1 leave both tabs grey.
				resetView();
				switch (position) {
				case 0:
					tv_title1.setTextColor(color);
					iv_line1.setBackgroundColor(color);
					break;
				case 1:
					tv_title2.setTextColor(color);
					iv_line2.setBackgroundColor(color);
					break;
				default:
					break;
				}
				currentIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
	}

	/**
	 * Returns both tabs to the unselected look: grey text, and underlines painted in the window
	 * background color so they blend into the background.
	 */
	private void resetView() {
		int color = getResources().getColor(R.color.bg_Gray_light);
		tv_title1.setTextColor(color);
		tv_title2.setTextColor(color);
		iv_line1.setBackgroundResource(R.color.bg_window);
		iv_line2.setBackgroundResource(R.color.bg_window);
	}

	@Override
	public void onClick(View v) {

		// Title taps only move the pager, which then fires onPageSelected to update the
		// highlighting, while the two buttons each start a separate activity.
		switch (v.getId()) {
		case R.id.tv_title1:
			vp_content.setCurrentItem(0);
			break;
		case R.id.tv_title2:
			vp_content.setCurrentItem(1);
			break;
		case R.id.bt_album:// 相册
			startActivity(new Intent(MainActivity.this, AlbumActivity.class));
			break;

		case R.id.bt_person:// 个人中心
			startActivity(new Intent(MainActivity.this, PersonActivity.class));

			break;
		default:
			break;
		}
	}

	public static String intToIp(int i) {

		return (i & 0xFF) + "." + ((i >>= 8) & 0xFF) + "."

		+ ((i >>= 8) & 0xFF) + "." + ((i >>= 8) & 0xFF);

	}

	/**
	 * Returns a content Uri for the image with this title and file name, reusing an existing
	 * external media-store row that matches both, or else inserting a new JPEG row that points at
	 * dirPath/filename. It returns null when a matching row's cursor lacks an _id column or when
	 * the insert returns null.
	 */
	public static Uri addImageAsApplication(ContentResolver cr, String title,
			long dateTaken, String dirPath, String filename) {
		String filePath = dirPath + File.separator + filename;

		String[] project = { "DISTINCT _id", "_data", "_display_name" };

		StringBuilder where = new StringBuilder();
		where.append("title=?");
		where.append(" AND ");
		where.append("_display_name=?");
		String[] selectionArgs = new String[] { title, filename };

		// The selection matches on title and display name together; a null cursor is handled like
		// no match and leads to an insert.
		Cursor icons = cr.query(Images.Media.EXTERNAL_CONTENT_URI, project,
				where.toString(), selectionArgs, null);

		Uri result = null;
		int index = 0;
		if (icons != null && icons.getCount() != 0) {
			index = icons.getColumnIndex(BaseColumns._ID);
			if (index != -1) {
				icons.moveToFirst();
				long id = icons.getLong(index);
				// The row Uri is the collection Uri with the id appended, so id 42 ends in "/42".
				result = Uri.parse(Images.Media.EXTERNAL_CONTENT_URI
						.toString() + "/" + id);
			} else {
				result = null;
			}
		} else {
			// The 7 is only an initial capacity; five values are put.
			ContentValues v = new ContentValues(7);
			v.put(MediaStore.Images.Media.TITLE, title);
			v.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
			v.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			v.put(MediaStore.Images.Media.DATA, filePath);

			result = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
		// The cursor is closed on both branches, after any id has been read from it.
		if (icons != null)
			icons.close();

		return result;
	}

}
