/*
 * Keeps state shared between screens in mutable static fields, with no synchronisation or
 * lifecycle. Values stay until something overwrites them or the process ends. The two address
 * methods read a system property on every call and fall back to a fixed default.
 */
package com.mimevo.Utils;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Values shared between screens: the HBCU and organisation selections, the cropped photo, the
 * statement PDF address, intent keys, and the backend addresses (system properties api.url and
 * pdf.url, defaulting to the given addresses).
 */
public class Constants {
    /**
     * These static lists are mutable and shared by every screen, so clearing or refilling them
     * affects all readers at once.
     */
    public static ArrayList<String> ids = new ArrayList<>();
    public static ArrayList<String> names = new ArrayList<>();
    public static ArrayList<String> orgIds = new ArrayList<>();
    public static ArrayList<String> orgNames = new ArrayList<>();
    /**
     * idsSave and orgIdsSave are separate lists from ids and orgIds, so they keep their own
     * contents.
     */
    public static ArrayList<String> idsSave = new ArrayList<>();
    public static ArrayList<String> orgIdsSave = new ArrayList<>();

    /**
     * This static reference keeps the bitmap alive until it is replaced or set to null.
     */
    public static Bitmap Photo;
    public static String pdfURL = "";

    public static final String ScreenOpenType = "screen_open_type";
    public static final String ProfileScreenType = "profile_screen";
    public static final String LinkedAccounts = "linked_accounts";

    public static String baseUrl() {
        // The property is read on every call, so a System.setProperty made before the Retrofit
        // instance is built takes effect. The trailing slash is what lets Retrofit resolve the
        // relative endpoint paths.
        return System.getProperty("api.url", "https://backend.example/api/");
    }

    public static String pdfPrefix() {
        return System.getProperty("pdf.url", "https://admin.charity-app.example/api/User/");
    }
}
