package com.km.photoblendcollages.util;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;

/**
 * The last brush colour, kept under "color_1" in the default preferences, where the free collage
 * also reads it back for its drawing colour.
 */
public class ColorPreferences {

    /**
     * Renaming this key would lose the saved colour and cut the free collage off from it.
     */
    private static final String KEY_COLOR = "color_1";
    /**
     * Returned until a colour has been saved.
     */
    private static final int DEFAULT_COLOR = Color.RED;

    public static int getColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_COLOR, DEFAULT_COLOR);
    }

    public static void saveColor(Context context, int color) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_COLOR, color).apply();
    }
}
