// Stand-in for the Branch SDK's Branch (deep-link service; not rebuilt).
package io.branch.referral;

import android.content.Context;

/**
 * Only the instance and the link listener. Links are built locally (see
 * BranchUniversalObject.generateShortUrl); a test can make link creation fail instead.
 */
public class Branch {
    private static volatile Branch instance;
    private static volatile String testLinkError;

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
}
