// Stand-in for EasyImage 1.x's EasyImage (image picker library; not served, rebuilt small).
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Starts the system gallery (ACTION_GET_CONTENT, image/*) or camera (ACTION_IMAGE_CAPTURE into a
 * cache file shared through the FileProvider "com.mimevo.fileprovider") for a result, under its
 * own request codes; handleActivityResult turns that result into a File in the cache dir
 * (cache/EasyImage/) and calls the callbacks. The pending camera file and the caller's "type"
 * are kept in SharedPreferences, so they survive the activity being recreated.
 */
public final class EasyImage {
    public static final int REQ_PICK_PICTURE_FROM_GALLERY = 0x3a71;
    public static final int REQ_TAKE_PICTURE = 0x3a72;
    /**
     * This stub always uses one fixed FileProvider authority, while EasyImage 1.x builds its
     * authority from the app's package name followed by ".easyphotopicker.fileprovider".
     */
    static final String AUTHORITY = "com.mimevo.fileprovider";
    private static final String PREFS = "pl.aprilapps.easyphotopicker";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CAMERA_FILE = "camera_file";

    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA_IMAGE, CAMERA_VIDEO
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagesPicked(java.util.List<File> imageFiles, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    private EasyImage() {
    }

    public static void openGallery(Activity activity, int type) {
        prefs(activity).edit().putInt(KEY_TYPE, type).apply();
        // This stub opens the gallery with ACTION_GET_CONTENT, while EasyImage 1.x opens it with
        // ACTION_PICK and keeps ACTION_GET_CONTENT for its documents picker.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/*");
        activity.startActivityForResult(intent, REQ_PICK_PICTURE_FROM_GALLERY);
    }

    public static void openCamera(Activity activity, int type) {
        File file = newCacheFile(activity, "jpg");
        prefs(activity).edit().putInt(KEY_TYPE, type).putString(KEY_CAMERA_FILE, file.getAbsolutePath()).apply();
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQ_TAKE_PICTURE);
    }

    /** Handles the results of openGallery/openCamera; any other request code is ignored. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                            Callbacks callbacks) {
        if (requestCode != REQ_PICK_PICTURE_FROM_GALLERY && requestCode != REQ_TAKE_PICTURE) {
            return;
        }
        SharedPreferences prefs = prefs(activity);
        int type = prefs.getInt(KEY_TYPE, 0);
        ImageSource source = requestCode == REQ_TAKE_PICTURE ? ImageSource.CAMERA_IMAGE : ImageSource.GALLERY;
        if (resultCode != Activity.RESULT_OK) {
            if (source == ImageSource.CAMERA_IMAGE) {
                deleteCameraFile(prefs);
            }
            callbacks.onCanceled(source, type);
            return;
        }
        if (source == ImageSource.CAMERA_IMAGE) {
            String path = prefs.getString(KEY_CAMERA_FILE, null);
            prefs.edit().remove(KEY_CAMERA_FILE).apply();
            File file = path == null ? null : new File(path);
            if (file == null || !file.exists() || file.length() == 0) {
                callbacks.onImagePickerError(new IOException("The camera saved no picture"), source, type);
                return;
            }
            callbacks.onImagesPicked(Collections.singletonList(file), source, type);
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            callbacks.onImagePickerError(new IOException("The gallery returned no picture"), source, type);
            return;
        }
        try {
            callbacks.onImagesPicked(Collections.singletonList(copyToCache(activity, uri)), source, type);
        } catch (IOException | SecurityException e) {
            callbacks.onImagePickerError(e, source, type);
        }
    }

    private static File copyToCache(Context context, Uri uri) throws IOException {
        String extension = null;
        String mimeType = context.getContentResolver().getType(uri);
        if (mimeType != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        }
        if (extension == null) {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        File file = newCacheFile(context, extension == null || extension.isEmpty() ? "jpg" : extension);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    private static File newCacheFile(Context context, String extension) {
        File dir = new File(context.getCacheDir(), "EasyImage");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("Cannot create " + dir);
        }
        File file = new File(dir, "img_" + System.currentTimeMillis() + "." + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, "img_" + System.currentTimeMillis() + "_" + i + "." + extension);
        }
        return file;
    }

    private static void deleteCameraFile(SharedPreferences prefs) {
        String path = prefs.getString(KEY_CAMERA_FILE, null);
        if (path != null) {
            new File(path).delete();
        }
        prefs.edit().remove(KEY_CAMERA_FILE).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
