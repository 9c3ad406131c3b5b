// Stand-in for the Facebook SDK's CallbackManager (sign-in service; not rebuilt).
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes an activity result to the callback registered for its request code, as the real
 * CallbackManagerImpl does: one callback per request code, a later registration replaces an
 * earlier one. The activity must forward onActivityResult here, or no callback fires.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** Request codes of the SDK's own activities (the real SDK uses 0xface + offset). */
    int LOGIN_REQUEST_CODE = 0xface;
    int SHARE_REQUEST_CODE = 0xface + 1;

    /** What a registered callback receives. */
    interface ResultCallback {
        void onActivityResult(int resultCode, Intent data);
    }

    /** The manager behind Factory.create(); LoginManager and ShareDialog register through it. */
    final class Impl implements CallbackManager {
        private final Map<Integer, ResultCallback> callbacks = new HashMap<>();

        Impl() {
        }

        public void registerCallback(int requestCode, ResultCallback callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultCallback callback = callbacks.get(requestCode);
            if (callback == null) {
                return false;
            }
            callback.onActivityResult(resultCode, data);
            return true;
        }
    }
}
