// Stand-in for the Branch SDK's Branch (deep-link service; not rebuilt).
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only the instance, the link listener and the session that reads an opened link. Links are built
 * locally (see BranchUniversalObject.generateShortUrl) and remembered with their data, which a
 * session started with such a link (or a longer form of it, e.g. with "?Title" appended) hands
 * back as the service does: the link's custom data plus "+clicked_branch_link" true. Any other
 * link under LINK_HOST gives its query parameters; no link gives "+clicked_branch_link" false. A
 * test can make link creation fail instead.
 */
public class Branch {
    private static volatile Branch instance;
    private static volatile String testLinkError;
    private static final Map<String, Map<String, String>> links = new LinkedHashMap<>();
    public static final String LINK_HOST = "app.link.example";

    private Branch() {
    }

    public static Branch getAutoInstance(Context context) {
        if (instance == null) {
            synchronized (Branch.class) {
                if (instance == null) {
                    instance = new Branch();
                }
            }
        }
        return instance;
    }

    /** The instance made by getAutoInstance, or null if it was never called. */
    public static Branch getInstance() {
        return instance;
    }

    /** Test hook: from now on link creation fails with this message; null makes it succeed again. */
    public static void setTestLinkError(String message) {
        testLinkError = message;
    }

    /** The failure set with setTestLinkError, or null. */
    public static String getTestLinkError() {
        return testLinkError;
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    /** Called by BranchUniversalObject for each link it makes. */
    public static void registerLink(String url, Map<String, String> data) {
        synchronized (links) {
            links.put(url, new LinkedHashMap<>(data));
        }
    }

    /**
     * The activity is ignored here, while the SDK's builder keeps it for the session.
     */
    public static InitSessionBuilder sessionBuilder(Activity activity) {
        return new InitSessionBuilder();
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    /** Delivers the link's data to the callback on the main looper. */
    public static class InitSessionBuilder {
        private BranchReferralInitListener callback;
        private Uri data;

        public InitSessionBuilder withCallback(BranchReferralInitListener callback) {
            this.callback = callback;
            return this;
        }

        public InitSessionBuilder withData(Uri data) {
            this.data = data;
            return this;
        }

        public void init() {
            final JSONObject params = new JSONObject();
            final BranchError error = instance == null ? new BranchError("Branch instance is not created yet. "
                    + "Make sure you call getAutoInstance(Context).", BranchError.ERR_BRANCH_NOT_INSTANTIATED) : null;
            try {
                boolean clicked = error == null && data != null && LINK_HOST.equals(data.getHost());
                // Only "+clicked_branch_link" and the link's data come back, whereas the service
                // also sends keys such as "+is_first_session", "~channel" and "~feature".
                params.put("+clicked_branch_link", clicked);
                if (clicked) {
                    Map<String, String> linkData = null;
                    synchronized (links) {
                        for (Map.Entry<String, Map<String, String>> link : links.entrySet()) {
                            if (data.toString().startsWith(link.getKey())) linkData = link.getValue();
                        }
                    }
                    if (linkData != null) {
                        for (Map.Entry<String, String> entry : linkData.entrySet()) params.put(entry.getKey(), entry.getValue());
                    } else {
                        for (String key : data.getQueryParameterNames()) params.put(key, data.getQueryParameter(key));
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onInitFinished(error == null ? params : null, error);
                }
            });
        }

        public void reInit() {
            init();
        }
    }
}
