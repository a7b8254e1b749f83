/*
 * Shows one saved image scaled to the screen and offers delete, move-to-gallery, share and edit
 * actions from an options panel that the Tools button toggles. onCreate reads the "imgPath" extra
 * and the display size before it builds the ImageLoader, and every action works on that one path.
 * Edit waits for CutActivity.isReady by posting messages to handler, and each message calls onEdit
 * again while a single LoadingHelper stays on screen. onDestroy drops those pending messages and
 * clears the loader. Delete also removes the work files derived from the image name, and move
 * renames the file into the folder that findCameraDirectory picks, then asks the media scanner to
 * index it.
 */
package com.km.photoblendcollages.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.photoblendcollages.R;
import com.km.photoblendcollages.loader.ImageLoader;
import com.km.photoblendcollages.util.EditorState;
import com.km.photoblendcollages.util.LoadingHelper;

import java.io.File;

public class AdvancedImageDisplayScreen extends Activity {

    private ImageView imageView;
    String imagePath;
    ImageLoader imageLoader;
    LinearLayout optionsPanel;
    /**
     * Display size in pixels, filled by loadScreenMetrics and passed to ImageLoader as the bounds
     * for decoding the image.
     */
    private int screenWidth, screenHeight;
    /**
     * Non-null only while onEdit is waiting for the editor to become ready. It is hidden and
     * cleared once the editor opens.
     */
    private LoadingHelper progressDialog;

    /**
     * The callback ignores the message contents, so any message posted here, whatever its what
     * value, runs onEdit(null) on the main thread.
     */
    private android.os.Handler handler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            onEdit(null);
            return true;
        }
    });

    /**
     * Reads the full metrics of the default display. onCreate must call this before it constructs
     * ImageLoader, or the loader would get zero width and height.
     */
    private void loadScreenMetrics() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
    }


    /**
     * Returns DCIM/Camera when that path is an existing directory, without looking inside it.
     * Otherwise it returns the DCIM subfolder that has the most entries, skipping ".thumbnails"
     * and "Facebook" by name in any case. If no subfolder has at least one listable entry, it
     * falls back to the public Pictures directory.
     */
    public File findCameraDirectory() {
        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDir = new File(dcimDir, "Camera");
        int mostEntries = 0;
        if (!cameraDir.exists() || !cameraDir.isDirectory()) {
            File[] files = dcimDir.listFiles();
            cameraDir = null;
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        File[] entries = file.listFiles();
                        // Because the comparison is strict, a tie keeps the folder found first,
                        // and an empty folder is never chosen. For example, with "100ANDRO"
                        // holding 12 entries and "Screenshots" holding 12, whichever listFiles
                        // returned first wins.
                        if (entries != null && entries.length > mostEntries) {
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
        // An ad is shown, if one is loaded, before the normal back handling finishes the screen.
        if (AdManager.isAdLoaded(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    public void onClickTools(View v) {
        // Any state other than VISIBLE, including INVISIBLE, counts as hidden, so the next tap
        // shows the panel.
        if (optionsPanel.getVisibility() == View.VISIBLE) {
            optionsPanel.setVisibility(View.GONE);
        } else {
            optionsPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advancedimagescreen);
        loadScreenMetrics();
        imageView = (ImageView) this.findViewById(R.id.imageview_showimage);
        optionsPanel = (LinearLayout) this.findViewById(R.id.popupLayoutOption);

        // The panel starts hidden, so the first Tools tap opens it.
        optionsPanel.setVisibility(View.GONE);
        imagePath = getIntent().getStringExtra("imgPath");
        Log.e("KM", "image path :  " + imagePath);
        imageLoader = new ImageLoader(this, screenWidth, screenHeight);
        imageLoader.display(imagePath, imageView);
        if (AdManager.isAdLoaded(getApplication())) {
            AdManager.showAd();
        }
    }

    /**
     * Deletes the shown file and its work files, in the folder named by its base name with
     * EditorState.CUT_MARKER removed.
     */
    public void onDelete(View view) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.txt_delete_file))
                .setMessage(getString(R.string.txt_are_you_sure_want_to_Delete_file_permanently))
                .setPositiveButton(getString(R.string.txt_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        File f = new File(imagePath);
                        boolean deleted = f.delete();
                        // The file name must contain a dot, because lastIndexOf returns -1
                        // otherwise and substring then throws.
                        String baseName = f.getName().substring(0, f.getName().lastIndexOf("."));
                        baseName = baseName.replace(EditorState.CUT_MARKER, "");
                        // For "123_cut.png" the work files are "123/original.png" and "123/cutout.png".
                        File originalFile = new File(f.getParent() + File.separatorChar + baseName + EditorState.ORIGINAL_SUFFIX + ".png");
                        File cutoutFile = new File(f.getParent() + File.separatorChar + baseName + EditorState.CUTOUT_SUFFIX + ".png");
                        // The work files are removed whether or not deleting the shown image
                        // succeeded.
                        if (originalFile.exists()) {
                            originalFile.delete();
                        }
                        if (cutoutFile.exists()) {
                            cutoutFile.delete();
                        }
                        if (deleted) {
                            Toast.makeText(AdvancedImageDisplayScreen.this, getString(R.string.txt_previously_cut_photo_deleted), Toast.LENGTH_SHORT).show();
                        }
                        // The screen closes in every case. Only the toast depends on the main
                        // delete succeeding.
                        AdvancedImageDisplayScreen.this.finish();

                    }
                })
                .setNegativeButton(getString(R.string.txt_no), null)
                .show();
    }

    @Override
    protected void onDestroy() {
        if (imageView != null) {

            imageView.destroyDrawingCache();
            imageView = null;
        }
        if (imageLoader != null) {
            imageLoader.clear();
        }
        // The edit retry loop ends with the screen.
        handler.removeCallbacksAndMessages(null);
        // This only asks the VM to collect the released bitmaps. It does not force a collection.
        System.gc();
        super.onDestroy();
    }

    public void onEdit(View v) {
        // Once the cut step reports it is ready, the editor opens with the same path under
        // "editimagepath", and this screen hides the dialog and finishes.
        if (CutActivity.isReady) {
            Intent i = new Intent(this, EditActivity.class);
            i.putExtra("editimagepath", imagePath);
            startActivity(i);
            if (progressDialog != null) {
                progressDialog.hide();
                progressDialog = null;
            }
            this.finish();
        } else {
            // One LoadingHelper is kept across retries, so only one dialog shows.
            if (progressDialog == null) {
                progressDialog = new LoadingHelper(this);
            }
            progressDialog.show(getString(R.string.txt_preparing));
            // The message is handled right away on the main looper and calls onEdit again, so the
            // ready flag is polled with no delay between checks until it becomes true or the
            // screen is destroyed.
            handler.sendEmptyMessage(10);
        }
    }

    public void onMoveGallery(View view) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.txt_move_to_galery))
                .setMessage(getString(R.string.txt_are_you_sure_want_to_move_to_photo_to_gallery))
                .setPositiveButton(getString(R.string.txt_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        File f = new File(imagePath);

                        File dest = new File(findCameraDirectory(), f.getName());
                        // File.renameTo fails when source and destination are on different
                        // filesystems or the destination cannot be written. In that case the file
                        // stays where it was and no toast appears.
                        boolean moved = f.renameTo(dest);
                        if (moved) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            final Uri contentUri = Uri.fromFile(dest);
                            mediaScanIntent.setData(contentUri);
                            // The scan broadcast lets the system media index pick up the file at
                            // its new location.
                            sendBroadcast(mediaScanIntent);
                            Toast.makeText(AdvancedImageDisplayScreen.this, getString(R.string.txt_your_photo_moved_to_gallery_you_can_view_in_camera), Toast.LENGTH_SHORT).show();
                        }
                        // The screen finishes whether or not the move succeeded.
                        AdvancedImageDisplayScreen.this.finish();

                    }
                })
                .setNegativeButton(getString(R.string.txt_no), null)
                .show();

    }

    public void onShare(View v) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            // The image is shared as a file Uri built from imagePath, with the type fixed to PNG
            // whatever the real format is.
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(new File(imagePath)));
            startActivity(Intent
                    .createChooser(
                            shareIntent,
                            getString(R.string.txt_my_photo)));
        } catch (Exception e) {
           // Any failure to start the chooser is logged only. The user gets no message.
           Log.v("KM","Error sharing photo");
        }
    }

}
