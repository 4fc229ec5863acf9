package com.zenrinor.launcher;

import android.os.Environment;

/**
 * Directories the launcher reads and writes on the external storage. Every directory ends with a
 * path separator, so callers append a file name directly (dir + name + ".ttf").
 */
public final class AppConfig {
    /** The launcher's own folder on the external storage. */
    public static final String ROOT_DIR =
            Environment.getExternalStorageDirectory().getPath() + "/ZenriNor/";

    private AppConfig() {
    }

    public static final class FontPaths {
        /** Fonts copied out of themes; also scanned first by the font search. */
        public static final String FONT_DIR = ROOT_DIR + "fonts/";
        /** Where the recursive font search starts: the whole external storage. */
        public static final String SEARCH_ROOT = Environment.getExternalStorageDirectory().getPath();

        private FontPaths() {
        }
    }

    public static final class ThemePaths {
        /** Downloaded theme APKs. */
        public static final String COMMON_THEME_DIR = ROOT_DIR + "themes/";
        /** Cached "<themeId>_preview" images of themes. */
        public static final String COMMON_PREVIEW_DIR = ROOT_DIR + "previews/themes/";
        /** Downloaded icon pack APKs. */
        public static final String ICON_PACK_DIR = ROOT_DIR + "iconpacks/";
        /** Cached "<themeId>_preview" images of icon packs. */
        public static final String ICON_PACK_PREVIEW_DIR = ROOT_DIR + "previews/iconpacks/";

        private ThemePaths() {
        }
    }
}
