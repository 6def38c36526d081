/*
 * Robolectric tests of choosing a picture for a post, from the camera or the gallery. Each test
 * opens a post screen, taps the picture button and one dialog item, then feeds the recorded intent
 * back as an activity result. The helpers choose, thumbnail and waitForThumbnail carry that path.
 * The ServerRule records what the app sends, so each test writes a post and compares the stored
 * image bytes with the photo it supplied. setUp stores the harness password and grants the camera
 * and storage permissions before any activity starts.
 */
package com.weldato.animeopro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.weldato.animeopro.AppHarness;
import com.weldato.animeopro.R;

import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics makes Bitmap.compress and bitmap decoding work on real pixels, which photo and
 * the thumbnail checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostPictureTest {

    /**
     * Must equal the authority of the manifest's FileProvider: resolveContentProvider looks the
     * provider up by this string, and the camera's output Uri is checked against it.
     */
    private static final String AUTHORITY = "com.weldato.animeopro.fileprovider";
    @Rule
    public final AppHarness.ServerRule server = new AppHarness.ServerRule();
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // With the harness's own password stored, calls to the test server pass its check; a wrong
        // one ends in a 401 and a logout, as ApiClientTest shows.
        AppHarness.storeCredentials(AppHarness.PASSWORD);
        // Granted before any activity starts, so a check on these permissions finds nothing
        // missing and the next started activity is the camera or gallery intent that choose reads.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A 640×480 bitmap filled with one blue, JPEG-encoded at quality 90. The tests compare these
     * exact bytes with the image the server receives, so the app must send the file as written,
     * not a re-encoded copy.
     */
    private static byte[] photo() {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 136, 229));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Taps the picture button and the given choice: 0 the camera, 1 the gallery. */
    private static Intent choose(PostActivity activity, int choice) {
        // The dialog is read as the latest one Robolectric saw, so the click and the item tap must
        // follow each other; the intent returned is the one the caller later feeds back through
        // receiveResult.
        activity.findViewById(R.id.selectImageButton).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(choice);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static Bitmap thumbnail(PostActivity activity) {
        Drawable drawable = ((ImageView) activity.findViewById(R.id.thumbnail)).getDrawable();
        // Null while no picture is shown; the cast assumes a shown picture is held as a
        // BitmapDrawable.
        return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
    }

    private static void waitForThumbnail(PostActivity activity) throws InterruptedException {
        // The thumbnail appears asynchronously, so this polls; the visibility checks then pin the
        // rule that a shown picture hides the select button and shows the cancel one.
        AppHarness.waitUntil(() -> thumbnail(activity) != null);
        assertEquals(View.GONE, activity.findViewById(R.id.selectImageButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cancel_picture).getVisibility());
    }

    @Test
    public void cameraPictureShowsAsThumbnailAndTravelsWithThePost() throws Exception {
        // The phone creates the manifest's providers; Robolectric leaves that to its host. Only this
        // test does, as FileProvider keeps the folders of the first test that creates it.
        Robolectric.buildContentProvider(FileProvider.class)
                .create(context.getPackageManager().resolveContentProvider(AUTHORITY, PackageManager.GET_META_DATA));
        PostActivity activity = PostActivityTest.open(PostActivity.EXTRA_TYPE_POST_ETAB, -1);
        // A cancelled camera leaves no picture chosen, so Back leaves at once.
        shadowOf(activity).receiveResult(choose(activity, 0), Activity.RESULT_CANCELED, null);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        Intent camera = choose(activity, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told to write into this content Uri, which is why the RESULT_OK below
        // passes null data instead of an image.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(AUTHORITY, output.getAuthority());

        // The test plays the camera app: it writes the JPEG through the resolver to the given Uri,
        // which the provider created above maps to a file.
        byte[] photo = photo();
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            out.write(photo);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        waitForThumbnail(activity);

        // Sending the post must upload the exact bytes the camera wrote.
        PostActivityTest.write(activity, "Photo de la fête");
        AppHarness.waitUntil(() -> server.posts().size() == 1);
        assertArrayEquals(photo, server.posts().get(0).image);
    }

    @Test
    public void galleryPictureIsCopiedShownAndSent() throws Exception {
        PostActivity activity = PostActivityTest.open(PostActivity.EXTRA_TYPE_POST_FAMILLE, 7);
        Intent gallery = choose(activity, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());

        byte[] photo = photo();
        // A media Uri that no real provider serves here; the shadow resolver hands out the
        // registered stream for it, so the app must read the picture through the content resolver.
        Uri picked = Uri.parse("content://media/external/images/media/42");
        shadowOf(context.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
        // Unlike the camera, the gallery answers with the picked Uri as the result's data.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        waitForThumbnail(activity);

        PostActivityTest.write(activity, "Au revoir");
        AppHarness.waitUntil(() -> server.posts().size() == 1);
        // Pad 7 was passed when the screen opened, and it must travel with the post.
        assertEquals(Integer.valueOf(7), server.posts().get(0).padId);
        assertArrayEquals(photo, server.posts().get(0).image);
    }

    @Test
    public void cancelAndRecreationKeepTheRightStateAndAVanishedFileIsLeftOut() throws Exception {
        ActivityController<PostActivity> controller = Robolectric.buildActivity(PostActivity.class,
                new Intent(context, PostActivity.class).putExtra(PostActivity.EXTRA_TYPE_POST, PostActivity.EXTRA_TYPE_POST_ETAB))
                .setup();
        // With no picture chosen, recreation must leave the select button visible; the idle lets
        // posted main-thread work run before the check.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.selectImageButton).getVisibility());

        // A file Uri in the app's external files folder, outside the Pictures folder that the loop
        // below empties.
        File file = new File(context.getExternalFilesDir(null), "photo.jpg");
        Files.write(file.toPath(), photo());
        Uri picked = Uri.fromFile(file);
        Intent gallery = choose(controller.get(), 1);
        shadowOf(controller.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        waitForThumbnail(controller.get());
        // The chosen picture must survive recreation, so the new activity shows the thumbnail
        // again.
        controller.recreate();
        waitForThumbnail(controller.get());

        // Cancelling clears the thumbnail and brings the select button back.
        controller.get().findViewById(R.id.cancel_picture).performClick();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.selectImageButton).getVisibility());
        assertNull(thumbnail(controller.get()));

        gallery = choose(controller.get(), 1);
        shadowOf(controller.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        waitForThumbnail(controller.get());
        // Deleting every copy in the external Pictures folder makes the chosen picture vanish
        // before the post is sent; the post must then go without an image rather than fail.
        for (File copy : context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles()) {
            assertTrue(copy.delete());
        }
        PostActivityTest.write(controller.get(), "Sans photo");
        AppHarness.waitUntil(() -> server.posts().size() == 1);
        assertNull(server.posts().get(0).image);
    }
}
