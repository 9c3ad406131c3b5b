/*
 * Downloads and decodes an image in one blocking call, and turns every failure into a null result.
 */
package com.mimevo.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking bitmap download; call it off the main thread.
 */
public class BitmapUtils {

    /** The decoded image, or null on any error. */
    public static Bitmap getBitmapFromURL(String url) {
        try {
            // A URL that doesn't open an HttpURLConnection fails the cast with ClassCastException,
            // which the catch below turns into null.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the bytes aren't a decodable image, so null also
            // comes back without any exception.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            // Any failure, whether a malformed URL, an I/O error or a bad cast, is only logged, so
            // callers must check for null.
            e.printStackTrace();
            return null;
        }
    }
}
