package com.rendalio.ppk20;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckedTextView;

import com.rendalio.ppk20.activity.AlbumActivity;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** What the album, camera and local file tests share: screens opened by tasks, dialogs, own files. */
public abstract class CameraTestBase extends AppTestBase {

    /** The album hub, opened from the main screen's album button. */
    protected static Activity openAlbum() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.bt_album);
        Activity album = follow(main);
        assertTrue(album instanceof AlbumActivity);
        return album;
    }

    /** Opens the screen that the given one starts once its task has answered. */
    protected static Activity followWhenStarted(final Activity from) throws Exception {
        waitFor("a screen started by " + from.getClass().getSimpleName(), new MainLooper.Condition() {
            @Override
            public boolean met() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return follow(from);
    }

    /** Waits for an alert dialog other than the one given to show; returns it. */
    protected static AlertDialog dialogAfter(final AlertDialog before) {
        waitFor("a dialog", new MainLooper.Condition() {
            @Override
            public boolean met() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d != before && d.isShowing();
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the dialog; its listener runs on the main looper. */
    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        MainLooper.run(100);
    }

    protected static void waitForItems(String what, final AbsListView grid, final int count) {
        waitFor(what, new MainLooper.Condition() {
            @Override
            public boolean met() {
                return itemCount(grid) == count;
            }
        });
    }

    /** The grid's cell at position as it is laid out, for performItemClick. */
    protected static View cell(AbsListView grid, int position) {
        MainLooper.run(100);
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** Whether the grid's cell at position shows its tick. */
    protected static boolean ticked(AbsListView grid, int position) {
        return ((CheckedTextView) cell(grid, position).findViewById(R.id.is_select_ck)).isChecked();
    }

    protected static void longPress(AbsListView grid, int position) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, position), position, 0);
    }

    /** A copy of the sample under a name of this test's own in dir. */
    protected static File ownCopy(String sample, File dir, String suffix) throws Exception {
        File file = new File(dir, "t" + System.nanoTime() + suffix);
        Files.copy(new File(sample).toPath(), file.toPath());
        return file;
    }
}
