package com.km.photoblendcollages.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The values set on the settings screen: the magnifier while cutting, the magnifier while
 * editing, and the picked colour. They are kept in the app's "settings" preferences file.
 */
public class SettingsPrefs {

    /**
     * A separate file from the default preferences that ColorPreferences uses, so a key saved in
     * one isn't seen in the other.
     */
    private static final String FILE_NAME = "settings";
    private static final String KEY_MAGNIFY_CUT = "magnify_cut";
    private static final String KEY_MAGNIFY_ADV_EDIT = "magnify_adv_edit";
    private static final String KEY_PICKED_COLOR = "picked_color";

    /** A translucent yellow, the same as the cut view's highlight colour. */
    private static final int DEFAULT_COLOR = 0x99FFFF00;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isMagnifyCutEnabled(Context context) {
        // Both magnifiers are on until they are turned off.
        return prefs(context).getBoolean(KEY_MAGNIFY_CUT, true);
    }

    public static void setMagnifyCutEnabled(Context context, boolean enabled) {
        // apply() updates the value in memory at once and writes the file in the background.
        prefs(context).edit().putBoolean(KEY_MAGNIFY_CUT, enabled).apply();
    }

    public static boolean isMagnifyAdvEditEnabled(Context context) {
        return prefs(context).getBoolean(KEY_MAGNIFY_ADV_EDIT, true);
    }

    public static void setMagnifyAdvEditEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_MAGNIFY_ADV_EDIT, enabled).apply();
    }

    /**
     * The default's alpha, 0x99 (153 of 255), keeps it see-through until a colour is picked.
     */
    public static int getPickedColor(Context context) {
        return prefs(context).getInt(KEY_PICKED_COLOR, DEFAULT_COLOR);
    }

    public static void setPickedColor(Context context, int color) {
        prefs(context).edit().putInt(KEY_PICKED_COLOR, color).apply();
    }
}
