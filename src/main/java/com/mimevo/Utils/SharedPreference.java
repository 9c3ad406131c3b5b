/*
 * Keeps the app's session and settings in one private SharedPreferences file, with a getter and
 * setter pair for each key. Every call looks the file up through the passed context. Writes use
 * apply, so they return at once and reach disk in the background. Ints and booleans fall back to
 * fixed defaults, and clear wipes every key at once.
 */
package com.mimevo.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored session and settings, in one preferences file. String getters return "" when
 * nothing is stored.
 */
public class SharedPreference {
    private static final String FILE = "hbcu_prefs";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE limits the file to this app. The same cached instance comes back each time,
        // so a value written with apply is visible to the next read at once.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static String get(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    private static void set(String key, String value, Context context) {
        // apply updates memory now and disk later. Writing null removes the key, so the getter
        // then returns "".
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getUserId(Context context) { return get("userId", context); }
    public static void setUserId(String value, Context context) { set("userId", value, context); }

    /**
     * LoginTest waits for this to become non-empty after WelcomeScreen starts.
     */
    public static String getToken(Context context) { return get("token", context); }
    public static void setToken(String value, Context context) { set("token", value, context); }

    public static String getName(Context context) { return get("name", context); }
    public static void setName(String value, Context context) { set("name", value, context); }

    public static String getEmail(Context context) { return get("email", context); }
    public static void setEmail(String value, Context context) { set("email", value, context); }

    /**
     * The remembered email lives under "email1", apart from the session's "email", so clearing one
     * leaves the other.
     */
    public static String getRememberedEmail(Context context) { return get("email1", context); }
    public static void setRememberedEmail(String value, Context context) { set("email1", value, context); }

    public static String getPassword(Context context) { return get("password", context); }
    public static void setPassword(String value, Context context) { set("password", value, context); }

    public static String getProfilePic(Context context) { return get("profilePic", context); }
    public static void setProfilePic(String value, Context context) { set("profilePic", value, context); }

    public static String getInviteUrl(Context context) { return get("inviteUrl", context); }
    public static void setInviteUrl(String value, Context context) { set("inviteUrl", value, context); }

    public static void setLinkToken(String value, Context context) { set("linkToken", value, context); }

    public static String getFbId(Context context) { return get("fbId", context); }
    public static void setFbId(String value, Context context) { set("fbId", value, context); }

    public static String getSignUpLevel(Context context) { return get("signUpLevel", context); }
    public static void setSignUpLevel(String value, Context context) { set("signUpLevel", value, context); }

    /**
     * The card count is stored as a string, not an int.
     */
    public static void setCardCount(String value, Context context) { set("cardCount", value, context); }
    public static String getCardCount(Context context) { return get("cardCount", context); }

    public static String getCardId(Context context) { return get("cardId", context); }
    public static void setCardId(String value, Context context) { set("cardId", value, context); }

    public static String getInsID(Context context) { return get("insID", context); }
    public static void setInsID(String value, Context context) { set("insID", value, context); }

    public static String getReoccurId(Context context) { return get("reoccurId", context); }
    public static void setReoccurId(String value, Context context) { set("reoccurId", value, context); }

    public static String getPin(Context context) { return get("pin", context); }
    public static void setPin(String value, Context context) { set("pin", value, context); }

    /**
     * Returns 0 when nothing is stored.
     */
    public static int getReoccurType(Context context) { return prefs(context).getInt("reoccurType", 0); }
    public static void setReoccurType(int value, Context context) { prefs(context).edit().putInt("reoccurType", value).apply(); }

    /** The chat bubble tint; a real colour by default, as 0 would make the bubble transparent. */
    public static int getTemplateColor(Context context) { return prefs(context).getInt("templateColor", 0xFF1B3A6B); }
    /**
     * The stored value is an ARGB colour int.
     */
    public static void setTemplateColor(int value, Context context) { prefs(context).edit().putInt("templateColor", value).apply(); }

    /**
     * Returns false when nothing is stored.
     */
    public static boolean getIsChatScreen(Context context) { return prefs(context).getBoolean("isChatScreen", false); }
    public static void setIsChatScreen(boolean value, Context context) { prefs(context).edit().putBoolean("isChatScreen", value).apply(); }

    public static String getChatTo_id(Context context) { return get("chatTo_id", context); }
    public static void setChatTo_id(String value, Context context) { set("chatTo_id", value, context); }

    /**
     * Returns false when nothing is stored.
     */
    public static boolean getMulteUnMute(Context context) { return prefs(context).getBoolean("multeUnMute", false); }

    public static void clear(Context context) {
        // Every key goes, session, remembered email and colours alike. The getters then fall back
        // to their defaults, for example getTemplateColor returns 0xFF1B3A6B again.
        prefs(context).edit().clear().apply();
    }
}
