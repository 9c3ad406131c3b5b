/*
 * Makes circular avatars for Picasso. It first crops a centred square, then paints that square
 * through a shader into a circle on a new bitmap, and finally strokes a white ring just inside the
 * edge.
 */
package com.mimevo.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation: crops the image to a circle with a white border.
 */
public class CircleTransformWhite implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // The square side is the shorter edge. For example, a 300x200 source gives size 200 with
        // offsets (50, 0).
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // createBitmap may return the source itself when the crop covers the whole image, such as
        // a square input. The source is recycled only when a new bitmap came back, since recycling
        // the returned bitmap would destroy the result.
        if (squared != source)
            source.recycle();

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float r = size / 2f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the square from the canvas origin, and the square is the same size as
        // the canvas, so the circle shows the centred crop.
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        canvas.drawCircle(r, r, r, paint);

        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        // The stroke is 1/25 of the side, so 200 px gives 8. The ring's radius is 100 - 4 = 96,
        // which keeps the whole stroke, centred on that path, inside the bitmap.
        float stroke = size / 25f;
        border.setStrokeWidth(stroke);
        canvas.drawCircle(r, r, r - stroke / 2, border);

        // The pixels are already drawn into the new bitmap, so the intermediate square can be
        // freed.
        squared.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // Picasso uses this key to cache transformed results, so it must change whenever the
        // drawing changes or stale circles will be reused.
        return "circle_white";
    }
}
