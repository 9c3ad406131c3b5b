/*
 * Loads remote images into ImageViews with Picasso. Both setImage overloads go through load, which
 * shows the placeholder itself and returns null when there is no url, so the callers skip Picasso
 * entirely.
 */
package com.mimevo.Utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Picasso loading with a placeholder that is also shown on error and for an empty url.
 */
public class ImageUtils {

    public static void setImage(ImageView imageView, String url, Context context, int placeholder, int width, int height) {
        RequestCreator request = load(imageView, url, context, placeholder);
        // centerCrop needs a target size, so resize comes first. The image fills exactly width x
        // height pixels, and the overflow is cropped.
        if (request != null)
            request.resize(width, height).centerCrop().into(imageView);
    }

    public static void setImage(ImageView imageView, String url, Context context, int placeholder) {
        RequestCreator request = load(imageView, url, context, placeholder);
        if (request != null)
            request.into(imageView);
    }

    private static RequestCreator load(ImageView imageView, String url, Context context, int placeholder) {
        // A blank url such as "  " counts as missing; Picasso would reject an empty path with
        // IllegalArgumentException.
        if (url == null || url.trim().isEmpty()) {
            imageView.setImageResource(placeholder);
            return null;
        }
        return Picasso.with(context).load(url).placeholder(placeholder).error(placeholder);
    }
}
