/*
 * Tests the profile screen reached from Settings: loading the stored user, switching to edit mode,
 * checking the form, taking a new photo through the camera and crop screens, saving, and mirroring
 * the name and photo to Firebase. The titleRightTv button switches between Edit and Save &
 * Continue on each tap. The photo tests build their own JPEG bytes and hand results back with
 * receiveResult, so no camera or gallery app runs. The fav helper seeds a favourite school under
 * the store's lock, and firebase waits until a Firebase path has a value.
 */
package com.mimevo.settings;

import static com.mimevo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mimevo.Activities.OtherActivities.Crop_Activity;
import com.mimevo.Activities.Settings.AddDonarInformation;
import com.mimevo.Activities.Settings.ContactInfo;
import com.mimevo.R;
import com.mimevo.Utils.HbcuApplication;
import com.mimevo.Utils.SharedPreference;
import com.mimevo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Job 37: the profile loads, is edited with a new photo from the camera, saved and mirrored to Firebase. */
    @Test
    public void editsTheProfile() throws Exception {
        Store.User u = Signed.user("Max", "Neal", "pass1234");
        // Greek "Y" with organisation "2" makes the Greek box ticked and orgEt show that
        // organisation's name.
        u.greek = "Y";
        u.orgId = "2";
        // The two favourites may be listed in either order, hence the regular expression that
        // allows both.
        fav(u, 3);
        fav(u, 2);
        ContactInfo a = launch(ContactInfo.class, Hub.settingsRow(R.id.tv_my_profile));
        idleUntil(() -> text(a, R.id.nameEt).equals("Max"));
        assertEquals("Alpha Kappa Alpha Sorority", text(a, R.id.orgEt));
        assertTrue(((CheckBox) a.findViewById(R.id.greekCheck)).isChecked());
        assertTrue(text(a, R.id.HBCUEt).matches("(Spelman College, Howard University|Howard University, Spelman College)"));

        // The first tap enters edit mode and changes the label to "Save & Continue".
        click(a, R.id.titleRightTv);
        assertEquals("Save & Continue", text(a, R.id.titleRightTv));
        type(a, R.id.nameEt, "Maxine");
        type(a, R.id.lnameEt, "Neal-Ortiz");
        takePhoto(a);

        // The second tap saves, and on success the label goes back to "Edit".
        click(a, R.id.titleRightTv);
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        assertEquals("Profile Updated Successfully", dialogText(R.id.txt_message));
        assertEquals("Edit", text(a, R.id.titleRightTv));
        assertEquals("Maxine", u.first);
        assertEquals("Neal-Ortiz", u.last);
        // The organisation stays "2" because the edit never touched it.
        assertEquals("2", u.orgId);
        // The uploaded photo is stored under the user's new profile path and is not empty.
        assertTrue(Signed.store().files.get(u.profile).length > 0);
        assertEquals("Maxine Neal-Ortiz", SharedPreference.getName(a));
        assertEquals("Maxine", firebase(u.id + "/first_name"));
        assertEquals("Neal-Ortiz", firebase(u.id + "/last_name"));
        // Firebase holds a longer address for the photo that ends with the stored path.
        assertTrue(((String) firebase(u.id + "/profile")).endsWith(u.profile));

        // OK on the success dialog moves on to the donor card screen.
        clickDialog(R.id.btn_submit);
        assertEquals(AddDonarInformation.class.getName(), started(a).getComponent().getClassName());
    }

    /** The form's checks: names, the organisation when Greek is ticked, and a photo when none is stored. */
    @Test
    public void refusesAnIncompleteProfile() {
        Store.User u = Signed.user("Ned", "Owen", "pass1234");
        ContactInfo a = launch(ContactInfo.class);
        // With the Greek box unticked, the organisation row is hidden.
        idleUntil(() -> text(a, R.id.nameEt).equals("Ned"));
        assertFalse(a.findViewById(R.id.orgLL).isShown());
        click(a, R.id.titleRightTv);
        // A single space counts as no first name.
        type(a, R.id.nameEt, " ");
        click(a, R.id.titleRightTv);
        assertEquals("Please enter first name", snackbar(a));
        type(a, R.id.nameEt, "Ned");
        type(a, R.id.lnameEt, "");
        click(a, R.id.titleRightTv);
        assertEquals("Please enter last name", snackbar(a));
        type(a, R.id.lnameEt, "Owen");
        click(a, R.id.greekCheck);
        assertTrue(a.findViewById(R.id.orgLL).isShown());
        click(a, R.id.titleRightTv);
        assertEquals("Please select organizations", snackbar(a));
        // Unticking Greek drops the organisation check, which leaves the missing photo as the last
        // error, and the screen stays in edit mode.
        click(a, R.id.greekCheck);
        click(a, R.id.titleRightTv);
        assertEquals("Please upload an image", snackbar(a));
        assertEquals("Save & Continue", text(a, R.id.titleRightTv));
    }

    /** Without its folder the camera is not started; a gallery picture without a file path is cropped from its URI. */
    @Test
    public void cameraNeedsItsFileAndAGalleryPictureNeedsNoPath() throws Exception {
        Signed.user("Ora", "Penn", "pass1234");
        ContactInfo a = launch(ContactInfo.class);
        idleUntil(() -> text(a, R.id.nameEt).equals("Ora"));
        click(a, R.id.titleRightTv);
        // Unlike takePhoto, this test does not redirect external storage, so the screen has
        // nowhere to create its image file and starts nothing.
        cameraApp();
        click(a, R.id.camera);
        click(a, R.id.cameraPic);
        assertNull(started(a));

        click(a, R.id.galleryPic);
        Intent pick = started(a);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The content resolver serves the JPEG bytes for this URI, so the screen can read the
        // picture without a file path.
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = started(a);
        // The crop screen receives the URI as a String under "imageUri".
        assertEquals(picked.toString(), crop.getStringExtra("imageUri"));
        Crop_Activity c = launch(Crop_Activity.class, crop);
        click(c, R.id.btn_crop);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
    }

    /** The camera takes a picture into the file the screen asked for, and Crop_Activity crops it. */
    private static void takePhoto(ContactInfo a) throws Exception {
        cameraApp();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());   // public folders sit in external storage, as on a phone
        File dir = new File(dcim, "Camera");
        // The screen's target file appears in DCIM/Camera, so the folder must exist before the
        // camera button is pressed.
        dir.mkdirs();

        click(a, R.id.camera);
        assertTrue(a.findViewById(R.id.cameraLayout).isShown());
        click(a, R.id.cameraPic);
        Intent capture = started(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The file the screen named for the shot is the only entry in the folder, so it is element
        // 0.
        File shot = dir.listFiles()[0];
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // A solid colour gives the crop and the upload real JPEG content to carry.
        picture.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The capture result carries no data, because the screen reads the picture from the file
        // it named.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);

        Intent crop = started(a);
        assertEquals(Crop_Activity.class.getName(), crop.getComponent().getClassName());
        Crop_Activity c = launch(Crop_Activity.class, crop);
        click(c, R.id.btn_crop);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // Robolectric does not deliver a finished activity's result back automatically, so the
        // crop result is handed to the profile screen by hand, which closes the camera panel.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        assertFalse(a.findViewById(R.id.cameraLayout).isShown());
    }

    private static void fav(Store.User u, int hbcu) {
        Store.Fav f = new Store.Fav();
        // Takes the store's lock, as other direct edits do, so the new id and the list change
        // happen together.
        synchronized (Signed.store()) {
            f.id = Signed.store().nextId();
            f.userId = u.id;
            f.hbcuId = hbcu;
            f.percent = "50";
            Signed.store().favs.add(f);
        }
    }

    private static Object firebase(String path) {
        // A one-element array lets the anonymous listener hand the value back to this method.
        Object[] out = new Object[1];
        HbcuApplication.getUserRef().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener fires asynchronously, so this waits until a value has arrived.
        idleUntil(() -> out[0] != null);
        return out[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
