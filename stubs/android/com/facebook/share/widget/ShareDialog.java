// Stand-in for the Facebook SDK's ShareDialog (sharing service; not rebuilt).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

/** Only the callback registration; nothing is ever shared, so the callback is never called. */
public class ShareDialog {
    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        if (!(callbackManager instanceof CallbackManager.Impl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManager.Impl) callbackManager).registerCallback(CallbackManager.SHARE_REQUEST_CODE,
                new CallbackManager.ResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            // The post id is always null here, whatever the result intent holds;
                            // the real dialog reads it from the result data.
                            callback.onSuccess(new Sharer.Result(null));
                        } else {
                            callback.onCancel();
                        }
                    }
                });
    }
}
