// Stand-in for the Facebook SDK's FacebookSdk (sign-in service; not rebuilt).
package com.facebook;

import android.content.Context;

/** Remembers that the SDK was initialised; there is nothing else to set up. */
public final class FacebookSdk {
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }
}
