/*
 * Shows a help screen that reveals one of six help sections, chosen by the integer extra
 * "position", and a swipeable three-page Spare Change guide with a row of indicator dots. onCreate
 * reads the extra, then init() looks up the views, builds the pager adapter and sets section
 * visibility, and then implementListeners() attaches click and page listeners and builds the dots.
 * The dots array and dotsCount are shared between setUiPageViewController(), which builds them,
 * and onPageSelected(), which restyles them on each swipe. The share button sends an invite text
 * through the system share chooser.
 */
package com.mimevo.Activities.OtherActivities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.mimevo.R;
import com.mimevo.Utils.SharedPreference;

@SuppressWarnings("deprecation")
public class HelpScreen extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    LinearLayout reoccurring, myFavHBCU, invitefrnds, topDonors, mostLoved, spareChange, viewPagerCountDots;
    ImageView helpIcon, cross, dots[];
    TextView title, description;
    /**
     * Index of the help section to show (0 to 5), read from the "position" extra; it stays 0 when
     * no extras arrive.
     */
    int position = 0;
    ViewPager helpData;
    ViewPagerAdapter mAdapter;
    /**
     * These three arrays are read at the same index by the adapter, so they must have equal
     * length; getCount() uses only the icon array, so a shorter titles or descriptions array would
     * throw on the last page.
     */
    int[] helpIconImg = {R.drawable.ic_spare_change_help_one, R.drawable.ic_spare_change_help_two, R.drawable.ic_spare_change_help_three};
    String[] titles = {"About Spare Change", "Spare Change is On", "How Round-Ups Work"};
    String[] descriptions = {"The Spare Change screen shows all of the purchases and Spare Change from your linked accounts.",
            "Since Spare Change is on, every few days and once you accumulate $5 in Spare Change you will see a transfer from your linked bank account to your favorite HBCU. Want to transfer your Spare Change immediately? Click Donate Now on the Spare Change page.",
            "When you make a purchase using your linked account, we will donate your Spare Change. Check out the video for details on how it works."};
    /**
     * Number of indicator dots; it equals the adapter count (3 here) once
     * setUiPageViewController() has run.
     */
    int dotsCount;
    Button shareBtn;
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_screen);
        setScreenName("Help screen");
        //for facebook share...........................................................................
        FacebookSdk.sdkInitialize(mContext);
        // The callback only logs share errors; success and cancel are ignored.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(mContext);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e("facebook share status", "FacebookException" + error);
                    }
                });

        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so a bundle without "position" also selects
        // section 0.
        if (bundle != null) {
            position = bundle.getInt("position");
        }
        // init() must run before implementListeners() because it assigns the views and adapter
        // that the listeners and dots use, and position must already be read because init()
        // applies the section visibility.
        init();
        implementListeners();
    }

    void init() {
        cross = findViewById(R.id.iv_cross);
        reoccurring = findViewById(R.id.reoccurring);
        myFavHBCU = findViewById(R.id.myFavHBCU);
        invitefrnds = findViewById(R.id.invitefrnds);
        topDonors = findViewById(R.id.topDonors);
        mostLoved = findViewById(R.id.mostLoved);
        spareChange = findViewById(R.id.spareChange);
        viewPagerCountDots = findViewById(R.id.viewPagerCountDots);
        helpData = findViewById(R.id.helpData);
        shareBtn = findViewById(R.id.shareBtn);
        mAdapter = new ViewPagerAdapter(this, helpIconImg, titles, descriptions);
        setVisibility();
    }

    /**
     * Exactly one of the six section layouts is made visible for positions 0 to 5; any other value
     * changes no visibility, leaving each section as the layout declares it.
     */
    private void setVisibility() {
        if (position == 0) {
            reoccurring.setVisibility(View.VISIBLE);
            myFavHBCU.setVisibility(View.GONE);
            invitefrnds.setVisibility(View.GONE);
            topDonors.setVisibility(View.GONE);
            mostLoved.setVisibility(View.GONE);
            spareChange.setVisibility(View.GONE);
        } else if (position == 1) {
            reoccurring.setVisibility(View.GONE);
            myFavHBCU.setVisibility(View.VISIBLE);
            invitefrnds.setVisibility(View.GONE);
            topDonors.setVisibility(View.GONE);
            mostLoved.setVisibility(View.GONE);
            spareChange.setVisibility(View.GONE);
        } else if (position == 2) {
            reoccurring.setVisibility(View.GONE);
            myFavHBCU.setVisibility(View.GONE);
            invitefrnds.setVisibility(View.VISIBLE);
            topDonors.setVisibility(View.GONE);
            mostLoved.setVisibility(View.GONE);
            spareChange.setVisibility(View.GONE);
        } else if (position == 3) {
            // Only the Most Loved section fills its text with inline icons, and this is done only
            // when that section is shown.
            TextView textView = findViewById(R.id.textview);
            changeTextColor(textView);
            reoccurring.setVisibility(View.GONE);
            myFavHBCU.setVisibility(View.GONE);
            invitefrnds.setVisibility(View.GONE);
            topDonors.setVisibility(View.GONE);
            mostLoved.setVisibility(View.VISIBLE);
            spareChange.setVisibility(View.GONE);
        } else if (position == 4) {
            reoccurring.setVisibility(View.GONE);
            myFavHBCU.setVisibility(View.GONE);
            invitefrnds.setVisibility(View.GONE);
            mostLoved.setVisibility(View.GONE);
            topDonors.setVisibility(View.VISIBLE);
            spareChange.setVisibility(View.GONE);
        } else if (position == 5) {
            reoccurring.setVisibility(View.GONE);
            myFavHBCU.setVisibility(View.GONE);
            invitefrnds.setVisibility(View.GONE);
            mostLoved.setVisibility(View.GONE);
            topDonors.setVisibility(View.GONE);
            spareChange.setVisibility(View.VISIBLE);
        }
    }

    private void implementListeners() {
        cross.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        // The adapter is set before the page listener is added, so setCurrentItem(0) does not call
        // onPageSelected; the dots built next show page 0 themselves.
        helpData.setAdapter(mAdapter);
        helpData.setCurrentItem(0);
        helpData.addOnPageChangeListener(this);
        setUiPageViewController();
    }

    /**
     * Inner (non-static) class, so it writes the activity's helpIcon, title and description fields
     * and reads its helpIconImg array.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        int[] img;
        String[] ttl;
        String[] desc;
        Context mContext;

        public ViewPagerAdapter(Context mContext, int[] img, String[] ttl, String[] desc) {
            this.mContext = mContext;
            this.img = img;
            this.ttl = ttl;
            this.desc = desc;
        }

        @Override
        public int getCount() {
            return img.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The cast requires the root of pager_item to be a LinearLayout; a different root type
            // would throw ClassCastException here and in destroyItem.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.pager_item, container, false);
            // These activity fields are overwritten on every call, so afterwards they refer to the
            // views of the most recently built page, not of the visible one.
            helpIcon = view.findViewById(R.id.helpIcon);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);

            // get data at position

            title.setText(ttl[position]);
            description.setText(desc[position]);
            // Reads the activity's helpIconImg rather than img; init() passes that same array in,
            // so both give the same icon.
            helpIcon.setImageResource(helpIconImg[position]);
            // The view must be added to the container and returned, because isViewFromObject
            // matches pages by comparing this same object.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_cross) {
            finish();
        } else if (v.getId() == R.id.shareBtn) {
            shareLink();
        }
    }


    /**
     * Builds the help text in three white pieces, putting an icon image after the first and after
     * the second, and sets the result on the given TextView.
     */
    public void changeTextColor(TextView view) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The text ends with two spaces; the image span below covers only the last one, so the
        // first remains as a gap before the icon.
        SpannableString selectText = new SpannableString("You have seen the rankings for the Most Loved HBCUs for the month and the year.\n\nDo you think your college deserves to be the most loved HBCU? Well then, show your school some more love. As little as $5/per week can help your school move up the ranks.\nSelect  ");
        selectText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, selectText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_menu_drawer);
        // An ImageSpan needs drawable bounds to size itself; the icon's intrinsic size is used
        // here.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
        // The span covers the range length()-1 to length(), so the final space is drawn as the
        // drawable, bottom-aligned with the line.
        selectText.setSpan(imageSpan, selectText.length() - 1, selectText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString clickText = new SpannableString(" and then click Donate.\n\nNext, select recurring donations and adjust your preferences. Would you like to show another HBCU some love? Click the  ");
        clickText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, clickText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        Drawable addDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_add_big);
        addDrawable.setBounds(0, 0, addDrawable.getIntrinsicWidth(), addDrawable.getIntrinsicHeight());
        ImageSpan addImageSpan = new ImageSpan(addDrawable, DynamicDrawableSpan.ALIGN_BOTTOM);
        // Same method as above: the last of the two trailing spaces becomes the add icon.
        clickText.setSpan(addImageSpan, clickText.length() - 1, clickText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString symbolText = new SpannableString(" symbol next to your school of choice to make a one-time donation.");
        symbolText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, symbolText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Appending the SpannableStrings keeps their colour and image spans in the combined text.
        builder.append(selectText);
        builder.append(clickText);
        builder.append(symbolText);
        view.setText(builder);
    }


    private void shareLink() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The message text is followed by the invite URL stored through SharedPreference.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Join I Heart My HBCU and show your HBCUs some love by donating your spare change.\n\n" + SharedPreference.getInviteUrl(mContext));
        // The chooser, titled "Refer", lets the user pick any app that accepts ACTION_SEND with
        // plain text.
        startActivity(Intent.createChooser(sendIntent, "Refer"));
    }

    /**
     * Rebuilds the indicator row with one ImageView per page; removeAllViews() first stops
     * repeated calls from adding a second set of dots.
     */
    private void setUiPageViewController() {
        viewPagerCountDots.removeAllViews();
        dotsCount = mAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so each dot has 10 px on each side whatever the screen
            // density.
            params.setMargins(10, 0, 10, 0);
            viewPagerCountDots.addView(dots[i], params);
        }

        // The current page's dot gets the nonselecteditem_dot drawable and every other dot gets
        // selecteditem_dot; page 0 is current at start, so dots[0] is marked. The length check
        // avoids an index error when the adapter has no pages.
        if (dots.length > 0)
            dots[0].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Here position is the new page index; it shadows the section field and indexes the dots
     * array, which has one entry per page.
     */
    @Override
    public void onPageSelected(int position) {
        // All dots are reset first, so only one dot is marked after each swipe. For example,
        // moving to page 2 resets dots 0 to 2, then gives dots[2] the nonselecteditem_dot
        // drawable.
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
        }
        dots[position].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
