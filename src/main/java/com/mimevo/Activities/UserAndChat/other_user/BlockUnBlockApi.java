/*
 * Sends a block request for a pair of user ids and reports the outcome to an optional listener.
 * Success is reported only when the HTTP call succeeds and the JSON has error set to false; every
 * other outcome calls the failure method with a string resource message. The last request made is
 * kept so cancelRequest can stop it.
 */
package com.mimevo.Activities.UserAndChat.other_user;

import android.content.Context;

import com.mimevo.R;
import com.mimevo.Retrofit.RetrofitInterface;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BlockUnBlockApi implements BlockUnBlockInterface {

    Call call;
    @Override
    public void cancelRequest() {
        // Null until block_unblock_user has run at least once.
        if (call!=null){
            call.cancel();
        }
    }

    @Override
    public void block_unblock_user(String from_id, String to_id, final Context context, final OnBlockUnBlockApiListener listener, Call<ResponseBody> call, RetrofitInterface api) {
        this.call = call;
        // This request, built from the two ids, is the one enqueued and the one cancelRequest
        // cancels.
        this.call = api.blockUser(from_id, to_id);
        this.call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    if (response.isSuccessful()){
                        JSONObject jsonRootObject = new JSONObject(response.body().string());
                        if (!jsonRootObject.getBoolean("error")) {
                            // With a null listener the result is dropped without notice.
                            if (listener != null) {
                                listener.onBlockUnBlockApiSuccess();
                            }
                        } else {
                            if (listener != null) {
                                listener.onBlockUnBlockApiFailure(context.getString(R.string.NO_RESPONSE_MSG));
                            }
                        }
                    }else {
                        if (listener != null) {
                            listener.onBlockUnBlockApiFailure(context.getString(R.string.NO_RESPONSE_MSG));
                        }
                    }
                } catch (Exception e) {
                    // Read or parse errors report ERROR_MSG, while server and network failures
                    // report NO_RESPONSE_MSG.
                    e.printStackTrace();

                    if (listener != null) {
                        listener.onBlockUnBlockApiFailure(context.getString(R.string.ERROR_MSG));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Retrofit also reports a cancelled call here, so cancelRequest leads to this
                // failure message.
                if (listener != null) {
                    listener.onBlockUnBlockApiFailure(context.getString(R.string.NO_RESPONSE_MSG));
                }
            }
        });
    }
}
