/*
 * Keeps one process-wide store of icon-pack entries: the user's favorites, saved as JSON in
 * favorite_icon_pack.json with optional thumbnail images in an external folder; the packs
 * installed locally, as reported by the ThemeManager; and pages of online results keyed by
 * category. Construction loads favorites before the local list, so each local entry's isFavorite
 * flag can be read from favorites already in memory. Online queries go out through a Volley
 * request queue, and the raw JSON reply goes only to the caller's listener. A list handed back to
 * cacheIconPacks fills the category cache, the package-name index and the ThemeManager's icon
 * lists.
 */
package com.zenrinor.launcher.theme.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.theme.IconPackThemeModel;
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.util.FileUtils;
import com.zenrinor.launcher.util.NetworkHelper;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IconPackDao {
    private Context context;

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static IconPackDao instance;
    /**
     * Lists per category; fetchIconPacks reuses them and sends their size as the next startIndex.
     */
    private HashMap<String, List<IconPackBean>> searchCache = new HashMap<>();
    /**
     * Package name to the bean last cached under any category; a later category holding the same
     * package overwrites the earlier entry.
     */
    private HashMap<String, IconPackBean> iconPacksByPkg = new HashMap<>();
    /**
     * Newest first, because addFavorite inserts at index 0; this whole list is what gets written
     * to the JSON file.
     */
    private ArrayList<IconPackBean> favorites = new ArrayList<>();
    private List<IconPackBean> localIconPacks = new ArrayList<>();
    private ArrayList<IconPackBean> recentIconPacks = new ArrayList<>();
    /**
     * When true, the next getIconPacks rebuilds the list even if it is non-empty; it is cleared
     * only by a reload that finds at least one pack.
     */
    private boolean forceReload = false;

    private IconPackDao(Context context) {
        this.context = context;
        init();
    }

    public static IconPackDao getInstance(Context context) {
        if (instance == null)
            instance = new IconPackDao(context.getApplicationContext());
        return instance;
    }

    private void init() {
        // Must run before getIconPacks, because building local entries calls isFavorite against
        // this list.
        loadFavorites();
        getIconPacks();
    }

    public List<IconPackBean> loadFavorites() {
        String fileContent = FileUtils.readFileAsString(context, "favorite_icon_pack.json");
        // Gson yields null for null or empty content, and the check below then leaves favorites as
        // they are.
        List<IconPackBean> favoriteFromFile = new Gson().fromJson(fileContent,
                new TypeToken<List<IconPackBean>>() {
                }.getType());
        // Appends to the list already in memory rather than replacing it.
        if (favoriteFromFile != null && favoriteFromFile.size() > 0)
            favorites.addAll(favoriteFromFile);
        // saveThumbnail names each image after its pack, so removing the extension gives back the
        // package name; for example, a.b.pack.jpg gives a.b.pack.
        File[] files = FileUtils.listFilesMatching(null, "/zenrinor/iconpack/favorites/");
        if (files != null) {
            for (File thumb : files) {
                String thumbName = thumb.getName();
                // Every file in the folder needs a dot in its name; with none, lastIndexOf returns
                // -1 and substring throws.
                String pkgName = thumbName.substring(0, thumbName.lastIndexOf("."));
                for (IconPackBean packBean : favorites) {
                    if (pkgName.equals(packBean.pkgName))
                        packBean.thumbnailLocalPath = thumb.getPath();
                }
            }
        }
        return favorites;
    }

    /**
     * Returns the cached list right away when the category is cached and loadMore is false.
     * Otherwise, if a listener is given, it queues a request and returns null, and the result
     * arrives through the listener. With no listener and no cache hit, it does nothing and returns
     * null.
     */
    public List<IconPackBean> fetchIconPacks(String category, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, boolean loadMore) {
        List<IconPackBean> ret = null;
        if (!TextUtils.isEmpty(category) && searchCache.containsKey(category) && !loadMore) {
            ret = searchCache.get(category);
        } else if (listener != null) {
            RequestQueue queue = NetworkHelper.getRequestQueue(context);
            String human_lang = context.getResources().getConfiguration().locale.getLanguage();
            Map<String, Object> params = new HashMap<>();
            params.put("tag", category);
            params.put("language", human_lang);
            List<IconPackBean> loaded = searchCache.get(category);
            // With 30 packs cached and loadMore true, startIndex is 30 and the server is asked for
            // the next 30; otherwise it starts at 0.
            params.put("startIndex", loadMore && loaded != null ? loaded.size() : 0);
            params.put("pageNum", 30);
            JSONObject postData = new JSONObject(params);
            String url = "https://api.theme-service.example:3001/themes/v2/";
            // Volley sends this as a POST because the request body is non-null.
            queue.add(new JsonObjectRequest(url, postData, listener, errorListener));
        }
        return ret;
    }

    public void addFavorite(IconPackBean theme) {
        // No duplicate check. The whole list is rewritten each time, and a failed write is only
        // logged, leaving the in-memory list already changed.
        favorites.add(0, theme);
        Log.d("IconPackDao", "add favorite theme:" + theme.pkgName);
        try {
            String newContent = new Gson().toJson(favorites);
            FileUtils.writeStringToFile(context, "favorite_icon_pack.json", newContent);
        } catch (Exception e) {
            Log.d("IconPackDao", "Fail add theme favorite:" + theme.pkgName);
        }
    }

    public void saveThumbnail(IconPackBean theme, Bitmap thumbnail) {
        // The file name must stay pkgName plus an extension, or loadFavorites cannot match it back
        // to a favorite.
        FileUtils.saveBitmapToExternal(thumbnail, "/zenrinor/iconpack/favorites/", theme.pkgName + ".jpg");
    }

    public void removeFavorite(IconPackBean theme, boolean deleteThumb) {
        boolean changed = false;
        // Only one entry is removed, the last one whose package name matches, and the file is
        // rewritten only if something was removed.
        for (int i = favorites.size() - 1; i >= 0; i--) {
            IconPackBean existing = favorites.get(i);
            if (theme.pkgName.equals(existing.pkgName)) {
                Log.d("IconPackDao", "remove favorite iconpack:" + theme.pkgName);
                favorites.remove(i);
                changed = true;
                break;
            }
        }
        if (changed) {
            String newContent = new Gson().toJson(favorites);
            FileUtils.writeStringToFile(context, "favorite_icon_pack.json", newContent);
        }
        // Deletes the image at the passed bean's own path, whether or not that bean was found
        // among the favorites.
        if (!TextUtils.isEmpty(theme.thumbnailLocalPath) && deleteThumb) {
            new File(theme.thumbnailLocalPath).delete();
        }
    }

    public void setThumbnails(String pkgName, ArrayList<String> imgs) {
        if (localIconPacks != null && localIconPacks.size() > 0) {
            for (IconPackBean pack : localIconPacks) {
                if (pack.pkgName.equals(pkgName)) {
                    // Fills in thumbnails only for a local pack that has none; existing thumbnails
                    // and unknown package names are left alone. The list object is shared, not
                    // copied.
                    if (pack.thumbnails == null || pack.thumbnails.size() == 0) {
                        pack.thumbnails = imgs;
                    }
                    return;
                }
            }
        }
    }

    public void cacheIconPacks(String category, List<IconPackBean> ret) {
        // An empty category skips everything, including the package index and the ThemeManager
        // update.
        if (TextUtils.isEmpty(category))
            return;
        // Replaces any earlier list for the category; the size of this list is the startIndex for
        // the next load-more.
        searchCache.put(category, ret);
        ThemeManager dataSource = LauncherApp.getInstance(context).getThemeManager();
        for (IconPackBean pack : ret) {
            iconPacksByPkg.put(pack.pkgName, pack);
            dataSource.setIconPackIcons(pack.pkgName, pack.thumbnails);
        }
    }

    /**
     * Sends the caller's URL and body unchanged and caches nothing.
     */
    public void postIconPacks(String url, JSONObject postData, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        RequestQueue queue = NetworkHelper.getRequestQueue(context);
        queue.add(new JsonObjectRequest(url, postData, listener, errorListener));
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    public boolean isFavorite(String pkgName) {
        boolean ret = false;
        for (IconPackBean theme : favorites) {
            // pkgName must not be null, because equals is called on it.
            if (pkgName.equals(theme.pkgName)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public List<IconPackBean> getIconPacks() {
        // If the ThemeManager reports no packs, the list stays empty, so every call tries the
        // reload again.
        if (localIconPacks == null || localIconPacks.size() == 0 || this.forceReload) {
            return loadLocalIconPacks();
        }
        return localIconPacks;
    }

    /**
     * A package name already in the list is ignored; a new pack goes to the front. The
     * ThemeManager is not updated.
     */
    public void addLocalIconPack(IconPackBean theme) {
        for (IconPackBean existing : localIconPacks) {
            if (existing.pkgName.equals(theme.pkgName))
                return;
        }
        localIconPacks.add(0, theme);
    }

    public void removeLocalIconPack(String pkgName) {
        for (int i = localIconPacks.size() - 1; i >= 0; i--) {
            IconPackBean existing = localIconPacks.get(i);
            if (pkgName.equals(existing.pkgName)) {
                localIconPacks.remove(i);
                break;
            }
        }
    }

    public IconPackBean getIconPackByPkg(String pkgName) {
        // Only beans that passed through cacheIconPacks can be found here; an empty or unknown
        // name gives null.
        if (!TextUtils.isEmpty(pkgName) && iconPacksByPkg.containsKey(pkgName))
            return iconPacksByPkg.get(pkgName);
        return null;
    }

    public List<IconPackBean> loadLocalIconPacks() {
        ThemeManager dataSource = LauncherApp.getInstance(context).getThemeManager();
        List<IconPackThemeModel> localThemes = dataSource.getIconPackThemes();
        List<IconPackBean> ret = new ArrayList<>();
        // Builds new beans each time; isFavorite is taken from the favorites in memory at this
        // moment.
        if (localThemes != null && localThemes.size() > 0) {
            for (IconPackThemeModel localIconPack : localThemes) {
                IconPackBean who = new IconPackBean();
                who.pkgName = localIconPack.getThemeId();
                who.title = localIconPack.getTitle();
                who.isFavorite = isFavorite(localIconPack.getThemeId());
                who.summary = localIconPack.getAppDescription();
                who.thumbnailLocalPath = localIconPack.getPreviewPath();
                who.previewType = localIconPack.getPreviewType();
                who.thumbnails = localIconPack.getIconPack().thumbnails;
                ret.add(who);
            }
        }

        // An empty result keeps the old list and leaves forceReload set, so a forced reload that
        // finds nothing is tried again on the next getIconPacks.
        if (ret.size() > 0) {
            localIconPacks.clear();
            localIconPacks.addAll(ret);
            setForceReload(false);
        }
        return ret;
    }

    public List<IconPackBean> getFavoriteIconPacks() {
        // Rereads the file only when the in-memory list is empty.
        if (favorites != null && favorites.size() > 0)
            return favorites;
        return loadFavorites();
    }
}
