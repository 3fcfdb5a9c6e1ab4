/*
 * Checks the camera's photo and video screens reached from the album hub against the camera's SD
 * files, with stubs/camera-sd holding the sample photos. Tapping a cell must copy the file into
 * the app's own directory and open a viewer or player. Long-pressing enters a select mode whose
 * delete removes the chosen files on the camera. A photo gone from the camera must give an error
 * toast. Helpers open a file screen through an album button, read each cell's FileViewTag and
 * compare file bytes.
 */
package com.rendalio.ppk20;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.VideoView;

import com.rendalio.ppk20.Model.FileViewTag;
import com.rendalio.ppk20.activity.CamaraVideoActivity;
import com.rendalio.ppk20.activity.ShowPhotoActivity;
import com.rendalio.ppk20.activity.VideoPlayerActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class CameraFilesTest extends CameraTestBase {

    /**
     * Taps the given album button (photos or videos), follows the screen it starts and waits until
     * that screen's grid has count cells; every caller here expects 3.
     */
    private static Activity openCameraFiles(int button, int count) throws Exception {
        Activity album = openAlbum();
        click(album, button);
        Activity files = followWhenStarted(album);
        waitForItems("the camera's files", (GridView) files.findViewById(R.id.gv), count);
        return files;
    }

    private static FileViewTag tag(View cell) {
        return (FileViewTag) cell.getTag();
    }

    /**
     * Reads the URL the cell's image view was given from its private mUrl field by reflection.
     */
    private static String imageUrl(View cell) {
        return ReflectionHelpers.getField(tag(cell).img, "mUrl");
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    private static void deleteSelected(Activity files) {
        // The first child of the edit bar is the delete control; performClick returns true only if
        // it has a click listener, so the assertion also fails when none is set.
        assertTrue(((ViewGroup) files.findViewById(R.id.layout_file_edit)).getChildAt(0).performClick());
    }

    @Test
    public void aTappedCameraPhotoIsCopiedAddedToTheMediaStoreAndShown() throws Exception {
        Activity photos = openCameraFiles(R.id.bt_camaraphoto, 3);
        GridView grid = (GridView) photos.findViewById(R.id.gv);
        View first = cell(grid, 0);
        assertEquals("/SD/Photo/PHOTO001.JPG", tag(first).mFileNode.mName);
        // Photo cells load the full file over HTTP from the host in the camera.ip system property.
        assertEquals("http://" + System.getProperty("camera.ip") + "/SD/Photo/PHOTO001.JPG", imageUrl(first));

        File copy = new File(MyApplication.photoDir, "PHOTO001.JPG");
        // Removing any earlier copy makes the tap copy afresh, so the byte comparison checks this
        // run's copy.
        copy.delete();
        RoboCursor none = new RoboCursor(); // the media store has no such image yet
        shadowOf(photos.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, none);
        grid.performItemClick(first, 0, 0);
        Activity shown = followWhenStarted(photos);
        assertTrue(shown instanceof ShowPhotoActivity);
        // The cursor handed out for the media store lookup must be closed after use.
        assertTrue(none.isClosed());
        assertEquals(copy.getPath(), shown.getIntent().getStringExtra("path"));
        assertArrayEquals(bytes(new File("stubs/camera-sd/Photo/PHOTO001.JPG")), bytes(copy));
        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(photos.getContentResolver()).getInsertStatements();
        // The latest insert recorded by the shadow resolver must register the copy's path as an
        // external image.
        ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(copy.getPath(), insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
    }

    @Test
    public void selectedCameraPhotosAreDeletedOnTheCamera() throws Exception {
        // freshCamera gives a camera folder this test may change, since files are deleted on it.
        File sd = freshCamera();
        Activity photos = openCameraFiles(R.id.bt_camaraphoto, 3);
        GridView grid = (GridView) photos.findViewById(R.id.gv);
        longPress(grid, 0);
        assertEquals(View.VISIBLE, photos.findViewById(R.id.layout_file_edit).getVisibility());
        // Select-all switches the label to allnot, and deselecting cell 0 switches it back to all,
        // leaving PHOTO002 and PHOTO003 selected.
        click(photos, R.id.bt_all_select);
        assertEquals(photos.getString(R.string.allnot), text(photos, R.id.bt_all_select));
        grid.performItemClick(cell(grid, 0), 0, 0); // the first back out
        assertEquals(photos.getString(R.string.all), text(photos, R.id.bt_all_select));
        deleteSelected(photos);
        waitForItems("the photos left", grid, 1);
        assertFalse(ticked(grid, 0)); // the reload leaves nothing selected
        assertTrue(new File(sd, "Photo/PHOTO001.JPG").exists());
        assertFalse(new File(sd, "Photo/PHOTO002.JPG").exists() || new File(sd, "Photo/PHOTO003.JPG").exists());
    }

    @Test
    public void aPhotoGoneFromTheCameraIsReportedAndNothingOpens() throws Exception {
        File sd = freshCamera();
        Activity photos = openCameraFiles(R.id.bt_camaraphoto, 3);
        GridView grid = (GridView) photos.findViewById(R.id.gv);
        // The file is removed after the grid was listed, so the cell is still shown but its
        // download must fail.
        assertTrue(new File(sd, "Photo/PHOTO003.JPG").delete());
        File copy = new File(MyApplication.photoDir, "PHOTO003.JPG");
        copy.delete();
        grid.performItemClick(cell(grid, 2), 2, 0);
        final String noAnswer = photos.getString(R.string.camara_no_answer);
        waitFor("the error", new MainLooper.Condition() {
            @Override
            public boolean met() {
                return noAnswer.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // No screen may start, and no partial local copy may remain.
        assertNull(nextStarted(photos));
        assertFalse(copy.exists());
    }

    @Test
    public void recordingIsStoppedThenATappedVideoIsCopiedWithItsThumbnailAndPlayed() throws Exception {
        File sd = freshCamera();
        // Starting a recording first makes the videos button ask through the recording dialog;
        // confirming must leave the camera at record=Standby.
        cameraCommand("record");
        Activity album = openAlbum();
        click(album, R.id.bt_camaravideo);
        AlertDialog confirm = dialogAfter(null);
        assertEquals(album.getString(R.string.recording), shadowOf(confirm).getMessage().toString());
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        Activity videos = followWhenStarted(album);
        assertTrue(videos instanceof CamaraVideoActivity);
        assertTrue(cameraCommand("recordstatus").contains("record=Standby"));

        GridView grid = (GridView) videos.findViewById(R.id.gv);
        waitForItems("the camera's videos", grid, 3);
        View avi = cell(grid, 2);
        assertEquals("/SD/Movie/MOVIE003.AVI", tag(avi).mFileNode.mName);
        // Video cells show a thumbnail from the camera's /thumb path rather than the video itself.
        assertEquals("http://" + System.getProperty("camera.ip") + "/thumb/SD/Movie/MOVIE003.AVI", imageUrl(avi));
        File video = new File(MyApplication.videoDir, "MOVIE003.AVI");
        // The local thumbnail takes the video's name plus .jpg, as on the camera.
        File thumb = new File(MyApplication.thumbDir, "MOVIE003.AVI.jpg");
        video.delete();
        thumb.delete();
        grid.performItemClick(avi, 2, 0);
        Activity player = followWhenStarted(videos);
        assertTrue(player instanceof VideoPlayerActivity);
        assertEquals("file://" + video.getPath(),
                shadowOf((VideoView) player.findViewById(R.id.vv_player)).getVideoURIString());
        assertArrayEquals(bytes(new File(sd, "Movie/MOVIE003.AVI")), bytes(video));
        assertArrayEquals(bytes(new File(sd, "Movie/MOVIE003.AVI.jpg")), bytes(thumb));

        // Cell 0 is MOVIE001.MOV; deleting it must also remove its .jpg thumbnail on the camera
        // and leave 2 cells.
        longPress(grid, 0);
        grid.performItemClick(cell(grid, 0), 0, 0);
        deleteSelected(videos);
        waitForItems("the videos left", grid, 2);
        assertFalse(new File(sd, "Movie/MOVIE001.MOV").exists() || new File(sd, "Movie/MOVIE001.MOV.jpg").exists());
    }
}
