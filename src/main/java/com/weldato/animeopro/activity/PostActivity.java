/*
 * Compose screen for one post whose kind comes from the EXTRA_TYPE_POST extra; family posts also
 * need a pad id. The user writes a message and may attach a picture taken with the camera or
 * picked from the gallery, which sets selectedPicturePath and shows a thumbnail built off the UI
 * thread. The confirm menu item calls send, which builds a PostEtablissement or PostFamille
 * stamped with the current time, passes it to PostManager.trySendPost and leaves the screen.
 * selectedPicturePath and the camera output uri are saved and restored, so a picture survives
 * recreation, including one taken while the camera app was open.
 */
package com.weldato.animeopro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import com.weldato.animeopro.PostManager;
import com.weldato.animeopro.R;
import com.weldato.animeopro.Utils;
import com.weldato.animeopro.post.PostEtablissement;
import com.weldato.animeopro.post.PostFamille;
import com.weldato.animeopro.utils.UtilsNavKt;

import java.io.File;
import java.io.IOException;

public class PostActivity extends Utils {
    /**
     * Extra keys and values callers use to choose the post kind; EXTRA_PAD_ID carries the pad id
     * that family posts need.
     */
    public static final String EXTRA_TYPE_POST = "EXTRA_TYPE_POST";
    public static final String EXTRA_TYPE_POST_ETAB = "EXTRA_TYPE_POST_ETAB";
    public static final String EXTRA_TYPE_POST_FAMILLE = "EXTRA_TYPE_POST_FAMILLE";
    public static final String EXTRA_PAD_ID = "EXTRA_PAD_ID";

    RelativeLayout imageRelativeLayout;
    ImageView cancelPicture;
    EditText textET;
    ImageButton selectPictureButton;
    ImageView thumbnailIV;

    private static final String SAVED_TAKE_PICTURE_RESULT_URI = "SAVED_TAKE_PICTURE_RESULT_URI";
    String selectedPicturePath;
    Uri takePictureResultUri;

    private static final String SAVED_SELECTED_PICTURE_PATH = "SAVED_SELECTED_PICTURE_PATH";
    /**
     * Request codes that tell onActivityResult which picker has returned.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 222;
    private static final int REQUEST_CODE_SELECT_EXISTING_PICTURE = 223;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent pad id reads as the default -1, so a family post without one fails at once.
        // With no type extra this test is false, because equals is called on the constant, and the
        // next check throws instead.
        if (EXTRA_TYPE_POST_FAMILLE.equals(getIntent().getStringExtra(EXTRA_TYPE_POST)) && -1 == getIntent().getIntExtra(EXTRA_PAD_ID, -1)) {
            throw new RuntimeException("EXTRA PAD ID");
        }
        if (null == getIntent().getStringExtra(EXTRA_TYPE_POST)) {
            throw new RuntimeException("EXTRA TYPE POST");
        }
        setContentView(R.layout.activity_post_etab);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.new_message_title);
        }

        imageRelativeLayout = findViewById(R.id.image_relativeLayout);
        cancelPicture = findViewById(R.id.cancel_picture);
        textET = findViewById(R.id.text);
        thumbnailIV = findViewById(R.id.thumbnail);
        selectPictureButton = findViewById(R.id.selectImageButton);
        selectPictureButton.setOnClickListener(selectPictureButtonCallback);
        cancelPicture.setOnClickListener(view -> cancelPicture());

        PostManager.syncSavedPosts(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_post_etab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_confirm:
                send();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    final View.OnClickListener selectPictureButtonCallback =
            view -> showSelectPictureDialog();

    /**
     * A message of only spaces counts as empty and keeps the screen open with a toast.
     * getStringExtra is non-null here because onCreate throws otherwise; a type matching neither
     * constant sends nothing and leaves the screen open.
     */
    private void send() {
        String message = textET.getText().toString();
        if (message.trim().length() == 0) {
            Toast.makeText(this, R.string.new_message_missing_message, Toast.LENGTH_SHORT).show();
            return;
        }
        if (getIntent().getStringExtra(EXTRA_TYPE_POST).equals(EXTRA_TYPE_POST_ETAB)) {
            PostManager.syncSavedPosts(this);
            // selectedPicturePath is null when no picture is attached.
            PostManager.trySendPost(this, new PostEtablissement(message, selectedPicturePath, System.currentTimeMillis()));
            finish();
        }
        else if (getIntent().getStringExtra(EXTRA_TYPE_POST).equals(EXTRA_TYPE_POST_FAMILLE)) {
            PostManager.syncSavedPosts(this);
            // The pad id was checked in onCreate, so the -1 default is not reached here.
            PostManager.trySendPost(this, new PostFamille(message, selectedPicturePath, System.currentTimeMillis(), getIntent().getIntExtra(EXTRA_PAD_ID, -1)));
            // Family posts leave through UtilsNavKt.goHomeAndClearTop rather than finish, unlike
            // structure posts.
            UtilsNavKt.goHomeAndClearTop(this);
        }
    }

    private void showSelectPictureDialog() {
        String[] choices = { getString(R.string.photo_camera),
                getString(R.string.photo_gallery) };
        ListAdapter adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, choices);
        new AlertDialog.Builder(this)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index and follows the order of choices: 0 for the
                        // camera, 1 for the gallery.
                        switch (which) {
                            case 0:
                                takePicture();
                                break;
                            case 1:
                                selectExistingPicture();
                                break;
                        }
                    }
                }).show();
    }

    /**
     * The name uses whole seconds, so 5000 ms gives the prefix JPEG_5_; createTempFile adds a
     * unique part before .jpg, so two pictures in the same second get different files. Returns
     * null when the file cannot be created, and takePicture then starts nothing.
     */
    private File createImageFile() {
        // Create an image file name
        String timeStamp = String.valueOf(System.currentTimeMillis()/1000);
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    private void takePicture() {
        // Without the required permissions it returns before creating a file or starting the
        // camera.
        if (!hasRequiredPermissions(this)) {
            return;
        }

        File imageFile = createImageFile();
        if (imageFile != null) {
            // The authority must match the FileProvider declared for the app; the camera app
            // writes the picture into the file behind this uri.
            takePictureResultUri = FileProvider.getUriForFile(this, "com.weldato.animeopro.fileprovider", imageFile);
            // The path is recorded before the camera starts, so onActivityResult can use it on
            // success and clear it on cancel.
            selectedPicturePath = imageFile.getPath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, takePictureResultUri);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        }
    }

    private void selectExistingPicture() {
        // Without file permission the gallery picker is not opened.
        if (hasPermissionFiles(this)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

            intent.setType("image/*");

            startActivityForResult(intent, REQUEST_CODE_SELECT_EXISTING_PICTURE);
        }
    }

    /**
     * Dropping the path means send attaches no picture and Back no longer asks for confirmation on
     * account of the picture; takePictureResultUri is left unchanged.
     */
    public void cancelPicture() {
        selectedPicturePath = null;
        thumbnailIV.setImageBitmap(null);
        cancelPicture.setVisibility(View.GONE);
        selectPictureButton.setVisibility(View.VISIBLE);
    }

    interface OnThumbnailCallback { void onThumbnail(@Nullable Bitmap bitmap); }

    /**
     * resizeImage runs on a background thread; onPostExecute then delivers the bitmap, possibly
     * null, to the callback on the UI thread.
     */
    private static void generateThumbnail(final String picturePath, final OnThumbnailCallback
            callback) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return resizeImage(picturePath);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                callback.onThumbnail(bitmap);
            }
        }.execute(null, null, null);
    }

    /**
     * The path is stored at once, before the thumbnail exists; the picture button and cancel icon
     * swap only when the bitmap arrives, even when it is null.
     */
    private void onPictureSelected(String path) {
        selectedPicturePath = path;
        generateThumbnail(selectedPicturePath, bitmap -> {
            thumbnailIV.setImageBitmap(bitmap);
            selectPictureButton.setVisibility(View.GONE);
            cancelPicture.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_SELECT_EXISTING_PICTURE
                && resultCode == RESULT_OK) {
            // A null result intent is ignored; otherwise the content uri is turned into a file
            // path with getPathFromUri.
            if (intent != null) {
                Uri uri = intent.getData();
                String path = getPathFromUri(this, uri);
                onPictureSelected(path);
            }
        }

        // The camera result carries no path: the picture is in the file chosen in takePicture, so
        // the stored path is reused. After a recreation during capture, the uri check passes
        // thanks to the value restored from the bundle.
        if (requestCode == REQUEST_CODE_TAKE_PICTURE &&
                resultCode == RESULT_OK &&
                takePictureResultUri != null) {
            onPictureSelected(selectedPicturePath);
        }
        // A cancelled camera leaves only the empty file made for it, so no picture stays chosen.
        if (requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode != RESULT_OK) {
            selectedPicturePath = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Only an empty message with no picture leaves at once; whitespace counts as text here,
        // unlike in send, so it triggers the confirmation.
        if (textET.getText().toString().isEmpty() && selectedPicturePath == null) {
            super.onBackPressed();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.new_message_confirm_cancel)
                    .setPositiveButton(R.string.generic_yes, (dialog, id) -> super.onBackPressed())
                    .setNegativeButton(R.string.generic_no, null)
                    .show();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Bitmaps are not kept in the bundle, so the thumbnail is rebuilt from the saved path;
            // with no picture chosen, the picture button stays.
            String savedPicturePath = savedInstanceState.getString(SAVED_SELECTED_PICTURE_PATH);
            if (savedPicturePath != null) {
                onPictureSelected(savedPicturePath);
            }
            // Restoring the uri lets a camera result that arrives after recreation pass the check
            // in onActivityResult.
            if (savedInstanceState.getString
                    (SAVED_TAKE_PICTURE_RESULT_URI) != null ) {
                takePictureResultUri = Uri.parse(savedInstanceState.getString
                        (SAVED_TAKE_PICTURE_RESULT_URI));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null path is stored as is, and onRestoreInstanceState skips it.
        outState.putString(SAVED_SELECTED_PICTURE_PATH, selectedPicturePath);
        if (takePictureResultUri != null) {
            outState.putString(SAVED_TAKE_PICTURE_RESULT_URI, takePictureResultUri.toString());
        }
    }
}
