/*
 * Holds one font's display name, file path and whether it is the selected font; Gson maps the
 * fields to the JSON keys a, b and c.
 */
package com.zenrinor.launcher.font;

import com.google.gson.annotations.SerializedName;

public class FontInfo {

    @SerializedName("a")
    public String fontName;
    @SerializedName("b")
    public String fontPath;

    @SerializedName("c")
    public boolean selected = false;

    @Override
    public String toString() {
        return "fontName: " + fontName + ", fontPath: " + fontPath;
    }
}
