/*
 * Robolectric tests of the proof form for action challenges. They cover reaching the form from a
 * detail's Continue button, the field checks in their fixed order, and the photo picker with its
 * runtime permissions and size limit. They also cover refusing a file that is no picture, showing
 * the server's refusal, and updating a proof passed in. The helpers act out the picker round trip:
 * they feed each started screen's result back into the form through shadows and serve a generated
 * PNG from a registered content URI. Outcomes are then checked in the Store's proofs and files.
 */
package com.mimevo.challenges;

import static com.mimevo.TestSupport.click;
import static com.mimevo.TestSupport.clickDialog;
import static com.mimevo.TestSupport.dialogText;
import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.launch;
import static com.mimevo.TestSupport.snackbar;
import static com.mimevo.TestSupport.started;
import static com.mimevo.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mimevo.Fragments.challenges.ActionChallengeDetail;
import com.mimevo.Fragments.challenges.ProofModel;
import com.mimevo.Fragments.challenges.SelectMediaOption;
import com.mimevo.Fragments.challenges.SubmitProof;
import com.mimevo.R;
import com.mimevo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** Job 50: the proof form of an action challenge, its checks, the picker and the upload. */
@RunWith(RobolectricTestRunner.class)
public class SubmitProofTest {
    /**
     * The three permissions the picker asks for; grant gives all of them to the application so the
     * gallery opens at once.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        Challenges.signIn();
    }

    @After
    public void tearDown() {
        Challenges.clean();
    }

    static void grant() {
        // Without this call the form asks for permissions before any picker opens, as
        // grantingThePermissionsOpensTheChosenPicker relies on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /** Taps the photo, chooses Gallery in SelectMediaOption, and returns the picker's intent. */
    static Intent chooseGallery(Activity form) {
        // The form first opens SelectMediaOption. Its result is fed back to the form, and the
        // looper is idled so the form can react and start its next screen. That screen is
        // returned: the gallery when permissions are held, otherwise a permission request.
        click(form, R.id.iv_proof_image);
        Intent chooser = started(form);
        assertEquals(SelectMediaOption.class.getName(), chooser.getComponent().getClassName());
        SelectMediaOption options = launch(SelectMediaOption.class, chooser);
        click(options, R.id.tv_gallery);
        // Choosing Gallery finishes the option screen with its result already set.
        assertTrue(options.isFinishing());
        shadowOf(form).receiveResult(chooser, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        // The form's handling of the result runs on the main looper, so it is idled before reading
        // what the form started.
        shadowOf(Looper.getMainLooper()).idle();
        return started(form);
    }

    /** The gallery hands back a PNG of the given size. */
    static void galleryReturns(Activity form, Intent gallery, int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank RGB image of width by height pixels, encoded as PNG in memory.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        // nanoTime keeps each URI distinct, so a second pick in the same test never meets a stream
        // that has already been read.
        Uri uri = Uri.parse("content://com.example.gallery/images/" + System.nanoTime());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Hands the URI back as the gallery's successful result, and idles so the form decodes it
        // before the test goes on.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickPhoto(Activity form, int width, int height) throws Exception {
        Intent gallery = chooseGallery(form);
        // Only the gallery path is accepted here, so callers must grant permissions first.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        galleryReturns(form, gallery, width, height);
    }

    static void fill(Activity form, String phone, String caption, String description) {
        type(form, R.id.et_phone_number, phone);
        type(form, R.id.et_caption, caption);
        type(form, R.id.et_short_description, description);
    }

    @Test
    public void sendsProofForAnActionChallenge() throws Exception {
        grant();
        Store.Challenge c = Challenges.make("college", "Food Drive", -1, 5);
        ActionChallengeDetail detail = ChallengeDetailTest.loaded(ActionChallengeDetail.class, ChallengeDetailTest.detail(c, 1));
        TextView button = detail.findViewById(R.id.tv_ch_join_now);
        // An action challenge without a proof from this user offers Continue.
        assertEquals("Continue", button.getText().toString());

        click(detail, R.id.tv_ch_join_now);
        Intent open = started(detail);
        assertEquals(SubmitProof.class.getName(), open.getComponent().getClassName());
        SubmitProof form = launch(SubmitProof.class, open);
        fill(form, "555-0100", "Sorting cans", "Two hours at the food bank.");
        pickPhoto(form, 320, 240);
        click(form, R.id.btn_submit_proof);
        // The thank-you dialog appears only after the upload answers, so the test waits for its
        // message.
        idleUntil(() -> dialogText(R.id.tv_msg) != null);
        assertEquals("Thank you for your submission.", dialogText(R.id.tv_msg));

        Store s = Challenges.store();
        Store.Proof proof;
        // The store is read under its own monitor, the same lock updatesAProofPassedIn takes to
        // add a proof.
        synchronized (s) {
            proof = s.proofs.stream().filter(p -> p.challengeId == c.id).findFirst().orElse(null);
        }
        assertEquals(Challenges.USER, proof.userId);
        assertEquals("555-0100", proof.phone);
        assertEquals("Sorting cans", proof.caption);
        // The proof's photo field is a key into the store's files, and the uploaded bytes under it
        // must not be empty.
        assertTrue(s.files.get(proof.photo).length > 0);

        clickDialog(R.id.OK);
        // Feeds the form's result back to the detail screen. The button then reads Proof Submitted
        // and no longer takes clicks, and a freshly loaded detail shows the same from the server.
        shadowOf(detail).receiveResult(open, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("Proof Submitted", button.getText().toString());
        assertFalse(button.isClickable());
        ActionChallengeDetail again = ChallengeDetailTest.loaded(ActionChallengeDetail.class, ChallengeDetailTest.detail(c, 1));
        assertEquals("Proof Submitted", ((TextView) again.findViewById(R.id.tv_ch_join_now)).getText().toString());
    }

    @Test
    public void checksEachFieldAndThePhotoInTurn() throws Exception {
        Store.Challenge c = Challenges.make("college", "Checks", -1, 5);
        SubmitProof form = launch(SubmitProof.class, new Intent().putExtra("challenge_id", String.valueOf(c.id)));
        // Each step is phone, caption, description and the expected message. A caption of one
        // space counts as missing. The image check comes last, and it fails because no photo was
        // picked.
        String[][] steps = {
                {"", "", "", "Please enter your phone number."},
                {"555-0100", " ", "", "Please enter a caption."},
                {"555-0100", "Caption", "", "Please enter a short description."},
                {"555-0100", "Caption", "Text", "Please upload an image."}};
        for (String[] step : steps) {
            fill(form, step[0], step[1], step[2]);
            click(form, R.id.btn_submit_proof);
            assertEquals(step[3], snackbar(form));
        }
        // Failed checks never send anything, so no proof exists for the challenge.
        assertTrue(Challenges.store().proofs.stream().noneMatch(p -> p.challengeId == c.id));
    }

    @Test
    public void grantingThePermissionsOpensTheChosenPicker() {
        Store.Challenge c = Challenges.make("college", "Permissions", -1, 5);
        SubmitProof form = launch(SubmitProof.class, new Intent().putExtra("challenge_id", String.valueOf(c.id)));

        // Without the grant, choosing Gallery starts a permission request, and its request code is
        // 4.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", chooseGallery(form).getAction());
        assertEquals(4, shadowOf(form).getLastRequestedPermission().requestCode);

        grant();
        // Answering request 4 with every permission granted makes the form start the gallery it
        // was asked for.
        form.onRequestPermissionsResult(4, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent gallery = started(form);
        assertNotNull(gallery);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
    }

    @Test
    public void refusesAPhotoOf4096PixelsOrMore() throws Exception {
        grant();
        Store.Challenge c = Challenges.make("college", "Big photo", -1, 5);
        SubmitProof form = launch(SubmitProof.class, new Intent().putExtra("challenge_id", String.valueOf(c.id)));
        fill(form, "555-0100", "Caption", "Text");

        // A photo 4096 pixels wide is refused with a toast and not kept, so submitting still asks
        // for an image; one 4095 wide is accepted.
        pickPhoto(form, 4096, 8);
        assertEquals("Image size is too large", ShadowToast.getTextOfLatestToast());
        click(form, R.id.btn_submit_proof);
        assertEquals("Please upload an image.", snackbar(form));

        pickPhoto(form, 4095, 8);
        click(form, R.id.btn_submit_proof);
        idleUntil(() -> dialogText(R.id.tv_msg) != null);
        assertEquals("Thank you for your submission.", dialogText(R.id.tv_msg));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: no picture gives no bitmap
    public void ignoresAFileThatIsNoPicture() {
        grant();
        Store.Challenge c = Challenges.make("college", "No picture", -1, 5);
        SubmitProof form = launch(SubmitProof.class, new Intent().putExtra("challenge_id", String.valueOf(c.id)));
        fill(form, "555-0100", "Caption", "Text");
        Intent gallery = chooseGallery(form);
        // These bytes are plain text, so decoding yields no bitmap and the form keeps no image.
        Uri notes = Uri.parse("content://com.example.gallery/files/notes");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(notes, new ByteArrayInputStream("no picture".getBytes()));
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(notes));
        click(form, R.id.btn_submit_proof);
        assertEquals("Please upload an image.", snackbar(form));
    }

    @Test
    public void showsTheServersRefusal() throws Exception {
        grant();
        // A bonus challenge takes no proof, so the server refuses the upload. Its message appears
        // as a snackbar, the loader hides and no thank-you dialog appears.
        Store.Challenge c = Challenges.make("bonus", "No proof here", -1, 5);
        SubmitProof form = launch(SubmitProof.class, new Intent().putExtra("challenge_id", String.valueOf(c.id)));
        fill(form, "555-0100", "Caption", "Text");
        pickPhoto(form, 40, 30);
        click(form, R.id.btn_submit_proof);
        idleUntil(() -> snackbar(form) != null);
        assertEquals("This challenge takes no proof.", snackbar(form));
        assertEquals(View.GONE, form.findViewById(R.id.loader).getVisibility());
        assertNull(dialogText(R.id.tv_msg));
    }

    @Test
    public void updatesAProofPassedIn() throws Exception {
        grant();
        Store.Challenge c = Challenges.make("college", "Update", -1, 5);
        Store.Proof old = new Store.Proof();
        Store s = Challenges.store();
        // Adds an existing proof under the store's lock, with an id from nextId so it cannot
        // collide with others.
        synchronized (s) {
            old.id = s.nextId();
            old.challengeId = c.id;
            old.userId = Challenges.USER;
            old.phone = "555-0100";
            old.caption = "Old caption";
            old.description = "Old text";
            old.photo = "uploads/proof/old.jpg";
            s.proofs.add(old);
        }
        // The model mirrors that proof with every id as a string, the form the screen receives
        // under proof_model.
        ProofModel model = new ProofModel();
        model.setId(String.valueOf(old.id));
        model.setChallenge_id(String.valueOf(c.id));
        model.setUser_id(String.valueOf(Challenges.USER));
        model.setPhone(old.phone);
        model.setCaption(old.caption);
        model.setDescription(old.description);
        model.setPhoto(old.photo);

        // Passing proof_model switches the form into update mode: its button reads Update and the
        // fields start filled from the model.
        SubmitProof form = launch(SubmitProof.class, new Intent().putExtra("challenge_id", String.valueOf(c.id)).putExtra("proof_model", model));
        idleUntil(() -> form.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals("Update", ((Button) form.findViewById(R.id.btn_submit_proof)).getText().toString());
        assertEquals("Old caption", ((EditText) form.findViewById(R.id.et_caption)).getText().toString());

        type(form, R.id.et_caption, "New caption");
        pickPhoto(form, 40, 30);
        click(form, R.id.btn_submit_proof);
        idleUntil(() -> dialogText(R.id.tv_msg) != null);
        assertEquals("Your submission has been updated successfully", dialogText(R.id.tv_msg));
        // The stored proof object itself changes, so this is an update rather than a new proof.
        // Its photo moves to a new path under uploads/proof/.
        assertEquals("New caption", old.caption);
        assertTrue(old.photo.startsWith("uploads/proof/") && !old.photo.equals("uploads/proof/old.jpg"));

        clickDialog(R.id.OK);
        assertTrue(form.isFinishing());
        // Closing the dialog finishes the form, and the updated model travels back under
        // proof_model.
        ProofModel back = (ProofModel) shadowOf(form).getResultIntent().getSerializableExtra("proof_model");
        assertEquals("New caption", back.getCaption());
    }
}
