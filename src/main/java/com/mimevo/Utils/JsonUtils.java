/*
 * Reads an int from a JSONObject and turns any failure, including a null object, into 0.
 */
package com.mimevo.Utils;

import org.json.JSONObject;

/**
 * Lenient JSON reads.
 */
public class JsonUtils {

    /** The int under key, or 0 when it is missing, null, empty or not a number. */
    public static int checkJsonEmptyInteger(JSONObject object, String key) {
        try {
            // getInt converts numeric strings and truncates doubles, so "42" gives 42 and 3.9
            // gives 3.
            return object.getInt(key);
        } catch (Exception e) {
            return 0;
        }
    }
}
