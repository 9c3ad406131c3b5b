// Stand-in for the Facebook SDK's GraphRequest (sign-in service; not rebuilt).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Only the /me request. It is answered from the account set with LoginManager.setTestAccount:
 * id, name and email (the ones named in the "fields" parameter, if given; email only if the
 * account has one). Without a token, or with a token of another account, the response has no
 * JSON object. The callback runs on the main looper.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return new GraphResponse(null, "An active access token must be used to query information about the current user.");
        }
        JSONObject account = LoginManager.getTestAccount();
        if (account == null || !accessToken.getUserId().equals(account.optString("id"))) {
            return new GraphResponse(null, "Error validating access token.");
        }
        String fields = parameters.getString("fields");
        // Without a fields parameter every stored field is returned, email included, whereas the
        // Graph API's /me gives only id and name by default.
        if (fields != null) {
            java.util.List<String> wanted = java.util.Arrays.asList(fields.replace(" ", "").split(","));
            for (Iterator<String> keys = account.keys(); keys.hasNext(); ) {
                if (!wanted.contains(keys.next())) {
                    keys.remove();
                }
            }
        }
        try {
            return new GraphResponse(new JSONObject(account.toString()), null);
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
    }
}
