/*
 * Test-runner entry that boots the app inside Robolectric instead of on a device. It starts
 * TestSupport's backend, picks the activity, runs it through setup and drains the main looper so
 * posted work finishes. It then prints the view hierarchy through dump and renders the decor view
 * to a PNG through screenshot. The qualifiers give a 360x640 dp screen at xhdpi, which is 720x1280
 * pixels. NATIVE graphics mode makes drawing produce real pixels.
 */
package com.mimevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start: runs the backend stand-in, launches the manifest's launcher activity (or
 * -Dactivity=CLASS) under Robolectric, prints its view tree and writes a PNG of the screen
 * (-Dshot=FILE, default target/screenshots/launch.png). Not a *Test, so `mvn test` skips it:
 *   mvn -q test -Dtest=AppMain
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppMain {

    @Test
    public void launch() throws Exception {
        // The backend is up before the activity starts, so any request the activity issues during
        // setup gets an answer.
        TestSupport.backend();
        Context ctx = RuntimeEnvironment.getApplication();
        // This returns the manifest's MAIN/LAUNCHER activity. If there is none, launch is null and
        // the next line throws, even when -Dactivity is given.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        String name = System.getProperty("activity", launch.getComponent().getClassName());
        // The intent keeps the launcher's action and category but now targets the chosen class.
        launch.setClassName(ctx, name);
        // setup runs create, start, postCreate, resume and visible in order. asSubclass throws
        // ClassCastException if the named class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
        // In Robolectric's paused looper mode, tasks posted during startup run only when the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder sb = new StringBuilder("launched " + name + "\n");
        dump(activity.getWindow().getDecorView(), 0, sb);
        System.out.print(sb);
        // A relative path resolves against the working directory.
        File png = new File(System.getProperty("shot", "target/screenshots/launch.png"));
        screenshot(activity, png);
        System.out.println("wrote " + png.getAbsolutePath());
    }

    /** Draws the activity's whole window into a PNG file. */
    static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth(), h = root.getHeight();
        // A window that was never laid out has zero size. It is measured and laid out at display
        // size so that draw has an area, which is 720x1280 under these qualifiers.
        if (w == 0 || h == 0) {
            w = activity.getResources().getDisplayMetrics().widthPixels;
            h = activity.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getAbsoluteFile comes first because a bare name such as "x.png" has no parent, and
        // getParentFile would return null.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void dump(View v, int depth, StringBuilder sb) {
        sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
        // An id whose top byte, the package id, is zero was generated at runtime and has no
        // resource name, so no lookup is tried.
        if (v.getId() != View.NO_ID && (v.getId() >>> 24) != 0) {
            try {
                // Unknown ids throw NotFoundException, which is swallowed; the line is then
                // printed without a name.
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        // Position is relative to the parent and given in pixels, followed by width x height.
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        // Hidden views are still listed, and so are their children, marked GONE or INVISIBLE.
        if (v.getVisibility() != View.VISIBLE) sb.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        sb.append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth + 1, sb);
        }
    }
}
