package com.rendalio.ppk20;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the stand-ins, launches the app from its manifest in
 * Robolectric, lets the first screen load, prints what it shows and writes target/start.png.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIns.start();
        prepareGraphics();
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // The square tab refreshes by itself; wait for its category blocks, then for the images.
        final LinearLayout cates = (LinearLayout) activity.findViewById(R.id.layout_square_cate);
        MainLooper.runUntil(new MainLooper.Condition() {
            @Override
            public boolean met() {
                return cates.getChildCount() > 0;
            }
        }, 30000);
        MainLooper.run(3000);

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + launcher.getName());
        print(root, "  ");
        File picture = new File("target/start.png");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The images fade in from their first draw on: draw once, let the fade run, draw again.
        root.draw(new Canvas(bitmap));
        MainLooper.run(500);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture of the screen: " + picture.getAbsolutePath());
    }

    /**
     * The native graphics runtime must first decode on the main thread, as the image loader
     * decodes (from a file descriptor), or its first decode on another thread aborts the JVM.
     */
    static void prepareGraphics() throws Exception {
        File file = File.createTempFile("prepare", ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        FileInputStream in = new FileInputStream(file);
        BitmapFactory.decodeFileDescriptor(in.getFD());
        in.close();
        file.delete();
    }

    /** Prints the texts on screen, one per line, indented by depth. */
    private static void print(View view, String indent) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + (view.getId() == View.NO_ID ? "" : "  "));
            }
        }
    }
}
