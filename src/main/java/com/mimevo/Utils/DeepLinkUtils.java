/*
 * Builds Branch short links for a challenge or an organization and hands each one to the Android
 * share sheet. Each of the three link methods makes the loader visible, fills a
 * BranchUniversalObject with a description, an image URL and custom metadata, and adds the same
 * LinkProperties. It then calls generateShortUrl, which answers later through a listener. On
 * success the URL goes to commonShareForEvent or commonShareForEventHbcu, which hide the loader
 * and send a text/plain ACTION_SEND intent; on a BranchError the loader is hidden and the message
 * is toasted and logged. The organization paths append a query made from the title before sharing.
 */
package com.mimevo.Utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mimevo.Fragments.challenges.ChallengesModel;
import com.mimevo.R;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and keeps no state; the only view each call touches is the
 * LinearLayout loader passed in.
 */
public class DeepLinkUtils {

    /**
     * Shares a challenge: its name becomes the content description, its image path is appended to
     * the admin host, and its id and challenge type are stored as challenge_id and screen_type
     * metadata. The method returns before the link exists; sharing happens in the listener.
     */
    public static void createDeepLink(ChallengesModel data, final Context mContext,
                                      final LinearLayout loader) {
        // Shown first so the user sees progress for the whole asynchronous link request; each
        // branch of the listener below hides it again.
        loader.setVisibility(View.VISIBLE);
        // CreateBuo
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier("content/12345")
                .setTitle(mContext.getString(R.string.app_name))
                .setContentDescription(data.getName())
                .setContentImageUrl("http://admin.app.example/" + data.getImage())
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)

                .setContentMetadata(new ContentMetadata().addCustomMetadata("challenge_id", data.getId())
                        .addCustomMetadata("screen_type", data.getChallenge_type()));
        //CreateLinkProperties
        LinkProperties lp = new LinkProperties()
                .setChannel("social apps")
                .setFeature("sharing")
                .setCampaign("content 123 launch")
                .setStage("new user")
                .addControlParameter("$desktop_url", "http://app.example/")
                .addControlParameter("custom", "data")
                .addControlParameter("custom_random", Long.toString(Calendar.getInstance().getTimeInMillis()));
        // The custom_random control parameter above holds the current time in milliseconds, so the
        // link properties differ from call to call. generateShortUrl runs asynchronously and
        // reports through onLinkCreate with either a url or a non-null BranchError.
        buo.generateShortUrl(mContext, lp, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    commonShareForEvent(mContext, url, loader);
                } else {
                    // The loader is hidden here because commonShareForEvent, which normally hides
                    // it, is not reached on error.
                    loader.setVisibility(View.GONE);
                    Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e("branch error", error.getMessage());
                }
            }
        });
    }

    /**
     * Shares an organization described by a JSON object whose title and image strings feed the
     * description and image URL. hbcu_id and ranking go into metadata, with ranking as a decimal
     * string, so 7 becomes "7".
     */
    public static void createDeepLinkOrganizations(final JSONObject data, final Context mContext,
                                                   final LinearLayout loader, String hbcu_id, int ranking) {
        loader.setVisibility(View.VISIBLE);
        // CreateBuo
        BranchUniversalObject buo = null;
        // getString throws JSONException when title or image is absent; the catch leaves buo null
        // instead of letting the exception propagate.
        try {
            buo = new BranchUniversalObject()
                    .setCanonicalIdentifier("content/12346")
                    .setTitle(mContext.getString(R.string.app_name))
                    .setContentDescription("Please join me in the " + data.getString("title") + " donor community. Together, let's show our HBCUs some love by donating our spare change.")
                    .setContentImageUrl("http://admin.app.example/" + data.getString("image"))
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)

                    .setContentMetadata(new ContentMetadata().addCustomMetadata("hbcu_id", hbcu_id).addCustomMetadata("ranking", ranking + ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed JSON read ends here with the loader hidden and no link request or share sheet.
        if (buo == null) {
            loader.setVisibility(View.GONE);
            return;
        }
        //CreateLinkProperties
        LinkProperties lp = new LinkProperties()
                .setChannel("social apps")
                .setFeature("sharing")
                .setCampaign("content 123 launch")
                .setStage("new user")
                .addControlParameter("$desktop_url", "http://app.example/")
                .addControlParameter("custom", "data")
                .addControlParameter("custom_random", Long.toString(Calendar.getInstance().getTimeInMillis()));
        buo.generateShortUrl(mContext, lp, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    try {
                        // Appends the title without spaces as a query, so a link plus the title
                        // "Spring Valley College" becomes link?SpringValleyCollege. If reading
                        // title fails, the exception is printed and the plain link is shared.
                        url = url + "?" + data.getString("title").replaceAll(" ", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    commonShareForEventHbcu(mContext, url, loader);
                } else {
                    loader.setVisibility(View.GONE);
                    Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e("branch error", error.getMessage());
                }
            }
        });
    }

    /**
     * Same share flow as createDeepLinkOrganizations but built from plain strings, so there is no
     * JSON failure path; id, position, image and title are all stored as custom metadata.
     */
    public static void shareDeepLinkOrganizations(String title, String image, final Context mContext, final LinearLayout loader, String id, final int position) {
        loader.setVisibility(View.VISIBLE);
        // CreateBuo
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier("content/123467")
                .setTitle(mContext.getString(R.string.app_name))
                .setContentDescription("Please join me in the " + title + " donor community. Together, let's show our HBCUs some love by donating our spare change.")
                .setContentImageUrl("http://admin.app.example/" + image)
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)

                .setContentMetadata(new ContentMetadata().addCustomMetadata("hbcu_id", id)
                        .addCustomMetadata("position", String.valueOf(position))
                        .addCustomMetadata("image", image)
                        .addCustomMetadata("title", title));
        //CreateLinkProperties
        LinkProperties lp = new LinkProperties()
                .setChannel("social apps")
                .setFeature("sharing")
                .setCampaign("content 123 launch")
                .setStage("new user")
                .addControlParameter("$desktop_url", "http://app.example/")
                .addControlParameter("custom", "data")
                .addControlParameter("custom_random", Long.toString(Calendar.getInstance().getTimeInMillis()));
        buo.generateShortUrl(mContext, lp, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    loader.setVisibility(View.GONE);
                    try {
                        // The listener can capture title only because it is never reassigned and
                        // so is effectively final. A null title throws here, the exception is
                        // caught, and the unchanged link is shared.
                        url = url + "?" + title.replaceAll(" ", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    commonShareForEventHbcu(mContext, url, loader);
                } else {
                    Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e("branch error", error.getMessage());
                    loader.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Hides the loader and opens the system share sheet with the link as EXTRA_TEXT; title and
     * subject both read "Join this challenge on" plus the app name.
     */
    public static void commonShareForEvent(Context mContext, String data, LinearLayout loader) {
        loader.setVisibility(View.GONE);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TITLE, "Join this challenge on " + mContext.getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Join this challenge on " + mContext.getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, data);
        shareIntent.setType("text/plain");
        mContext.startActivity(shareIntent);
    }

    /**
     * Same as commonShareForEvent but with a fixed invitation sentence as title and subject; both
     * organization paths use it.
     */
    public static void commonShareForEventHbcu(Context mContext, String data, LinearLayout loader) {
        loader.setVisibility(View.GONE);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TITLE, "Join I Heart My HBCU and show your HBCUs some love by donating your spare change.");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Join I Heart My HBCU and show your HBCUs some love by donating your spare change.");
        shareIntent.putExtra(Intent.EXTRA_TEXT, data);
        shareIntent.setType("text/plain");
        mContext.startActivity(shareIntent);
    }
}
