// Stand-in for the Branch SDK's BranchUniversalObject (deep-link service; not rebuilt).
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

import java.util.Map;

/**
 * generateShortUrl builds the link locally, from the content's data:
 * https://app.link.example/CANONICAL_ID?KEY=VALUE&... (the custom metadata, URL-encoded), and
 * hands it to onLinkCreate(url, null) on the main looper. As with the real SDK, it fails when
 * Branch.getAutoInstance was never called; it also fails when a test set Branch.setTestLinkError.
 */
public class BranchUniversalObject {
    public static final String LINK_BASE = "https://app.link.example/";

    public enum CONTENT_INDEX_MODE {
        PUBLIC, PRIVATE
    }

    private String canonicalIdentifier;
    private String title;
    private String description;
    private String imageUrl;
    private CONTENT_INDEX_MODE indexMode = CONTENT_INDEX_MODE.PUBLIC;
    private ContentMetadata metadata = new ContentMetadata();

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
        this.indexMode = indexMode;
        return this;
    }

    public BranchUniversalObject setContentMetadata(ContentMetadata metadata) {
        this.metadata = metadata;
        return this;
    }

    /**
     * Context and linkProperties are ignored, and title, description, image URL and index mode
     * reach neither the link nor the session data, whereas the Branch service also returns them
     * among the link's params (for example as "$og_title").
     */
    public void generateShortUrl(Context context, LinkProperties linkProperties,
                                 final Branch.BranchLinkCreateListener callback) {
        final String url;
        final BranchError error;
        if (Branch.getInstance() == null) {
            url = null;
            error = new BranchError("Trouble creating a URL. Branch instance is not created yet. "
                    + "Make sure you call getAutoInstance(Context).", BranchError.ERR_BRANCH_NOT_INSTANTIATED);
        } else if (Branch.getTestLinkError() != null) {
            url = null;
            error = new BranchError(Branch.getTestLinkError(), BranchError.ERR_BRANCH_NO_CONNECTIVITY_STATUS);
        } else {
            Uri.Builder link = Uri.parse(LINK_BASE).buildUpon()
                    .appendEncodedPath(canonicalIdentifier == null ? "" : Uri.encode(canonicalIdentifier, "/"));
            for (Map.Entry<String, String> entry : metadata.getCustomMetadata().entrySet()) {
                link.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            url = link.build().toString();
            error = null;
            Branch.registerLink(url, metadata.getCustomMetadata());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLinkCreate(url, error);
                }
            }
        });
    }
}
