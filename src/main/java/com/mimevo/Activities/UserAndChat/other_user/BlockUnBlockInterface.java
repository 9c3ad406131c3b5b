/*
 * Contract for a cancellable block or unblock request whose result is sent to the nested listener,
 * either as success or as a failure message.
 */
package com.mimevo.Activities.UserAndChat.other_user;

import android.content.Context;

import com.mimevo.Retrofit.RetrofitInterface;

import okhttp3.ResponseBody;

import retrofit2.Call;

public interface BlockUnBlockInterface {

    void cancelRequest();

    void block_unblock_user(String from_id, String to_id, final Context context, final OnBlockUnBlockApiListener listener, Call<ResponseBody> call, RetrofitInterface api);

    interface OnBlockUnBlockApiListener {
        void onBlockUnBlockApiSuccess();

        void onBlockUnBlockApiFailure(String errorMsg);
    }
}
