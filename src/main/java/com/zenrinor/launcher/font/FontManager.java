/*
 * Keeps the list of known TrueType fonts, stored as JSON in local_font.json, plus a map from font
 * name to entry used to avoid adding the same name twice. A lazily created singleton loads the
 * saved list when built; loadSavedFonts reads the JSON and passes it through saveFontList, which
 * drops entries whose files are gone, records names in the cache and rewrites the file.
 * startSearch runs a FontSearchTask on a new thread that scans two fixed directories, then walks a
 * search root recursively, puts new fonts at the front of the list, reports each to a listener and
 * saves the list. The search thread and callers guard the list by synchronizing on the list
 * object.
 */
package com.zenrinor.launcher.font;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zenrinor.launcher.AppConfig;
import com.zenrinor.launcher.util.FileUtils;
import com.zenrinor.launcher.util.FontUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FontManager {

    private static final String TAG = FontUtils.class.getSimpleName();

    private static FontManager instance;
    private Context context;
    /**
     * Volatile because the search thread clears it while callers read it in startSearch; while
     * true, further searches are ignored.
     */
    private volatile boolean searching = false;
    private FontSearchTask searchTask;
    private boolean fontListDirty = false;

    /**
     * Filled only by saveFontList, which adds a name only when it is absent, so the first entry
     * with a given name in list order is kept and entries are only added.
     */
    private HashMap<String, FontInfo> fontCache = new HashMap<String, FontInfo>(); // 已找到的字体<字体名, 字体信息>

    private FontManager(Context context) {
        this.context = context;
        loadFonts();
    }

    private List<FontInfo> fonts;

    public static FontManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so the manager does not hold on to an activity;
            // the context from the first call is the one used.
            instance = new FontManager(context.getApplicationContext());
        }
        return instance;
    }

    private void loadFonts() {
        fonts = loadSavedFonts();
    }

    public void cancelSearch() {
        if (searchTask != null) {
            searchTask.stop();
        }
    }

    public void startSearch(FontSearchListener listener) {
        // A call while a search runs is ignored, including its listener; searching is cleared by
        // the task when it finishes or is stopped.
        if (!searching) {
            searching = true;
            searchTask = new FontSearchTask(listener);
            new Thread(searchTask).start();
        }
    }

    public void selectFont(String fontPath) {
        // An empty or null path returns without changing the selection or the file.
        if (TextUtils.isEmpty(fontPath)) {
            return;
        }
        synchronized (fonts) {
            boolean notFound = true;
            // Every entry whose path matches is marked selected and all others are cleared.
            for (FontInfo info : fonts) {
                if (info.fontPath.equals(fontPath)) {
                    info.selected = true;
                    notFound = false;
                } else {
                    info.selected = false;
                }
            }

            // A path not in the list is parsed and added at the front as the selected font, named
            // after the file when the parser finds no name; if the file is missing or parsing
            // fails, the list is saved with nothing selected.
            if (notFound) {
                File font = new File(fontPath);
                if (font.exists()) {
                    FontFileParser parser = new FontFileParser();
                    try {
                        parser.parse(font.getAbsolutePath());
                        FontInfo info = new FontInfo();
                        info.fontName = parser.getFontName() == null ? font.getName() : parser.getFontName();
                        info.fontPath = font.getPath();
                        info.selected = true;

                        fonts.add(0, info);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            saveFontList(fonts);
        }
    }

    public void saveFontList(List<FontInfo> fonts) {
        // An empty or null list returns without writing, so the file keeps its previous content.
        if (fonts == null || fonts.size() == 0) {
            return;
        }

        Gson gson = new Gson();

        // Walks backward so removing an entry does not skip the one after it; the caller's list
        // itself is changed.
        for (int i = fonts.size() - 1; i >= 0; i--) {
            FontInfo info = fonts.get(i);
            File file = new File(info.fontPath);
            if (!file.exists()) {
                fonts.remove(i);
            }
        }

        for (FontInfo info : fonts) {
            if (fontCache.get(info.fontName) == null) {
                fontCache.put(info.fontName, info);
            }
        }

        // The JSON is written after pruning, so only fonts whose files exist are stored.
        String fontListString = gson.toJson(fonts);
        FileUtils.writeStringToFile(context, "local_font.json", fontListString);
    }

    public void setFontListDirty(boolean dirty) {
        fontListDirty = dirty;
    }

    public List<FontInfo> getFonts() {
        synchronized (fonts) {
            // When marked dirty, the list is reloaded from the file once and the flag cleared.
            if (fontListDirty) {
                fonts = loadSavedFonts();
                fontListDirty = false;
            }
            // Returns a copy so callers can iterate while the search thread inserts into the live
            // list.
            return new ArrayList<>(fonts);
        }
    }

    public List<FontInfo> loadSavedFonts() {
        String fontJson = FileUtils.readFileAsString(context, "local_font.json");
        Gson gson = new Gson();
        List<FontInfo> fontList = new ArrayList<>();
        // A missing or empty file yields an empty list; a parse error is logged and the empty list
        // is kept.
        if (!TextUtils.isEmpty(fontJson)) {
            try {
                fontList = gson.fromJson(fontJson, new TypeToken<List<FontInfo>>() {
                }.getType());
            } catch (Exception e) {
                Log.e(TAG, "parse font json Error: " + e.getMessage());
            }
        }
        // Prunes missing files and fills the name cache before the list is returned.
        saveFontList(fontList);
        return fontList;
    }

    public class FontSearchTask implements Runnable {
        private FontSearchListener listener;
        private FontFileParser parser;
        /**
         * Cleared by run when the scan begins; stop sets it, and each scan checks it before every
         * file.
         */
        private volatile boolean stopped = true;

        FontSearchTask(FontSearchListener listener) {
            this.listener = listener;
            parser = new FontFileParser();
        }

        /**
         * 扫描指定目录, 只扫描目录下的所有文件, 不递归检测文件夹
         *
         * @param file 入口目录
         */
        private void scanDirectory(String file) {
            File files[] = new File(file).listFiles();
            // listFiles returns null for a missing or unreadable directory, in which case nothing
            // is scanned.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    if (stopped) {
                        // Stopping clears searching so a new search can start, and ends this
                        // directory's loop.
                        searching = false;
                        return;
                    }
                    // 存在的非目录文件, 查询后缀为.ttf的文件信息
                    if (f.exists() && !f.isDirectory()
                            && (f.getName().endsWith(".ttf") || f.getName().endsWith(".TTF"))) {
                        try {
                            parser.parse(f.getAbsolutePath());
                            // Files whose font name cannot be parsed are skipped here, unlike the
                            // recursive scan, which names them after the file.
                            if (parser.getFontName() != null) {
                                FontInfo info = new FontInfo();
                                info.fontName = parser.getFontName() == null ? f.getName() : parser
                                        .getFontName();
                                info.fontPath = f.getPath();
                                Log.d(TAG, "searchFile: " + info.fontPath);
                                // A font whose name is already cached is still reported to the
                                // listener but not added to the list again.
                                if (fontCache.get(parser.getFontName()) == null) {
                                    fonts.add(0, info);
                                }
                                listener.onFontFound(info);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * 递归检索目录下所有的文件夹中的.ttf文件
         *
         * @param file     入口目录
         * @param maxLevel 递归计数
         */
        private void scanDirectoryRecursively(String file, int maxLevel) {
            File dir = new File(file);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (stopped) {
                            searching = false;
                            return;
                        }
                        File f = files[i];
                        // The app's own font directory is skipped because scanFonts has already
                        // scanned it.
                        if (f.isDirectory() && !f.equals(new File(AppConfig.FontPaths.FONT_DIR))) {
                            scanDirectoryRecursively(f.getPath(), maxLevel);
                            maxLevel++;
                        } else if (f.getName().endsWith(".ttf") || f.getName().endsWith(".TTF")) {
                            try {
                                parser.parse(f.getAbsolutePath());
                                FontInfo info = new FontInfo();
                                info.fontName = parser.getFontName() == null ? f.getName() : parser.getFontName();
                                info.fontPath = f.getPath();
                                // Locks here because, unlike scanDirectory, this method runs
                                // outside scanFonts' lock.
                                synchronized (fonts) {
                                    if (fontCache.get(info.fontName) == null) {
                                        fonts.add(0, info);
                                    }
                                }
                                listener.onFontFound(info);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        private void scanFonts() {
            // Holds the list lock for both fixed directory scans, so getFonts, selectFont and
            // persistFonts wait until they finish.
            synchronized (fonts) {
                scanDirectory(AppConfig.FontPaths.FONT_DIR);
                scanDirectory("/system/fonts");
            }
        }

        public void stop() {
            stopped = true;
        }

        @Override
        public void run() {
            // After stop, each remaining scan returns at its first file check, so the fonts found
            // so far are still saved and onSearchFinished still fires.
            stopped = false;
            scanFonts();
            scanDirectoryRecursively(AppConfig.FontPaths.SEARCH_ROOT, 1); // 从指定路径开始遍历
            persistFonts();
            searching = false;
            listener.onSearchFinished();
        }
    }

    /**
     * Both callbacks run on the search thread, and onFontFound fires for every font found,
     * including names already in the list.
     */
    interface FontSearchListener {
        void onFontFound(FontInfo info);

        void onSearchFinished();
    }

    public void persistFonts() {
        // Saves the live list under its lock, pruning missing files and updating the name cache.
        synchronized (fonts) {
            saveFontList(fonts);
        }
    }
}
