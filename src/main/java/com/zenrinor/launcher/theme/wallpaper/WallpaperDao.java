/*
 * Keeps favorite and local wallpapers as in-memory lists mirrored to two JSON files, with their
 * images stored under external wallpaper directories. It also builds wallpaper beans from server
 * JSON and queues Volley requests whose results reach the caller's listeners. One instance is
 * shared through getInstance. Its constructor starts a background load: favorites first, then a
 * one-time import of installed theme wallpapers, then a reload of local wallpapers. loadData,
 * getFavorites and getLocalWallpapers are synchronized on the instance, so a getter called while
 * the load holds the lock waits for it to finish.
 */
package com.zenrinor.launcher.theme.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.OurThemeModel;
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.util.NetworkHelper;
import com.zenrinor.launcher.util.FileUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the favorite and local wallpapers on disk and requests wallpaper lists from the server.
 */

public class WallpaperDao {


    public static final String[] sortTypes = new String[]{"latest", "hot", "categories"};


    // dynamic data
    private HashMap<String, List> listCache = new HashMap<>();
    /**
     * Index of every bean passed to cacheList, keyed by id; a later bean with the same id replaces
     * the earlier one.
     */
    private HashMap<String, WallpaperBean> wallpapersById = new HashMap<>();
    /**
     * Newest first, because addFavorite inserts at index 0; the whole list is rewritten to
     * favorite_wallpaper.json after each add and after each successful remove.
     */
    private ArrayList<WallpaperBean> favoriteWallpapers = new ArrayList<>();
    /**
     * Newest first, because addLocalWallpaper inserts at index 0; mirrored to
     * local_wallpaper.json, which does not hold the image paths (see addLocalWallpaper).
     */
    private ArrayList<WallpaperBean> localWallpapers = new ArrayList<>();
    /**
     * Replaced by setWallpapers and handed out by reference from getWallpapers.
     */
    private ArrayList<WallpaperBean> wallpapers = new ArrayList<WallpaperBean>();
    /**
     * Application context supplied by getInstance, used for file access, resources and the request
     * queue.
     */
    private Context appContext;
    /**
     * When true, the next getLocalWallpapers call reloads from disk even if the list is non-empty;
     * loadLocalWallpapers clears it only when it ends with at least one local wallpaper.
     */
    private boolean needsRefresh = false;

    /**
     * Returns at once while loadData runs on a new thread, so the lists may still be empty right
     * after construction.
     */
    public WallpaperDao(Context context) {
        appContext = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }).start();
    }

    /**
     * Every getString, getInt, getJSONObject and getJSONArray call throws JSONException when its
     * key is missing, so one absent field aborts the whole bean. The favorite flag and local path
     * come from the shared instance's current lists, matched by id.
     */
    public static WallpaperBean parseWallpaper(Context context, JSONObject item) throws JSONException {
        WallpaperBean bean = new WallpaperBean();
        bean.id = item.getString("id");
        Log.d("WallpaperDao", "parseWallpaper: wallpaper id =" + bean.id);
        bean.title = item.getString("title");
        String description = item.getString("description");
        // An empty value, or the literal string "null" that getString yields for a JSON null, is
        // stored as "".
        if (!(TextUtils.isEmpty(description) || "null".equals(description))) {
            bean.description = description;
        } else {
            bean.description = "";
        }
        bean.downloadCount = item.getInt("downloads_count");

        JSONObject user = item.getJSONObject("user");
        bean.authorName = user.getString("name");
        bean.authorHomePage = user.getString("homepage");
        String authorDescription = user.getString("description");
        if (!(TextUtils.isEmpty(authorDescription) || "null".equals(authorDescription))) {
            bean.authorDescription = authorDescription;
        } else {
            bean.authorDescription = "";
        }

        JSONObject license = item.getJSONObject("license");
        bean.licenseType = license.getString("type");
        bean.licenseLink = license.getString("link");

        JSONArray images = item.getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
            JSONObject jsonObject = images.getJSONObject(i);
            String type = jsonObject.getString("type");
            String url = jsonObject.getString("url");
            // Array order matters: "image" sets both image and maxImage, so [max:A, image:B]
            // leaves maxImage B, while [image:B, max:A] leaves A; unknown types are logged and
            // skipped.
            switch (type) {
                case "image":
                    bean.image = url;
                    bean.maxImage = url;
                    break;
                case "preview":
                    bean.previewImage = url;
                    break;
                case "thumbnail":
                    bean.thumbnailImage = url;
                    break;
                case "max":
                    bean.maxImage = url;
                    break;
                default:
                    Log.w("WallpaperDao", "unkown image type:" + type);
                    break;
            }
        }

        JSONArray tags = item.getJSONArray("tags");
        ArrayList<String> tagimps = new ArrayList<String>();
        for (int i = 0; i < tags.length(); i++) {
            // Each tag element must be an object with a "tag" key; a bare string element throws.
            tagimps.add(tags.getJSONObject(i).getString("tag"));
        }
        bean.tags = tagimps;
        WallpaperDao dao = WallpaperDao.getInstance(context);
        bean.isFavorite = dao.isFavorite(bean.id);
        bean.localFilePath = dao.getLocalFilePath(bean.id);
        return bean;
    }

    private static WallpaperDao instance;

    /**
     * Stores the application context rather than the given one, so the shared instance does not
     * hold on to an Activity.
     */
    public static WallpaperDao getInstance(Context context) {
        if (instance == null) {
            instance = new WallpaperDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Locals are loaded last so the entries added by the theme import are included.
     */
    private synchronized void loadData() {
        getFavorites();
        importThemeWallpapers();
        loadLocalWallpapers(); // reload the local after import theme wallpapers.
    }

    /**
     * Runs only while the preference flag is unset. The flag is set only when the theme list is
     * non-empty, so an empty list makes the import run again on the next start. A theme that
     * throws is logged and skipped, and the flag is still set afterwards.
     */
    private void importThemeWallpapers() {
        if (!LauncherPreference.getInstance().isWallpaperInitialized()) {
            ArrayList<OurThemeModel> themeList = ThemeManager.getInstance(appContext).getThemeList();
            if (themeList != null && themeList.size() > 0) {
                for (OurThemeModel theme : themeList) {
                    try {
                        int wallpaperResId = theme.getWallpaperId();
                        // Themes with no wallpaper resource (id 0 or less) are skipped without
                        // opening anything.
                        if (wallpaperResId > 0) {
                            InputStream wallpaperStream = theme.getThemeResources().openRawResource(wallpaperResId);
                            WallpaperBean bean = new WallpaperBean();
                            bean.id = theme.getThemeId();
                            bean.title = theme.getTitle();
                            bean.downloadCount = 1257;
                            bean.isThemeWallpaper = true;
                            addLocalWallpaper(wallpaperStream, bean);
                        }
                    } catch (Exception e) {
                        Log.w("WallpaperDao", "Fail get wallpaper for theme:" + theme.getThemeId());
                    }
                }
                LauncherPreference.getInstance().setWallpaperInitialized(true);
            }
        }
    }


    /**
     * Appends to the in-memory list rather than replacing it; getFavorites calls it only while
     * that list is empty.
     */
    public List<WallpaperBean> loadFavorites() {
        String json = FileUtils.readFileAsString(appContext, "favorite_wallpaper.json");
        Gson gson = new Gson();
        List<WallpaperBean> list = null;
        if (json != null) {
            list = gson.fromJson(json, new TypeToken<List<WallpaperBean>>() {
            }.getType());
        }
        if (list != null && list.size() > 0) {
            favoriteWallpapers.addAll(list);
        }

        // Links images saved by saveFavoriteImage back to beans by file name, so "abc.jpg" sets
        // thumbnailLocalPath on the favorite whose id is "abc".
        File[] images = FileUtils.listFilesMatching(null, "/homescreen/wallpaper/favorites/");
        if (images != null) {
            for (File img : images) {
                String filename = img.getName();
                String name = filename.substring(0, filename.lastIndexOf("."));
                for (WallpaperBean bean : favoriteWallpapers) {
                    if (bean.id.equals(name)) {
                        bean.thumbnailLocalPath = img.getPath();
                    }
                }
            }
        }
        return favoriteWallpapers;
    }

    /**
     * The result arrives only through listener. The returned list is always null, and no request
     * is queued when listener is null. The tags string is sent under the "wallpaperId" key,
     * together with the device language and a page number of 30.
     */
    public List<WallpaperBean> loadShares(String tags, Response.Listener listener, Response.ErrorListener errorListener, boolean useCache) {
        List<WallpaperBean> list = null;
        if (listener != null) {
            RequestQueue requestQueue = NetworkHelper.getRequestQueue(appContext);
            // Two-letter language code of the current locale, such as "en".
            String language = appContext.getResources().getConfiguration().locale.getLanguage();
            HashMap<String, Object> params = new HashMap<>();
            params.put("wallpaperId", tags);
            params.put("language", language);
            params.put("pageNum", 30);
            JSONObject jsonobj = new JSONObject(params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://gallery-server.example:8763/v1/wallpaper/shares", jsonobj, listener, errorListener);
            requestQueue.add(jsonObjectRequest);

        }
        return list;
    }

    /**
     * Cache hits return the stored list without network access. Otherwise a GET is queued (Volley
     * uses GET when the body is null) and null is returned. The cache is filled only when the
     * caller passes the parsed result to cacheList; for example, a first call with key "latest"
     * returns null, and after cacheList("latest", list) the next call returns that list.
     */
    public List<WallpaperBean> loadCachedOrFetch(String cacheKey, String uri, Response.Listener listener, Response.ErrorListener errorListener, boolean forceRefresh) {
        //return the cached list unless a refresh is forced, otherwise request it.
        List<WallpaperBean> list = null;
        if (!forceRefresh && !TextUtils.isEmpty(cacheKey) && listCache.containsKey(cacheKey)) {
            list = listCache.get(cacheKey);
        } else {
            if (listener != null) {
                RequestQueue requestQueue = NetworkHelper.getRequestQueue(appContext);
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(uri, null, listener, errorListener);
                requestQueue.add(jsonObjectRequest);
            }
        }

        return list;
    }

    /**
     * method is a Volley Request.Method constant; the tag lets queued requests be cancelled as a
     * group through the queue.
     */
    public void postRequest(int method, JSONObject json, String tag, String uri, Response.Listener listener, Response.ErrorListener errorListener) {
        RequestQueue requestQueue = NetworkHelper.getRequestQueue(appContext);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, uri, json, listener, errorListener);
        jsonObjectRequest.setTag(tag);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Does not check for an id already present. Each call rewrites the whole file from the full
     * list.
     */
    public void addFavorite(WallpaperBean bean) {
        favoriteWallpapers.add(0, bean);
        Gson gson = new Gson();
        String fav = gson.toJson(favoriteWallpapers);
        FileUtils.writeStringToFile(appContext, "favorite_wallpaper.json", fav);
    }

    /**
     * Stored as id.jpg in the favorites directory, which is how loadFavorites matches the image
     * back to its bean.
     */
    public void saveFavoriteImage(WallpaperBean bean, Bitmap image) {
        FileUtils.saveBitmapToExternal(image, "/homescreen/wallpaper/favorites/", bean.id + ".jpg");
    }

    /**
     * The JSON file is written before the image is copied, so the saved entry has no
     * localFilePath. The path is set only in memory, and loadLocalWallpapers later restores it by
     * scanning the local directory. A null stream or bean does nothing.
     */
    public void addLocalWallpaper(InputStream is, WallpaperBean bean) {
        if (is != null && bean != null) {
            // A wallpaper whose id is already local is ignored, and its stream is closed unread.
            for (WallpaperBean b : localWallpapers) {
                if (b.id.equals(bean.id)) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                    return;
                }
            }
            localWallpapers.add(0, bean);
            Gson gson = new Gson();
            String localjson = gson.toJson(localWallpapers);
            FileUtils.writeStringToFile(appContext, "local_wallpaper.json", localjson);
            // localFilePath stays unset when saveStreamToFile returns null.
            String path = FileUtils.saveStreamToFile(is, Environment.getExternalStorageDirectory().getPath() + "/homescreen/wallpaper/local/", bean.id + ".jpg");
            if (path != null) {
                bean.localFilePath = path;
            }
        }
    }

    /**
     * An empty key skips both the cache and the id index.
     */
    public void cacheList(String cacheKey, List<WallpaperBean> list) {
        if (!TextUtils.isEmpty(cacheKey)) {
            listCache.put(cacheKey, list);
            for (WallpaperBean bean : list) {
                wallpapersById.put(bean.id, bean);
            }
        }
    }

    /**
     * Copies into the existing list, so a reference obtained from getWallpapers sees the new
     * contents.
     */
    public void setWallpapers(ArrayList<WallpaperBean> wallpapers) {
        this.wallpapers.clear();
        this.wallpapers.addAll(wallpapers);
    }

    /**
     * Setting true makes the next getLocalWallpapers call re-read local wallpapers from disk.
     */
    public void setNeedsRefresh(boolean refresh) {
        this.needsRefresh = refresh;
    }

    /**
     * Linear scan by id; a null or unknown id gives false.
     */
    public boolean isFavorite(String id) {
        boolean isFavorite = false;
        for (WallpaperBean bean : favoriteWallpapers) {
            if (bean.id.equals(id)) {
                isFavorite = true;
                break;
            }
        }
        return isFavorite;
    }

    /**
     * Null when no local entry has the id or that entry has no path yet.
     */
    public String getLocalFilePath(String id) {
        String localPath = null;
        for (WallpaperBean bean : localWallpapers) {
            if (bean.id.equals(id)) {
                localPath = bean.localFilePath;
                break;
            }
        }
        return localPath;
    }

    /**
     * Empty or missing JSON leaves list null; from here on, new beans reach only localWallpapers
     * through addLocalWallpaper.
     */
    public List<WallpaperBean> loadLocalWallpapers() {
        String json = FileUtils.readFileAsString(appContext, "local_wallpaper.json");
        Gson gson = new Gson();
        List<WallpaperBean> list = null;
        if (!TextUtils.isEmpty(json)) {
            list = gson.fromJson(json, new TypeToken<List<WallpaperBean>>() {
            }.getType());
        }

        //remove local theme wallpaper if the theme is already uninstalled
        Map<String, WallpaperBean> wallpaperMap = new HashMap<>();
        Map<String, OurThemeModel> themeMap = new HashMap<>();
        ArrayList<OurThemeModel> themes = ThemeManager.getInstance(appContext).getThemeList();
        for (OurThemeModel theme : themes) {
            themeMap.put(theme.getThemeId(), theme);
        }
        if (list != null) {
            // Walks backwards, so removing the current element does not shift entries that are
            // still unvisited.
            for (int i = list.size() - 1; i > -1; i--) {
                WallpaperBean bean = list.get(i);
                if (bean.isThemeWallpaper) {
                    if (themeMap.get(bean.id) == null) {
                        // A theme wallpaper whose theme is no longer installed is dropped from the
                        // local list and file, from favorites, and from this list, and its stored
                        // images are deleted when their paths are known.
                        removeLocalWallpaper(bean);
                        removeFavorite(bean);
                        list.remove(bean);
                    } else {
                        wallpaperMap.put(bean.id, bean);
                    }
                }
            }
        }
        //add theme wallpaper to locals
        for (OurThemeModel theme : themes) {
            // Any installed theme without a surviving entry is imported; addLocalWallpaper still
            // ignores ids already present in localWallpapers.
            WallpaperBean bean = wallpaperMap.get(theme.getThemeId());
            if (bean == null) {
                try {
                    bean = new WallpaperBean();
                    int wallpaperResId = theme.getWallpaperId();
                    // An unusable resource id makes openRawResource throw; the catch skips that
                    // theme before anything is added.
                    InputStream wallpaperStream = theme.getThemeResources().openRawResource(wallpaperResId);
                    bean.id = theme.getThemeId();
                    bean.title = theme.getTitle();
                    bean.isThemeWallpaper = true;
                    bean.downloadCount = 1000;
                    addLocalWallpaper(wallpaperStream, bean);
                    if (list != null) {
                        list.add(0, bean);
                    }
                } catch (Exception e) {
                }
            }
        }
        // The in-memory list is replaced only by a non-empty result; otherwise it keeps what
        // addLocalWallpaper inserted.
        if (list != null && list.size() > 0) {
            localWallpapers.clear();
            localWallpapers.addAll(list);
        }

        // Restores localFilePath, which the JSON file lacks, by matching file names against ids,
        // so "abc.jpg" goes to the bean with id "abc".
        File[] images = FileUtils.listFilesMatching(null, "/homescreen/wallpaper/local/");
        if (images != null) {
            for (File img : images) {
                String filename = img.getName();
                String name = filename.substring(0, filename.lastIndexOf("."));
                for (WallpaperBean bean : localWallpapers) {
                    if (bean.id.equals(name)) {
                        bean.localFilePath = img.getPath();
                    }
                }
            }
        }
        // With no local wallpapers, the flag is left as is; an empty list triggers a reload in
        // getLocalWallpapers anyway.
        if (localWallpapers.size() > 0) {
            this.needsRefresh = false;
        }
        return localWallpapers;
    }

    /**
     * Removes one matching entry, searching from the end, and rewrites the file only if something
     * was removed. The thumbnail of the passed bean is deleted whether or not a match was found.
     */
    public void removeFavorite(WallpaperBean bean) {
        boolean changed = false;
        for (int i = favoriteWallpapers.size() - 1; i >= 0; i--) {
            if (favoriteWallpapers.get(i).id.equals(bean.id)) {
                favoriteWallpapers.remove(i);
                changed = true;
                break;
            }
        }
        if (changed) {
            Gson gson = new Gson();
            String fav = gson.toJson(favoriteWallpapers);
            FileUtils.writeStringToFile(appContext, "favorite_wallpaper.json", fav);
        }
        if (!TextUtils.isEmpty(bean.thumbnailLocalPath)) {
            File file = new File(bean.thumbnailLocalPath);
            file.delete();
        }
    }

    /**
     * Reads from disk only while the in-memory list is empty, so an emptied favorites list is
     * re-read on every call.
     */
    public synchronized List<WallpaperBean> getFavorites() {
        return (favoriteWallpapers == null || favoriteWallpapers.size() <= 0) ? loadFavorites() : favoriteWallpapers;
    }

    /**
     * Same pattern as removeFavorite. The deleted image is the one at the passed bean's
     * localFilePath, not at the path of the removed list entry.
     */
    public void removeLocalWallpaper(WallpaperBean bean) {
        boolean changed = false;
        for (int i = localWallpapers.size() - 1; i >= 0; i--) {
            if (localWallpapers.get(i).id.equals(bean.id)) {
                Log.d("WallpaperDao", "remove local ic_wallpaper:" + bean.id);
                localWallpapers.remove(i);
                changed = true;
                break;
            }
        }
        if (changed) {
            Gson gson = new Gson();
            String fav = gson.toJson(localWallpapers);
            FileUtils.writeStringToFile(appContext, "local_wallpaper.json", fav);
        }

        if (!TextUtils.isEmpty(bean.localFilePath)) {
            File file = new File(bean.localFilePath);
            file.delete();
        }
    }

    /**
     * Null or empty paths give false without touching the file system.
     */
    public boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Reloads from disk when the list is empty or a refresh was requested; otherwise returns the
     * live list.
     */
    public synchronized List<WallpaperBean> getLocalWallpapers() {
        return (localWallpapers == null || localWallpapers.size() <= 0 || needsRefresh) ? loadLocalWallpapers() : localWallpapers;
    }

    /**
     * Returns the internal list itself, so changes made by the caller affect this object.
     */
    public ArrayList<WallpaperBean> getWallpapers() {
        return wallpapers;
    }
}
