// Stand-in for the gallery-with-stickers picker library: a plain sticker picker over the
// placeholder sticker art shipped in the app's assets/stickers.
package com.km.gallerywithstickerlibrary.sticker;

import android.content.Intent;

import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sticker picker: the PNGs in assets/stickers, copied on first use to files/stickers and shown
 * in name order. A tap toggles a sticker; Done finishes with RESULT_OK and "StickerpathList",
 * the picked stickers as file:// URIs in the order picked.
 */
public class StickerCategoryActivity extends GalleryMultiSelectionActivity {
    private static final String ASSET_DIR = "stickers";

    @Override
    protected ArrayList<String> loadPaths() {
        File dir = new File(getFilesDir(), ASSET_DIR);
        dir.mkdirs();
        ArrayList<String> stickers = new ArrayList<String>();
        try {
            String[] names = getAssets().list(ASSET_DIR);
            Arrays.sort(names);
            for (String name : names) {
                File file = new File(dir, name);
                if (!file.exists()) {
                    copyAsset(ASSET_DIR + "/" + name, file);
                }
                stickers.add(file.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stickers;
    }

    @Override
    protected Intent resultFor(ArrayList<String> pickedPaths) {
        ArrayList<String> uris = new ArrayList<String>();
        for (String path : pickedPaths) {
            uris.add("file://" + path);
        }
        return new Intent().putStringArrayListExtra("StickerpathList", uris);
    }

    private void copyAsset(String asset, File target) throws IOException {
        try (InputStream in = getAssets().open(asset); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }
}
