package com.zenrinor.launcher.util;

import android.content.Context;

/**
 * Entry point for switching the launcher's typeface to a font file (or "DEFAULT_FONT").
 */
public class FontUtils {

    /** Loads and saves the font, then re-fonts the launcher's views; an empty name does nothing. */
    public static void setFont(Context context, String fontFile) {
        FontManager.setFont(context, fontFile);
    }
}
