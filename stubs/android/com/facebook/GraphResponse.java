// Stand-in for the Facebook SDK's GraphResponse (sign-in service; not rebuilt).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;
    /**
     * Shown only by toString; the SDK exposes the error through getError.
     */
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    /** The response body, or null when the request failed. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: " + (error == null ? "responseCode: 200, graphObject: " + jsonObject
                : "error: " + error) + "}";
    }
}
