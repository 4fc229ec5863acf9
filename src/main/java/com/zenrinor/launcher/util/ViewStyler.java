package com.zenrinor.launcher.util;

import android.view.ViewGroup;

/**
 * Gives a freshly inflated view tree the launcher's look: the chosen typeface on every text.
 */
public class ViewStyler {

    public static void applyStyle(ViewGroup root) {
        if (root != null) {
            FontManager.applyFontToViews(root.getContext(), root);
        }
    }
}
