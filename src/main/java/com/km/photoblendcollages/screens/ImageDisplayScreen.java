/*
 * Shows a saved image at full resolution and offers delete, move-to-gallery and share actions on
 * the path passed in the "imgPath" extra. Move uses findCameraDirectory to pick a folder under
 * DCIM, renames the file there and asks the media scanner to index it. Delete removes only the
 * image file itself. Both confirm through a dialog and close the screen afterwards.
 */
package com.km.photoblendcollages.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.photoblendcollages.R;

import java.io.File;

public class ImageDisplayScreen extends Activity {

    private ImageView imageView;
    String imagePath;

    /**
     * Returns the destination folder for a move. DCIM/Camera is used whenever it is an existing
     * directory. Otherwise the busiest DCIM subfolder is used, and the public Pictures directory
     * is the last resort.
     */
    public File findCameraDirectory() {
        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDir = new File(dcimDir, "Camera");
        int mostEntries = 0;
        // Only when DCIM/Camera is missing, or is not a directory, are the other DCIM subfolders
        // scanned.
        if (!cameraDir.exists() || !cameraDir.isDirectory()) {
            File[] files = dcimDir.listFiles();
            cameraDir = null;
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        // listFiles on an unreadable folder returns null; such a folder is skipped.
                        File[] entries = file.listFiles();
                        if (entries != null && entries.length > mostEntries) {
                            // Excluded folders never raise mostEntries, so a large ".thumbnails"
                            // folder cannot block a smaller real one. A strict comparison means
                            // the first of two equally full folders wins.
                            if (!file.getName().equalsIgnoreCase(".thumbnails") && !file.getName().equalsIgnoreCase("Facebook")) {
                                mostEntries = entries.length;
                                cameraDir = file;
                            }
                        }
                    }
                }
            }
            if (cameraDir == null) {
                cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            }

        }
        return cameraDir;
    }

    @Override
    public void onBackPressed() {
        if (AdManager.isAdLoaded(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_display_screen);
        imageView = (ImageView) this.findViewById(R.id.imageview_showimage);
        imagePath = getIntent().getStringExtra("imgPath");
        // The file is decoded at its full size with no scaling. If decoding fails, decodeFile
        // returns null and the view shows no image.
        imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        imageView.invalidate();
        if (AdManager.isAdLoaded(getApplication())) {
            AdManager.showAd();
        }
    }

    public void onDelete(View view) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.txt_delete_file))
                .setMessage(getString(R.string.txt_are_you_sure_want_to_Delete_file_permanently))
                .setPositiveButton(getString(R.string.txt_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the file itself is deleted, and the toast appears only when that
                        // delete succeeded. The screen closes either way.
                        if (new File(imagePath).delete())
                            Toast.makeText(ImageDisplayScreen.this, R.string.creation_deleted, Toast.LENGTH_SHORT).show();
                        ImageDisplayScreen.this.finish();

                    }
                })
                .setNegativeButton(getString(R.string.txt_no), null)
                .show();
    }

    public void onMoveGallery(View view) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.move_file)
                .setMessage(getString(R.string.txt_are_you_sure_want_to_move_to_photo_to_gallery))
                .setPositiveButton(getString(R.string.txt_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        File f = new File(imagePath);
                        File dest = new File(findCameraDirectory(), f.getName());
                        // renameTo does not copy across filesystems. It returns false in that
                        // case, and the file is left in place.
                        boolean moved = f.renameTo(dest);
                        if (moved) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            final Uri contentUri = Uri.fromFile(dest);
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);
                            Toast.makeText(ImageDisplayScreen.this, getString(R.string.txt_your_photo_moved_to_gallery_you_can_view_in_camera), Toast.LENGTH_SHORT).show();
                        }
                        // The screen finishes whether or not the move succeeded.
                        ImageDisplayScreen.this.finish();
                    }
                })
                .setNegativeButton(getString(R.string.txt_no), null)
                .show();

    }

    public void onShare(View v) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            // The file is shared as a plain file Uri, and the type is always image/png.
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(new File(imagePath)));
            startActivity(Intent
                    .createChooser(
                            shareIntent,
                            getString(R.string.txt_my_photo)));
        } catch (Exception e) {
           // Errors from starting the share chooser are logged only, and the user is not told.
           Log.v("KM","Error sharing photo");
        }
    }

}
