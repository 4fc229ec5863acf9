/*
 * Keeps one process-wide store of launcher themes with the same layout as the icon-pack store:
 * favorites saved to favorite_theme.json with thumbnails in an external folder, installed themes
 * read from the ThemeManager, online results cached per tag with a package-name index, and the
 * most recently parsed online list. init loads favorites before local themes, so each local bean's
 * isFavorite can be read from memory. Requests go through a Volley queue, and their raw JSON goes
 * to the caller's listener. parseOnlineThemes turns a reply into beans, and cacheThemes stores a
 * list under a tag. A forceReload flag makes the next local read rebuild from the ThemeManager.
 */
package com.zenrinor.launcher.theme.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.theme.OurThemeModel;
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.theme.bean.ThemeBean;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeDao {

    private static ThemeDao instance;

    public static final String[] TAGS = {
            "latest",
            "hot",
            "categories"
    };
    /**
     * Newest first, because addFavorite inserts at index 0; this list is serialized whole on every
     * change.
     */
    private ArrayList<ThemeBean> favoriteThemes = new ArrayList<>();
    private ArrayList<ThemeBean> localThemes = new ArrayList<>();
    /**
     * Filled only by parseOnlineThemes, which clears and refills this same object, so a reference
     * from getOnlineThemes sees each new parse.
     */
    private ArrayList<ThemeBean> onlineThemes = new ArrayList<>();

    /**
     * Lists per tag; fetchThemesByTag reuses them and sends their size as the next startIndex.
     */
    private HashMap<String, List<ThemeBean>> themeCache = new HashMap<>();
    /**
     * Package name to the bean last cached under any tag; a later tag overwrites an earlier entry
     * for the same package.
     */
    private HashMap<String, ThemeBean> themesByPkg = new HashMap<>();
    /**
     * Taken once in the constructor and used by addLocalTheme; loadLocalThemes gets the
     * ThemeManager from LauncherApp on its own.
     */
    private ThemeManager themeDataSource;

    private boolean forceReload = false;
    private Context context;

    private ThemeDao(Context context) {
        this.context = context;
        this.themeDataSource = LauncherApp.getInstance(context).getThemeManager();
        init();
    }

    public static ThemeDao getInstance(Context context) {
        if (instance == null)
            instance = new ThemeDao(context.getApplicationContext());
        return instance;
    }

    private void init() {
        // Must run before getLocalThemes, because building local beans calls isFavorite.
        loadFavorites();
        getLocalThemes();
    }

    public List<ThemeBean> loadFavorites() {
        String fileContent = FileUtils.readFileAsString(context, "favorite_theme.json");
        // Gson yields null for null or empty content, leaving the in-memory favorites unchanged.
        List<ThemeBean> favoriteFromFile = new Gson().fromJson(fileContent,
                new TypeToken<List<ThemeBean>>() {
                }.getType());
        if (favoriteFromFile != null && favoriteFromFile.size() > 0)
            favoriteThemes.addAll(favoriteFromFile);
        // Image names are pkgName plus an extension, as saveThumbnail writes them, so removing the
        // extension finds the favorite to attach the path to.
        File[] files = FileUtils.listFilesMatching(null, "/zenrinor/theme/favorites/");
        if (files != null) {
            for (File thumb : files) {
                String thumbName = thumb.getName();
                // A file name with no dot makes lastIndexOf return -1 and substring throw.
                String pkgName = thumbName.substring(0, thumbName.lastIndexOf("."));
                for (ThemeBean packBean : favoriteThemes) {
                    if (pkgName.equals(packBean.pkgName))
                        packBean.thumbnailLocalPath = thumb.getPath();
                }
            }
        }
        return favoriteThemes;
    }

    public List<ThemeBean> fetchThemesByTag(String tag, Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener, boolean load_more) {
        List<ThemeBean> ret = null;
        // Returns the cached list right away only when the tag is cached and load_more is false.
        // Otherwise it queues a request when a listener is given and returns null.
        if (!TextUtils.isEmpty(tag) && themeCache.containsKey(tag) && !load_more) {
            ret = themeCache.get(tag);
        } else if (listener != null) {
            RequestQueue queue = NetworkHelper.getRequestQueue(context);
            String human_lang = context.getResources().getConfiguration().locale.getLanguage();
            Map<String, Object> params = new HashMap<>();
            params.put("tag", tag);
            params.put("language", human_lang);
            List<ThemeBean> loaded = themeCache.get(tag);
            // With 30 themes cached for the tag and load_more true, the request starts at index
            // 30; the first page starts at 0. Page size is 30.
            params.put("startIndex", load_more && loaded != null ? loaded.size() : 0);
            params.put("pageNum", 30);
            JSONObject postData = new JSONObject(params);
            String url = "https://api.theme-service.example:3001/themes/v2/";
            queue.add(new JsonObjectRequest(url, postData, listener, errorListener));
        }
        return ret;
    }

    public void requestTheme(int requestType, String tag, String url, JSONObject param, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        RequestQueue queue = NetworkHelper.getRequestQueue(context);
        // requestType is a Volley method constant chosen by the caller; the tag lets the queue
        // cancel this request with cancelAll(tag).
        JsonObjectRequest request = new JsonObjectRequest(requestType, url, param, listener, errorListener);
        request.setTag(tag);
        queue.add(request);
    }

    public void addFavorite(ThemeBean theme) {
        // No duplicate check; a failed write is only logged, while the in-memory list keeps the
        // new entry.
        favoriteThemes.add(0, theme);
        Log.d("ThemeDao", "add favorite theme:" + theme.pkgName);
        try {
            String newContent = new Gson().toJson(favoriteThemes);
            FileUtils.writeStringToFile(context, "favorite_theme.json", newContent);
        } catch (Exception e) {
            Log.d("ThemeDao", "Fail add theme favorite:" + theme.pkgName);
        }
    }

    public void saveThumbnail(ThemeBean theme, Bitmap thumbnail) {
        // The file name pkgName.jpg is what loadFavorites depends on to match images back to
        // favorites.
        FileUtils.saveBitmapToExternal(thumbnail, "/zenrinor/theme/favorites/", theme.pkgName + ".jpg");
    }

    public void removeFavorite(ThemeBean theme, boolean deleteThumb) {
        boolean changed = false;
        // Removes one entry, the last one whose package name matches; the file is rewritten only
        // when something was removed.
        for (int i = favoriteThemes.size() - 1; i >= 0; i--) {
            ThemeBean existing = favoriteThemes.get(i);
            if (theme.pkgName.equals(existing.pkgName)) {
                Log.d("ThemeDao", "remove favorite theme:" + theme.pkgName);
                favoriteThemes.remove(i);
                changed = true;
                break;
            }
        }
        if (changed) {
            String newContent = new Gson().toJson(favoriteThemes);
            FileUtils.writeStringToFile(this.context, "favorite_theme.json", newContent);
        }
        // Uses the passed bean's path, so the image is deleted even if the bean was not among the
        // favorites.
        if (!TextUtils.isEmpty(theme.thumbnailLocalPath) && deleteThumb) {
            new File(theme.thumbnailLocalPath).delete();
        }
    }

    public void cacheThemes(String category, List<ThemeBean> ret) {
        // An empty tag skips both the cache and the package index.
        if (TextUtils.isEmpty(category))
            return;
        themeCache.put(category, ret);
        for (ThemeBean theme : ret) {
            themesByPkg.put(theme.pkgName, theme);
        }
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    /**
     * pkgName must not be null, because equals is called on it.
     */
    public boolean isFavorite(String pkgName) {
        boolean isFavorite = false;
        for (ThemeBean theme : favoriteThemes) {
            if (pkgName.equals(theme.pkgName)) {
                isFavorite = true;
                break;
            }
        }
        return isFavorite;
    }

    public boolean parseOnlineThemes(JSONObject jsonObject) throws JSONException {
        // Every field read below is required: a missing key makes getString or getJSONArray throw
        // JSONException, which ends the parse before onlineThemes is touched, so the previous list
        // survives.
        JSONArray itemsArr = jsonObject.getJSONArray("data");
        int size = itemsArr.length();
        List<ThemeBean> ret = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ThemeBean who = new ThemeBean();
            JSONObject itemObj = itemsArr.getJSONObject(i);
            who.title = itemObj.getString("title");
            who.themeCover = itemObj.getString("promoteImg");
            who.pkgName = itemObj.getString("pname");
            who.author = itemObj.getString("author");
            who.summary = itemObj.getString("summary");
            who.logo = itemObj.getString("logo");
            who.img = itemObj.getString("timg");
            who.gpUrl = itemObj.getString("gpurl");
            who.zipUrl = itemObj.getString("zipurl");
            who.downloadNum = itemObj.getString("dcount");
            JSONArray dimgsArr = itemObj.getJSONArray("dimg");
            who.tag = itemObj.getString("tag");
            ArrayList<String> thumbnails = new ArrayList<>();
            for (int j = 0; j < dimgsArr.length(); j++) {
                String dimg = dimgsArr.getString(j);
                // Rewrites each detail image URL by swapping the original.jpg part for a different
                // file suffix; a URL without original.jpg stays unchanged.
                String thumbnail = dimg.replace("original.jpg", "360x640x100x0x0x1.jpg");
                thumbnails.add(thumbnail);
            }
            who.thumbnails = thumbnails;
            // Online beans always start as non-favorite, whatever the favorites list holds.
            who.isFavorite = false;
            ret.add(who);
        }
        // Replaced only after every item has parsed. An empty data array clears the list and makes
        // the method return false.
        onlineThemes.clear();
        onlineThemes.addAll(ret);
        return onlineThemes.size() > 0;
    }

    public List<ThemeBean> getFavoriteThemes() {
        if (favoriteThemes != null && favoriteThemes.size() > 0)
            return favoriteThemes;
        return loadFavorites();
    }

    /**
     * Always returns null. The reply reaches only the listener, and nothing is cached or parsed
     * here.
     */
    public List<ThemeBean> fetchThemeShares(String theme_id, Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener, boolean load_more) {
        if (listener != null) {
            RequestQueue queue = NetworkHelper.getRequestQueue(context);
            String human_lang = context.getResources().getConfiguration().locale.getLanguage();
            Map<String, Object> params = new HashMap<>();
            params.put("themeId", theme_id);
            params.put("language", human_lang);
            params.put("pageNum", 30);
            JSONObject postData = new JSONObject(params);
            String url = "https://api.theme-service.example:3001/theme/shares";
            queue.add(new JsonObjectRequest(url, postData, listener, errorListener));
        }
        return null;
    }

    public void addLocalTheme(ThemeBean theme) {
        for (ThemeBean existing : localThemes) {
            if (existing.pkgName.equals(theme.pkgName))
                return;
        }
        // Inserted at index 1, so the entry at position 0 stays first; an empty list gets it at 0.
        localThemes.add(Math.min(1, localThemes.size()), theme);
        // The bean is already in the list, so the preview path set here shows up through the list
        // entry; when the ThemeManager finds no theme, the path stays as it was.
        OurThemeModel localTheme = (OurThemeModel) themeDataSource.loadThemeWithIconPackRefresh(theme.pkgName);
        if (localTheme != null)
            theme.thumbnailLocalPath = localTheme.getPreviewPath();
    }

    public void removeLocalTheme(String pkgName) {
        // Removes at most one entry, the last one with this package name; an unknown name changes
        // nothing.
        for (int i = localThemes.size() - 1; i >= 0; i--) {
            ThemeBean existing = localThemes.get(i);
            if (pkgName.equals(existing.pkgName)) {
                localThemes.remove(i);
                break;
            }
        }
    }

    /**
     * Goes through getLocalThemes, so the lookup may first trigger a reload from the ThemeManager;
     * a null id returns null.
     */
    public ThemeBean findTheme(String themeId) {
        ThemeBean ret = null;
        if (themeId != null) {
            for (ThemeBean theme : getLocalThemes()) {
                if (themeId.equals(theme.pkgName)) {
                    ret = theme;
                    break;
                }
            }
        }
        return ret;
    }

    public List<ThemeBean> getLocalThemes() {
        if (localThemes == null || localThemes.size() == 0 || this.forceReload) {
            return loadLocalThemes();
        }
        return localThemes;
    }

    public ThemeBean getThemeByPkg(String pkgName) {
        // Only beans stored by cacheThemes are found; an empty or unknown name gives null.
        if (!TextUtils.isEmpty(pkgName) && themesByPkg.containsKey(pkgName))
            return themesByPkg.get(pkgName);
        return null;
    }

    public ArrayList<ThemeBean> getOnlineThemes() {
        return onlineThemes;
    }

    public List<ThemeBean> loadLocalThemes() {
        // This local variable hides the field of the same name, which is why the field is written
        // through this below. The list is iterated without a null check, so getThemeList must
        // return a list.
        List<OurThemeModel> localThemes = LauncherApp.getInstance(context).getThemeManager().getThemeList();
        List<ThemeBean> ret = new ArrayList<>();
        for (OurThemeModel localTheme : localThemes) {
            ThemeBean who = new ThemeBean();
            who.pkgName = localTheme.getThemeId();
            who.title = localTheme.getTitle();
            who.isFavorite = isFavorite(localTheme.getThemeId());
            who.summary = localTheme.getAppDescription();
            who.thumbnailLocalPath = localTheme.getPreviewPath();
            ret.add(who);
        }

        // An empty result keeps the old list and leaves forceReload set, so the next
        // getLocalThemes tries again.
        if (ret.size() > 0) {
            this.localThemes.clear();
            this.localThemes.addAll(ret);
            setForceReload(false);
        }
        return ret;
    }
}
