/*
 * Decodes the image named by the intent in two passes, first reading only its size to choose a
 * sample factor, then decoding downsampled, and shows its centre square. The cropped bitmap is
 * held in a field until a click decides whether it is handed back through Constants.Photo.
 */
package com.mimevo.Activities.OtherActivities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mimevo.R;
import com.mimevo.Utils.Constants;

import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the picture at the "imageUri" extra (a file: or content: URI) to its centre square. Crop puts the
 * result in Constants.Photo and returns RESULT_OK; Cancel returns RESULT_CANCELED.
 */
public class Crop_Activity extends BaseActivity implements View.OnClickListener {
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        Uri uri = Uri.parse(getIntent().getStringExtra("imageUri"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds the first pass only fills outWidth and outHeight and returns no
        // bitmap.
        options.inJustDecodeBounds = true;
        decode(uri, options);
        // Downsampled to at most about 1024 pixels on the longer side.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
        options.inJustDecodeBounds = false;
        bitmap = decode(uri, options);
        if (bitmap == null) {
            showToast("The picture could not be opened.");
            finish();
            return;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The square's side is the shorter edge, offset by half the spare length: an 800 by 600
        // bitmap gives a 600 square starting at x 100, y 0.
        bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        ((ImageView) findViewById(R.id.cropImage)).setImageBitmap(bitmap);
        findViewById(R.id.btn_crop).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    /** The picture at the URI, or null when it can't be read. */
    private Bitmap decode(Uri uri, BitmapFactory.Options options) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_crop) {
            Constants.Photo = bitmap;
            setResult(RESULT_OK);
        }
        finish();
    }
}
