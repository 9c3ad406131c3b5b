/*
 * Helpers shared by the Robolectric tests. backend() starts one BackendServer per sandbox and
 * writes its URLs into the api.url and pdf.url system properties, so a test must call it before
 * launching any screen that reads them. Network callbacks arrive on the main looper, so idleUntil
 * drains that looper until a condition holds, and click and clickDialog drain it once after each
 * tap. The view helpers read snackbar and dialog text. cameraApp installs a fake app that answers
 * image-capture intents, and started reports which activity a screen opened.
 */
package com.mimevo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.app.Dialog;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mimevo.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Test support: the backend stand-in, the app's addresses pointed at it, and the main looper. */
public final class TestSupport {
    /**
     * Static field that stays null until the first backend() call; it is never stopped or reset
     * here, so every test in the sandbox shares one server and its store.
     */
    private static BackendServer server;

    private TestSupport() {
    }

    /**
     * Starts the backend stand-in once per Robolectric sandbox and points api.url and pdf.url at it
     * (on every call: the properties are the JVM's, and each sandbox has its own server).
     */
    public static synchronized BackendServer backend() {
        if (server == null) {
            server = BackendServer.start();
        }
        System.setProperty("api.url", server.baseUrl());
        System.setProperty("pdf.url", server.pdfBaseUrl());
        return server;
    }

    /** Runs the main looper until cond holds (callbacks from OkHttp's thread land there). */
    public static void idleUntil(BooleanSupplier cond) {
        // The deadline is ten seconds of wall-clock time. If cond is still false when it passes,
        // the loop simply ends without failing, and the caller's next assertion reports the miss.
        long end = System.currentTimeMillis() + 10_000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass runs whatever the OkHttp thread has posted so far, and the short sleep
            // gives that thread time to post more before the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final drain runs any work posted just as cond turned true or just before the deadline.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        // performClick runs the listener at once. The idle that follows runs anything the listener
        // posted, such as a request callback or a dialog being shown.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text of the snackbar showing in the activity's window, or null. */
    public static String snackbar(Activity activity) {
        // The search starts at the decor view, so the snackbar text is found wherever it sits in
        // the window's tree; find returns the first match.
        TextView tv = find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return tv == null ? null : tv.getText().toString();
    }

    /** The text of the given view in the latest dialog, or null when no dialog is showing. */
    public static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both when no dialog was ever shown and when the latest one has been
        // dismissed. A showing dialog must contain a TextView with this id.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static void clickDialog(int id) {
        // Acts on the latest dialog even if it is no longer showing, then drains the main looper
        // the way click does.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView find(View v, int id) {
        // The search is depth-first and checks a view before its children, so the first TextView
        // carrying the id wins.
        if (v.getId() == id && v instanceof TextView) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), id);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Grants the camera and storage permissions and installs an app that takes pictures. */
    public static void cameraApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The storage permissions are granted along with the camera one, so screens that check all
        // three before capturing can go straight on.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Main";
        // Registering this ResolveInfo for ACTION_IMAGE_CAPTURE makes the package manager resolve
        // a capture intent, so screens that look for a camera app find one.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The next activity the given one started, or null. */
    public static Intent started(Activity activity) {
        // getNextStartedActivity consumes the intent it returns, so a second call gives the next
        // started activity, or null.
        return shadowOf(activity).getNextStartedActivity();
    }
}
