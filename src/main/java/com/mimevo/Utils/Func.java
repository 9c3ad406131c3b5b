/*
 * Static helpers used across screens: number and date formatting, input checks, a circular bitmap
 * crop, fragment swaps into MainActivity's container, the drawer rows and toolbar setup. Every
 * toolbar helper goes through set_actionbar, which installs the Toolbar as the activity's support
 * action bar. The title variants then write their text into the layout's own title_tv rather than
 * the bar's built-in title. The public static ints are process-wide mutable state that any screen
 * can read or change.
 */
package com.mimevo.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mimevo.Models.NavDrawerItem;
import com.mimevo.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/** Small helpers shared by the screens. */
public class Func {
    /** MostLoved's period: 1 = year, 0 = month. */
    public static int most_loved = 0;
    /** TopDonors' and OrganizationFragment's period: 1 = year, 0 = month. */
    public static int top_donors = 0;
    public static int flag = 0;

    /** The drawer rows, in the order of MainActivity's screens. */
    public static final String[] DRAWER_TITLES = {"Home", "Challenge", "Donate", "Spare Change",
            "D9 Rankings", "Most Loved", "My Favorites", "Communities", "Invite Friends",
            "Join Alumni Club", "Settings"};

    /**
     * The length is measured after trimming, so a field holding only spaces counts as 0.
     */
    public static int editSize(EditText editText) {
        return editText.getText().toString().trim().length();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** The amount typed, or 0 for text that is no number (such as a lone "."). */
    public static double parseAmount(String text) {
        try {
            // parseDouble trims whitespace itself and accepts forms such as "1e3" or "5d".
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The amount with two decimals and a '.' separator, as the server takes it back. */
    public static String stringFormatter(String amount) {
        // Locale.US forces '.' as the separator whatever the device locale, so "12.5" gives
        // "12.50". Text that is not a number throws NumberFormatException, unlike parseAmount.
        return String.format(Locale.US, "%.2f", Double.parseDouble(amount));
    }

    public static String format(long value) {
        // Thousands are grouped with no decimals, so 1234567 gives "1,234,567". No Locale is
        // passed, so the separators follow the device's default locale.
        return new DecimalFormat("#,##0").format(value);
    }

    public static String format(double value) {
        // The result has at most two decimals with trailing zeros dropped: 1234.5 gives "1,234.5"
        // and 2.0 gives "2". DecimalFormat rounds half-even, so 0.125 gives "0.12".
        return new DecimalFormat("#,##0.##").format(value);
    }

    @SuppressLint("SimpleDateFormat")
    public static String toDateStr(long millis, String pattern) {
        // The date is formatted in the default locale and time zone. A new formatter is built on
        // each call, so no SimpleDateFormat is ever shared between threads.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    @SuppressLint("HardwareIds")
    public static String DeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        // The square side is the shorter edge, so a 300x200 source gives 200x200. The shader has
        // no matrix, so the circle shows the source's top-left square, not its centre.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The ARGB_8888 output keeps the area outside the circle transparent. CLAMP only governs
        // pixels beyond the source's bounds.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /** Shows the fragment in MainActivity's container, on the back stack. */
    public static void addFragment(AppCompatActivity activity, Fragment fragment, int position, String tag) {
        // replace removes whatever fragment container_body holds, and addToBackStack(null) lets
        // Back restore it. commit only schedules the transaction for a later pass of the main
        // loop.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_body, fragment, tag)
                .addToBackStack(null)
                .commit();
    }

    public static ArrayList<NavDrawerItem> drawer_items(Context context) {
        ArrayList<NavDrawerItem> items = new ArrayList<>();
        for (int i = 0; i < DRAWER_TITLES.length; i++) {
            // The first NavDrawerItem argument is true only for index 0.
            items.add(new NavDrawerItem(i == 0, DRAWER_TITLES[i]));
        }
        return items;
    }

    /** The toolbar of include_toolbar: title, subtitle and a clickable right-hand text. */
    public static void set_title_to_actionbar(String title, String subTitle, String rightText, Context context,
                                              Toolbar toolbar, boolean showBack, int subTitleVisibility,
                                              int rightTextVisibility, View.OnClickListener listener) {
        // Passing an empty title hides the bar's built-in title, so the layout's title_tv is the
        // only title shown. title_tv, subTitleTv and titleRightTv must all exist in the toolbar,
        // or the calls on them throw NullPointerException.
        set_actionbar(0, "", context, toolbar, showBack);
        ((TextView) toolbar.findViewById(R.id.title_tv)).setText(title);
        TextView sub = toolbar.findViewById(R.id.subTitleTv);
        sub.setText(subTitle);
        // The visibility parameters take View.VISIBLE, INVISIBLE or GONE.
        sub.setVisibility(subTitleVisibility);
        TextView right = toolbar.findViewById(R.id.titleRightTv);
        right.setText(rightText);
        right.setVisibility(rightTextVisibility);
        right.setOnClickListener(listener);
    }

    /** The title goes in the toolbar's own title view where it has one (include_toolbar leaves the bar's title no room). */
    public static void set_title_to_trans_actionbar(String title, Context context, Toolbar toolbar, boolean showBack) {
        TextView titleTv = toolbar.findViewById(R.id.title_tv);
        // When the toolbar has title_tv, the bar's own title is set to "" and hidden. When it has
        // none, the title goes to the bar itself.
        set_actionbar(0, titleTv == null ? title : "", context, toolbar, showBack);
        if (titleTv != null) titleTv.setText(title);
        // Colour 0 is fully transparent, so the content behind the toolbar shows through.
        toolbar.setBackgroundColor(0);
    }

    public static void set_actionbar_Challenges(Context context, Toolbar toolbar, boolean showBack) {
        set_actionbar(0, "", context, toolbar, showBack);
    }

    public static void set_actionbar(int navIcon, String title, Context context, Toolbar toolbar, boolean showBack) {
        // The context must be an AppCompatActivity; any other Context throws ClassCastException
        // here.
        AppCompatActivity activity = (AppCompatActivity) context;
        // The title is set before setSupportActionBar, so the bar takes it over when installed.
        toolbar.setTitle(title);
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        // An empty title turns off the bar's title view; title must not be null.
        actionBar.setDisplayShowTitleEnabled(title.length() > 0);
        actionBar.setDisplayHomeAsUpEnabled(showBack);
        // A navIcon of 0 keeps the toolbar's current navigation icon.
        if (navIcon != 0) toolbar.setNavigationIcon(navIcon);
    }

    public static void setSwipeRefreshLayoutGreen(SwipeRefreshLayout layout, Context context) {
        layout.setColorSchemeResources(R.color.green);
    }
}
