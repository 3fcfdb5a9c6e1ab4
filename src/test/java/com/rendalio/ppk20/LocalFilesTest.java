/*
 * LocalFilesTest covers the phone's own photo and video lists, opened from the album hub
 * (openAlbum), along with the photo viewers and the video player. Each test copies sample files
 * from stubs/camera-sd into MyApplication.photoDir or videoDir with ownCopy and finds their cells
 * through position. position reads the grid adapter's private "list" field and matches each
 * FileNode's mName against the file's path, so the tests do not depend on list order. Deleting
 * happens in edit mode: a long press enters it, "select all" marks every file, and a tap then
 * unmarks a single file.
 */
package com.rendalio.ppk20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.VideoView;

import com.rendalio.ppk20.Model.FileViewTag;
import com.rendalio.ppk20.activity.LocalPhotoViewActivity;
import com.rendalio.ppk20.activity.ShowPhotoActivity;
import com.rendalio.ppk20.activity.VideoPlayerActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

public class LocalFilesTest extends CameraTestBase {

    /**
     * The sample photo that every photo test copies.
     */
    private static final String PHOTO = "stubs/camera-sd/Photo/PHOTO002.JPG";

    private static AbsListView grid(Activity activity) {
        return (AbsListView) activity.findViewById(R.id.gv);
    }

    /** The local photo or video grid from the album hub, once it lists the files. */
    private static Activity openLocal(int button, final File... files) throws Exception {
        Activity album = openAlbum();
        click(album, button);
        Activity local = follow(album);
        final AbsListView grid = grid(local);
        // The wait ends only when every given file is listed. If any one is missing, the condition
        // stays false.
        waitFor("the files listed", new MainLooper.Condition() {
            @Override
            public boolean met() {
                for (File f : files) {
                    if (position(grid, f) < 0) {
                        return false;
                    }
                }
                return true;
            }
        });
        return local;
    }

    /** Where the grid lists the file, -1 when it does not. */
    private static int position(AbsListView grid, File file) {
        // Reads the adapter's "list" field by reflection, so renaming that field breaks every
        // lookup here. mName is compared with the full path as File.getPath gives it.
        List<FileNode> nodes = ReflectionHelpers.getField(adapterOf(grid), "list");
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).mName.equals(file.getPath())) {
                return i;
            }
        }
        return -1;
    }

    private static void tap(AbsListView grid, File file) {
        int position = position(grid, file);
        // The cell view at that position is passed in, as a real tap would pass it, rather than
        // null.
        grid.performItemClick(cell(grid, position), position, 0);
    }

    private static void share(Activity viewer, int platform) {
        click(viewer, R.id.bt_share);
        // The share button opens a dialog. platform is the view id of the entry to click inside
        // that dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(platform).performClick());
    }

    @Test
    public void localPhotosAreSelectedAndDeleted() throws Exception {
        // One copy ends in ".jpg" and one in ".JPG"; both must be listed.
        File mine = ownCopy(PHOTO, MyApplication.photoDir, ".jpg");
        final File kept = ownCopy(PHOTO, MyApplication.photoDir, ".JPG");
        Activity photos = openLocal(R.id.bt_localphoto, mine, kept);
        final AbsListView grid = grid(photos);

        longPress(grid, position(grid, mine));
        // A long press shows the edit bar layout_file_edit.
        assertEquals(View.VISIBLE, photos.findViewById(R.id.layout_file_edit).getVisibility());
        // "Select all" toggles: its label reads allnot after the first click and all again after
        // the second.
        click(photos, R.id.bt_all_select);
        assertEquals(photos.getString(R.string.allnot), text(photos, R.id.bt_all_select));
        click(photos, R.id.bt_all_select);
        assertEquals(photos.getString(R.string.all), text(photos, R.id.bt_all_select));
        // In edit mode, back only closes the edit bar: onKeyDown reports the key as handled, and
        // the activity does not finish.
        assertTrue(photos.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, photos.findViewById(R.id.layout_file_edit).getVisibility());
        assertFalse(photos.isFinishing());

        longPress(grid, position(grid, kept));
        // After select all, tapping kept unmarks it, which leaves only mine to delete.
        click(photos, R.id.bt_all_select);
        tap(grid, kept);
        click(photos, R.id.bt_delete);
        click(photos, R.id.bt_delete); // tapped twice: two scans queued
        waitFor("the grid without the photo", new MainLooper.Condition() {
            @Override
            public boolean met() {
                // The wait is for the reloaded grid to list kept again.
                return position(grid, kept) >= 0;
            }
        });
        MainLooper.run(500); // the second scan's answer too
        // The file count in the folder must equal the grid's item count, which rules out entries
        // duplicated by the two scans.
        assertEquals(MyApplication.photoDir.list().length, itemCount(grid)); // each file listed once
        assertFalse(mine.exists());
        assertEquals(-1, position(grid, mine));
        assertTrue(kept.exists());
        assertFalse(ticked(grid, position(grid, kept))); // the reload leaves nothing selected
    }

    @Test
    public void thePhotoViewersShareAndDelete() throws Exception {
        for (File f : MyApplication.photoDir.listFiles()) {
            f.delete(); // the grid lists this test's three photos alone
        }
        File[] mine = {ownCopy(PHOTO, MyApplication.photoDir, ".jpg"), ownCopy(PHOTO, MyApplication.photoDir, ".jpg"),
                ownCopy(PHOTO, MyApplication.photoDir, ".jpg")};
        Activity photos = openLocal(R.id.bt_localphoto, mine);
        List<FileNode> nodes = ReflectionHelpers.getField(adapterOf(grid(photos)), "list");
        // The three paths are taken in grid order, since the list may order the files differently
        // from the mine array.
        File first = new File(nodes.get(0).mName), second = new File(nodes.get(1).mName), third = new File(nodes.get(2).mName);
        tap(grid(photos), third);
        Activity viewer = follow(photos);
        assertTrue(viewer instanceof LocalPhotoViewActivity);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
        // Tapping the third cell opens the viewer on page index 2.
        assertEquals(2, pager.getCurrentItem());
        // The first delete removes third, the current page. The pager then shows second, and the
        // next delete removes that one. That leaves first as the only page.
        click(viewer, R.id.bt_delete);
        click(viewer, R.id.bt_delete);
        assertFalse(third.exists() || second.exists());
        assertEquals(1, pager.getAdapter().getCount());
        share(viewer, R.id.dialog_share_wx_ll);
        // The share sends the remaining photo, first, to SHARE_MEDIA.WEIXIN, as recorded in
        // UMSocialService.lastShare.
        assertEquals(SHARE_MEDIA.WEIXIN, UMSocialService.lastShare.platform);
        assertEquals(first.getPath(), UMSocialService.lastShare.image);

        // ShowPhotoActivity, as the camera photo screen opens it on a copied photo
        File copy = ownCopy(PHOTO, MyApplication.photoDir, ".jpg");
        // ShowPhotoActivity is started directly, with the photo's path in the "path" extra.
        Activity shown = launch(ShowPhotoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ShowPhotoActivity.class).putExtra("path", copy.getPath()));
        share(shown, R.id.dialog_share_qq_ll);
        assertEquals(SHARE_MEDIA.QQ, UMSocialService.lastShare.platform);
        assertEquals(copy.getPath(), UMSocialService.lastShare.image);
        click(shown, R.id.bt_delete);
        assertFalse(copy.exists());
        // Deleting the only shown photo finishes the screen.
        assertTrue(shown.isFinishing());
    }

    @Test
    public void localVideosShowThumbnailsPlayOrGoOutAndAreDeleted() throws Exception {
        final File avi = ownCopy("stubs/camera-sd/Movie/MOVIE003.AVI", MyApplication.videoDir, ".avi");
        // The thumbnail is stored in thumbDir under the video's file name plus ".jpg". Only the
        // avi gets one.
        Files.copy(new File("stubs/camera-sd/Movie/MOVIE003.AVI.jpg").toPath(),
                new File(MyApplication.thumbDir, avi.getName() + ".jpg").toPath());
        final File mov = ownCopy("stubs/camera-sd/Movie/MOVIE001.MOV", MyApplication.videoDir, ".mov");
        Activity videos = openLocal(R.id.bt_localvideo, avi, mov);
        final AbsListView grid = grid(videos);
        final View aviCell = cell(grid, position(grid, avi));
        waitFor("the thumbnail", new MainLooper.Condition() {
            @Override
            public boolean met() {
                // The cell's FileViewTag holds the image view. Once the thumbnail has loaded, it
                // is set as that view's background as a BitmapDrawable.
                return ((FileViewTag) aviCell.getTag()).img.getBackground() instanceof BitmapDrawable;
            }
        });

        tap(grid, avi);
        Activity player = follow(videos);
        assertTrue(player instanceof VideoPlayerActivity);
        assertEquals("file://" + avi.getPath(),
                shadowOf((VideoView) player.findViewById(R.id.vv_player)).getVideoURIString());
        tap(grid, mov);
        // The mov is handed to another app instead: an ACTION_VIEW intent with the file Uri and
        // the type "video/3gp".
        Intent view = nextStarted(videos);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(mov), view.getData());
        assertEquals("video/3gp", view.getType());

        // Any cell's long press enters edit mode. Select all followed by a tap on the avi leaves
        // only the mov marked for deletion.
        longPress(grid, 0);
        click(videos, R.id.bt_all_select);
        tap(grid, avi);
        click(videos, R.id.bt_delete);
        click(videos, R.id.bt_delete);
        waitFor("the grid without the video", new MainLooper.Condition() {
            @Override
            public boolean met() {
                // Done once the reload lists the avi and no longer lists the mov.
                return position(grid, avi) >= 0 && position(grid, mov) < 0;
            }
        });
        MainLooper.run(500);
        assertEquals(MyApplication.videoDir.list().length, itemCount(grid));
        assertFalse(mov.exists());
        assertTrue(avi.exists());
        assertFalse(ticked(grid, position(grid, avi)));
    }
}
