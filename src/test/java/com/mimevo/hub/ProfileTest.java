/*
 * Checks the profile screen that follows sign-up. openProfile signs up and continues past
 * SkipActivity. The pickers run as separate SelectHBCU activities, opened for a result. picker
 * launches one, tap and ticked drive its list, and save hands its result back to the profile by
 * hand. The photo path is played out in full: a camera writes a file, the crop screen squares it,
 * and on Continue the picture is uploaded. Each test then checks the stored user. The static
 * selections in Constants are cleared before each test because they outlive any single activity.
 */
package com.mimevo.hub;

import static com.mimevo.TestSupport.*;
import static com.mimevo.hub.Hub.cls;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.OtherActivities.Crop_Activity;
import com.mimevo.Activities.SignUp.ProfileScreen;
import com.mimevo.Activities.SignUp.SelectBank;
import com.mimevo.Activities.SignUp.SelectHBCU;
import com.mimevo.Activities.signup_options.SkipActivity;
import com.mimevo.R;
import com.mimevo.Utils.Constants;
import com.mimevo.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Job 6: completing the profile after sign-up, with the HBCU and organisation pickers and the photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    @Before
    public void setUp() {
        backend();
        // idsSave and orgIdsSave are static, so without clearing them one test's picks would show
        // as ticked in the next test's picker.
        Constants.idsSave.clear();
        Constants.orgIdsSave.clear();
    }

    /** Signs up and taps Continue on the skip screen: the profile screen. */
    private static ProfileScreen openProfile(String email) {
        // SignUpTest.signUp returns the intent that opens SkipActivity after registering the
        // email.
        SkipActivity skip = launch(SkipActivity.class, SignUpTest.signUp(email));
        click(skip, R.id.btn_continue);
        return launch(ProfileScreen.class, started(skip));
    }

    /** The picker the profile has opened for a result, with its list loaded. */
    private static SelectHBCU picker(ShadowActivity.IntentForResult open) {
        SelectHBCU sel = launch(SelectHBCU.class, open.intent);
        RecyclerView list = sel.findViewById(R.id.selectHBCUList);
        // The picker's list loads asynchronously; rows can be tapped only once the adapter is set.
        idleUntil(() -> list.getAdapter() != null);
        return sel;
    }

    private static void tap(SelectHBCU sel, int... positions) {
        RecyclerView list = sel.findViewById(R.id.selectHBCUList);
        for (int p : positions) {
            // Scrolls first, because findViewHolderForAdapterPosition returns null for a row that
            // has not been laid out, and longer lists run past the screen.
            list.scrollToPosition(p);
            idleUntil(() -> true);
            list.findViewHolderForAdapterPosition(p).itemView.performClick();
            idleUntil(() -> true);
        }
    }

    /** Save on the picker, and its result handed back to the profile. */
    private static void save(ProfileScreen profile, ShadowActivity.IntentForResult open, SelectHBCU sel) {
        // titleRightTv is the picker's save control, and it must set RESULT_OK before its result
        // is passed on.
        click(sel, R.id.titleRightTv);
        assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
        // The shadow does not route results between activities, so the picker's result is
        // delivered to the profile with the intent it was opened by.
        shadowOf(profile).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
    }

    @Test
    public void profileWithSchoolsOrganisationAndPhotoGoesOnToTheBank() throws Exception {
        ProfileScreen profile = openProfile("profile1@example.com");
        type(profile, R.id.nameEt, "Maya");
        type(profile, R.id.lnameEt, "Lewis");

        click(profile, R.id.HBCUEt);
        ShadowActivity.IntentForResult open = shadowOf(profile).getNextStartedActivityForResult();
        // Request codes tell the results apart: 100 for schools, 101 for the organisation, 105 for
        // the crop screen.
        assertEquals(100, open.requestCode);
        SelectHBCU sel = picker(open);
        // Positions 1 to 5 give the five schools named below; position 0 is N/A, as the second
        // test shows.
        tap(sel, 1, 2, 3, 4, 5);
        save(profile, open, sel);
        assertEquals("Howard University,Spelman College,Morehouse College,Hampton University,Florida A&M University",
                ((TextView) profile.findViewById(R.id.HBCUEt)).getText().toString());

        click(profile, R.id.greekCheck);
        // Ticking greekCheck reveals the organisation field, and Continue then also requires an
        // organisation.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.orgLL).getVisibility());
        click(profile, R.id.orgEt);
        open = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(101, open.requestCode);
        sel = picker(open);
        tap(sel, 1);
        save(profile, open, sel);
        click(profile, R.id.anonymous);

        // the photo: the camera writes its picture, the crop screen squares it
        cameraApp();
        // as on a device, DCIM lies in the external storage that the file provider shares
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // The app saves camera shots under DCIM/Camera; the folder is made here, and the second
        // test shows that without it the camera is not started.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        click(profile, R.id.camera);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.cameraLayout).getVisibility());
        click(profile, R.id.cameraPic);
        open = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, open.intent.getAction());
        // Before starting the camera the app created the empty target file, and the test plays the
        // camera by writing a 300x200 JPEG into it.
        File shot = dir.listFiles()[0];
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF2E9E4F);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A camera that writes to its output file returns RESULT_OK with no data, and that result
        // makes the profile open the crop screen.
        shadowOf(profile).receiveResult(open.intent, Activity.RESULT_OK, null);
        open = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(105, open.requestCode);
        assertEquals(Crop_Activity.class.getName(), cls(open.intent));
        Crop_Activity crop = launch(Crop_Activity.class, open.intent);
        Bitmap shown = ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.cropImage)).getDrawable()).getBitmap();
        // The crop screen squares the 300x200 picture to its shorter side, giving 200x200.
        assertEquals(200, shown.getWidth());
        assertEquals(200, shown.getHeight());
        click(crop, R.id.btn_crop);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(profile).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, profile.findViewById(R.id.cameraLayout).getVisibility());

        while (started(profile) != null) ; // the screens opened for results so far
        // The loop above took every activity started so far, so the next started intent can only
        // come from Continue.
        click(profile, R.id.terms_conditions);
        click(profile, R.id.btn_continue);
        idleUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent bank = started(profile);
        assertEquals(SelectBank.class.getName(), cls(bank));
        assertEquals(Constants.ProfileScreenType, bank.getStringExtra(Constants.ScreenOpenType));
        // Going to the bank screen replaces the task, so back cannot return to the profile.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, bank.getFlags());

        Store s = backend().store();
        Store.User u = s.userByEmail("profile1@example.com");
        assertEquals("Maya Lewis", u.name());
        assertEquals("Y", u.greek);
        assertEquals("2", u.orgId);
        assertEquals("1", u.anonymous);
        // Once the profile is saved the user's signupLevel is "2", and that level belongs to the
        // bank step.
        assertEquals("2", u.signupLevel);
        StringBuilder favs = new StringBuilder();
        for (Store.Fav f : s.favs(u, false)) favs.append(f.hbcuId).append(':').append(f.percent).append(' ');
        assertEquals("2:20 3:20 4:20 5:20 6:20 ", favs.toString());
        // The upload is stored under the file name kept in u.profile; the message shows that name
        // if nothing was stored.
        byte[] photo = s.files.get(u.profile);
        assertNotNull(u.profile, photo);
        // The stored bytes begin with JPEG's start-of-image marker, so an encoded picture, not an
        // empty body, reached the store.
        assertEquals((byte) 0xFF, photo[0]);
        assertEquals((byte) 0xD8, photo[1]);
    }

    /** Without its folder the camera is not started; a gallery picture without a file path goes to the crop screen by its URI. */
    @Test
    public void cameraNeedsItsFileAndAGalleryPictureNeedsNoPath() {
        // No DCIM/Camera folder is made in this test, so the camera app has nowhere to write.
        ProfileScreen profile = openProfile("profile4@example.com");
        cameraApp();
        while (shadowOf(profile).getNextStartedActivityForResult() != null) ;
        // Opens the camera/gallery choice; with no folder, the camera tap starts nothing.
        click(profile, R.id.camera);
        click(profile, R.id.cameraPic);
        assertNull(shadowOf(profile).getNextStartedActivityForResult());

        click(profile, R.id.galleryPic);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        // A content URI has no file path, so the profile must pass the URI itself to the crop
        // screen.
        Uri picked = Uri.parse("content://media/external/images/media/8");
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        // The crop screen gets the URI as a string extra named imageUri.
        assertEquals(picked.toString(), crop.intent.getStringExtra("imageUri"));
    }

    /** The positions the picker shows ticked. */
    private static String ticked(SelectHBCU sel) {
        // Concatenates the ticked positions as digits, for example "12347"; this works only while
        // positions stay below 10.
        RecyclerView list = sel.findViewById(R.id.selectHBCUList);
        StringBuilder b = new StringBuilder();
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            idleUntil(() -> true);
            if (list.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.selectedImg).getVisibility() == View.VISIBLE) b.append(p);
        }
        return b.toString();
    }

    @Test
    public void pickerRulesNaFiveSchoolsOneOrganisationAndBackDiscards() {
        ProfileScreen profile = openProfile("profile2@example.com");
        click(profile, R.id.HBCUEt);
        ShadowActivity.IntentForResult open = shadowOf(profile).getNextStartedActivityForResult();
        SelectHBCU sel = picker(open);
        // N/A at 0 clears every school: after ticking 1 and 2, ticking 0 leaves only 0, and then
        // ticking 3 drops N/A again.
        tap(sel, 1, 2, 0);
        assertEquals("0", ticked(sel));
        tap(sel, 3);
        assertEquals("3", ticked(sel));
        // At most five schools: 3, 1, 2, 4 and 5 make five, and the tap on 6 is refused with a
        // toast and left unticked.
        tap(sel, 1, 2, 4, 5, 6);
        assertEquals("Oops! You can only select five schools.", ShadowToast.getTextOfLatestToast());
        assertEquals("12345", ticked(sel));
        tap(sel, 0);
        assertEquals("0", ticked(sel));
        tap(sel, 1, 2, 3, 4, 5);
        // A second tap on 5 unticks it, leaving four, so save is refused with a toast and the
        // picker stays open.
        tap(sel, 5);
        click(sel, R.id.titleRightTv);
        assertEquals("Please select your 5 HBCUs.", ShadowToast.getTextOfLatestToast());
        assertFalse(sel.isFinishing());
        // Ticking 7 makes five again, so save now succeeds.
        tap(sel, 7);
        save(profile, open, sel);

        click(profile, R.id.HBCUEt);
        open = shadowOf(profile).getNextStartedActivityForResult();
        sel = picker(open);
        assertEquals("12347", ticked(sel));
        // Unticking 7 and ticking 6 and then pressing back discards the change; the reopened
        // picker still shows 12347.
        tap(sel, 7, 6);
        sel.onBackPressed();
        click(profile, R.id.HBCUEt);
        open = shadowOf(profile).getNextStartedActivityForResult();
        sel = picker(open);
        assertEquals("12347", ticked(sel));
        save(profile, open, sel);
        assertEquals("Howard University,Spelman College,Morehouse College,Hampton University,North Carolina A&T State University",
                ((TextView) profile.findViewById(R.id.HBCUEt)).getText().toString());
        click(profile, R.id.HBCUEt);
        open = shadowOf(profile).getNextStartedActivityForResult();
        sel = picker(open);
        // A single tap on 0 leaves N/A alone, which save accepts and the field shows as "N/A".
        tap(sel, 0);
        save(profile, open, sel);
        assertEquals("N/A", ((TextView) profile.findViewById(R.id.HBCUEt)).getText().toString());

        click(profile, R.id.greekCheck);
        click(profile, R.id.orgEt);
        open = shadowOf(profile).getNextStartedActivityForResult();
        sel = picker(open);
        // Saving the organisation picker with nothing ticked is refused.
        click(sel, R.id.titleRightTv);
        assertEquals("Please select atleast 1 option.", ShadowToast.getTextOfLatestToast());
        // The organisation picker takes one choice: ticking 3 after 1 leaves only 3.
        tap(sel, 1, 3);
        assertEquals("3", ticked(sel));
        save(profile, open, sel);
        assertEquals("Delta Sigma Theta Sorority", ((TextView) profile.findViewById(R.id.orgEt)).getText().toString());
    }

    /** The snackbar after tapping Continue; waits for it to go, so the next one is read alone. */
    private static String next(ProfileScreen profile) {
        click(profile, R.id.btn_continue);
        String text = snackbar(profile);
        // Runs five seconds of main-looper time after reading the text.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        return text;
    }

    @Test
    public void checksStopAtTheFirstMissingFieldAndAStoredPictureNeedsNoUpload() {
        ProfileScreen profile = openProfile("profile3@example.com");
        // Continue checks the fields in order and reports only the first one missing, so each fix
        // brings up the next message.
        assertEquals("Please enter your first name.", next(profile));
        type(profile, R.id.nameEt, "Ian");
        assertEquals("Please enter your last name.", next(profile));
        type(profile, R.id.lnameEt, "Reed");
        assertEquals("Please select your 5 HBCUs.", next(profile));
        click(profile, R.id.HBCUEt);
        ShadowActivity.IntentForResult open = shadowOf(profile).getNextStartedActivityForResult();
        SelectHBCU sel = picker(open);
        tap(sel, 1, 2, 3, 4, 5);
        save(profile, open, sel);
        click(profile, R.id.greekCheck);
        assertEquals("Please select your organization.", next(profile));
        // Unticking greekCheck drops the organisation requirement, so the next missing item is the
        // picture.
        click(profile, R.id.greekCheck);
        assertEquals("Please upload a profile picture.", next(profile));

        // a picture already stored for the user (as a Facebook sign-up keeps one) needs no upload
        String stored = backend().baseUrl().replace("api/", "") + "uploads/profile/fb.png";
        // With a stored picture URL, Continue goes past the picture check without uploading
        // anything.
        com.mimevo.Utils.SharedPreference.setProfilePic(stored, profile);
        assertEquals("Please agree to the terms and conditions.", next(profile));
        click(profile, R.id.terms_conditions);
        while (started(profile) != null) ;
        // The loop above emptied the started activities, so the next one is what Continue opens.
        click(profile, R.id.btn_continue);
        idleUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(SelectBank.class.getName(), cls(started(profile)));
        Store.User u = backend().store().userByEmail("profile3@example.com");
        // greekCheck was ticked and then unticked, so greek is "N" with no organisation, and
        // anonymous stays "0" because it was never tapped.
        assertEquals("N", u.greek);
        assertEquals("", u.orgId);
        assertEquals("0", u.anonymous);
    }
}
