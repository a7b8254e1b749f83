package com.km.photoblendcollages.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog that is only shown by show(message); creating the helper shows nothing.
 */
public class LoadingHelper {
    private final Context context;
    private ProgressDialog dialog;

    public LoadingHelper(Context context) {
        this.context = context;
    }

    public void show(String message) {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            // Back can't dismiss it; only hide() does.
            dialog.setCancelable(false);
        }
        dialog.setMessage(message);
        dialog.show();
    }

    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
            // Dropped after dismissal, so the next show() builds a new dialog. hide() before any
            // show() does nothing.
            dialog = null;
        }
    }
}
