/*
 * Fetches a random wallpaper and applies it in two network stages followed by a worker thread.
 * updateWallpaper or loadWallPaperInfo requests the wallpaper info JSON and parses it into
 * mWallpaperBean, then downloads that bean's maxImage as a bitmap. switchWallpaperByThread then
 * backs up the current system wallpaper when the listener is a SwitchWallPaperLayout, writes the
 * new bitmap to internal storage and sets it as the wallpaper. Outcomes go to the one registered
 * RandomWallpaperCallback, so setWallpaperListener must be called before updateWallpaper or they
 * are dropped. The saved files let changeBack restore the earlier wallpaper and let
 * saveWallpaperToLocal copy the new one into the local wallpaper store.
 */
package com.zenrinor.launcher.swidget.switchwallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.wallpaper.WallpaperDao;
import com.zenrinor.launcher.util.FileUtils;
import com.zenrinor.launcher.util.LauncherUtils;
import com.zenrinor.launcher.util.NetworkHelper;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.themelauncher.pokemon.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class SwitchWallpaperManager {

    /**
     * Log tag for the info response, and request tag set on both the info request and the image
     * request.
     */
    private static final String DOWNLOAD_TAG = "loadWallPaper";
    private static final String RANDOM_WALLPAPER_URL = "http://themes.example/v1/wallpapers/random";
    public static final String URL = "http://cdn.example/media/images/image/Nonex1280/5/13405.jpg";
    /**
     * Subdirectory passed to FileUtils.saveBitmapToInternal for both the backup file and the new
     * wallpaper file.
     */
    public static final String CACHE_PATH = "/switchwallpaper";
    /**
     * Fixed name of the backup taken before a switch; changeBack reads it through
     * mLastWallpaperPath.
     */
    private static final String LAST_WALLPAPER = "last_wallpaper.jpg";
    /**
     * Fixed name the downloaded bitmap is written under before it is set; saveWallpaperToLocal
     * reads it back through mCurWallpaperPath.
     */
    private static final String CURRENT_BITMAP = "current_bitmap.jpg";

    /**
     * True while a worker thread is setting a wallpaper, in switchWallpaperByThread or changeBack;
     * both reset it afterwards, also after a failure. Read through isWallpaperSwitching().
     */
    private boolean isWallpaperSwitching = false;

    /**
     * File of the last downloaded wallpaper; null until a switch has saved one.
     */
    private File mCurWallpaperPath;
    /**
     * Backup of the wallpaper shown before the last switch; stays null unless a switch ran with a
     * SwitchWallPaperLayout listener and the save succeeded, and changeBack does nothing while it
     * is null.
     */
    private File mLastWallpaperPath;
    private RandomWallpaperCallback mSwitchWallpaperListener;
    /**
     * Info of the wallpaper being fetched; cleared when a fetch starts and when the image download
     * fails, and saveWallpaperToLocal stores nothing while it is null.
     */
    private WallpaperBean mWallpaperBean;

    /**
     * Settings for both requests, each request gets its own copy: the first attempt times out after 2500 ms, then one retry with the
     * timeout grown by 2500 * 2, giving 7500 ms.
     */
    private static RetryPolicy mLoadRetryPolicy = new DefaultRetryPolicy(2500, 1, 2f);

    private static SwitchWallpaperManager sInstance;

    /**
     * Created on the first call and reused afterwards, so the listener, the saved files and the
     * switching flag are shared by every caller.
     */
    public static SwitchWallpaperManager getsInstance() {
        if (sInstance == null) {
            sInstance = new SwitchWallpaperManager();
        }
        return sInstance;
    }

    /**
     * Second stage: downloads the image at url and hands the bitmap to switchWallpaperByThread. A
     * null url reports the generic download error and sends no request.
     */
    private void downloadImageWithSetWallpaper(final String url) {
        if (null == url) {
            String other_error_download = LauncherApp.getInstance().getContext().getResources().getString(R.string.other_error_download);
            if (mSwitchWallpaperListener != null) {
                mSwitchWallpaperListener.onChangeFailed(other_error_download);
            }
            return;
        }

        // A max width and height of 0 keep Volley from scaling the image down; RGB_565 uses two
        // bytes per pixel and has no alpha.
        final ImageRequest imageRequest = new ImageRequest(
                url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(final Bitmap response) {
                        // Every branch hands the bitmap to switchWallpaperByThread, which ignores
                        // a null bitmap without calling the listener.
                        if (mSwitchWallpaperListener instanceof SwitchWallPaperLayout && response != null) {
                            if (((SwitchWallPaperLayout) mSwitchWallpaperListener).isAnimating()) {
                                switchWallpaperByThread(response, url);
                            } else {
                                switchWallpaperByThread(response, url);
                            }
                        } else {
                            switchWallpaperByThread(response, url);
                        }
                    }
                }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Clearing the bean stops saveWallpaperToLocal from pairing it with the file from
                // an earlier switch.
                mWallpaperBean = null;
                String no_internet_error = LauncherApp.getInstance().getContext().getResources().getString(R.string.no_internet_error);
                if (mSwitchWallpaperListener != null) {
                    mSwitchWallpaperListener.onChangeFailed(no_internet_error);
                }
                volleyError.printStackTrace();
            }
        });
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 1, 2f));
        imageRequest.setTag(DOWNLOAD_TAG);
        NetworkHelper.getInstance(LauncherApp.getInstance().getContext().getApplicationContext()).addToRequestQueue(imageRequest);
    }

    /**
     * save current wallpaper to use in switching back
     */
    private void saveCurrentBitmap() {
        // Runs on the caller's (the switch) thread, so the backup is read before the new wallpaper is set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cast expects the current wallpaper drawable to be a BitmapDrawable; any
                    // other type, or a failed save, is caught and leaves mLastWallpaperPath
                    // unchanged.
                    Bitmap bitmap = ((BitmapDrawable) WallpaperManager.getInstance(LauncherApp.getInstance().getContext()).getDrawable()).getBitmap();
                    mLastWallpaperPath = FileUtils.saveBitmapToInternal(bitmap, CACHE_PATH, LAST_WALLPAPER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).run();
    }

    /**
     * start a thread to switch wallpaper for the background image
     */
    private void switchWallpaperByThread(final Bitmap response, final String uri) {

        if (null != response) {
            // Volley delivers the bitmap on the main thread; the backup, the file write and the
            // wallpaper change run on this worker thread instead.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        isWallpaperSwitching = true;
                        updateDownLoadImage(response);
                        if (mSwitchWallpaperListener != null) {
                            // onChangeSuccess runs on this worker thread, while the failure below
                            // is posted to the main thread.
                            mSwitchWallpaperListener.onChangeSuccess(true);
                        }
                        // Removes the image from Volley's cache, whose key is the request URL,
                        // once the bitmap has been saved to CURRENT_BITMAP.
                        NetworkHelper.getInstance(LauncherApp.getInstance().getContext()).getCache().remove(uri);
                        // Recycled only after the file write and the wallpaper change are done
                        // with it; this line is not reached on failure.
                        response.recycle();
                    } catch (Exception e) {
                        if (mSwitchWallpaperListener != null) {
                            final String other_error_download = LauncherApp.getInstance().getContext().getResources().getString(R.string.other_error_download);
                            // On the main thread: the widget's failure handler cancels its spin and shows a toast.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    mSwitchWallpaperListener.onChangeFailed(other_error_download);
                                }
                            });
                        }
                        e.printStackTrace();
                    }
                    // Outside the try, so the flag is cleared after success and after failure
                    // alike.
                    isWallpaperSwitching = false;
                }
            }).start();
        }
    }

    /**
     * Order on the worker thread: optional backup, then write the bitmap to CURRENT_BITMAP, then
     * set the system wallpaper from that file's path.
     */
    private void updateDownLoadImage(Bitmap response) {

        // The previous wallpaper is backed up only when the listener is a SwitchWallPaperLayout.
        // The backup is taken before the write below; the two use different file names.
        if (mSwitchWallpaperListener instanceof SwitchWallPaperLayout) {
            saveCurrentBitmap();
        }
        mCurWallpaperPath = FileUtils.saveBitmapToInternal(response, CACHE_PATH, CURRENT_BITMAP);
        try {
            // A failure here is logged and passed on, so the caller reports onChangeFailed.
            LauncherUtils.setWallpaper(LauncherApp.getInstance().getLauncher(), mCurWallpaperPath.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * @return true if permission was granted
     */
    public boolean cachePermissionCheck() {
        // Only reports whether WRITE_EXTERNAL_STORAGE is granted; this class never requests it.
        int permissionCache = ContextCompat.checkSelfPermission(LauncherApp.getInstance().getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionCache == PackageManager.PERMISSION_GRANTED;
    }

    public void cancelLastRequest() {
        // Cancels by DOWNLOAD_TAG, the tag carried by both the info request and the image request.
        NetworkHelper.cancelRequests(DOWNLOAD_TAG, null);
    }

    /**
     * switch back to the wallpaper saved before the last switch
     */
    public void changeBack() {
        // Restores the backup on a worker thread. It does nothing when no backup was taken or the
        // file is gone, and it never calls the listener.
        if (null != mLastWallpaperPath) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mLastWallpaperPath.exists()) {
                            isWallpaperSwitching = true;
                            LauncherUtils.setWallpaper(LauncherApp.getInstance().getLauncher(), mLastWallpaperPath.getPath());
                            isWallpaperSwitching = false;
                        }
                    } catch (Exception e) {
                        isWallpaperSwitching = false;
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public boolean isWallpaperSwitching() {
        return isWallpaperSwitching;
    }

    public void loadWallPaperInfo() {

        // Cleared first, so a failed info request leaves no bean from an earlier fetch.
        mWallpaperBean = null;

        // The timestamp makes every request URL distinct, so Volley's response cache cannot serve
        // an earlier random pick.
        String params = "?a=" + System.currentTimeMillis();
        final String url = RANDOM_WALLPAPER_URL + params;
        JsonObjectRequest request = new JsonObjectRequest(
                JsonObjectRequest.Method.GET,
                url,
                (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jSONObject) {
                        // A null body ends the flow without calling the listener.
                        if (jSONObject != null) {
                            Log.d(DOWNLOAD_TAG, "onResponse  :" + jSONObject.toString());
                            try {
                                mWallpaperBean = WallpaperDao.parseWallpaper(LauncherApp.getInstance().getContext(), jSONObject);
                                // A null bean also ends the flow silently; otherwise its maxImage
                                // URL starts the download stage.
                                if (mWallpaperBean != null) {
                                    downloadImageWithSetWallpaper(mWallpaperBean.maxImage);
                                }
                            } catch (JSONException e) {
                                String other_error_download = LauncherApp.getInstance().getContext().getResources().getString(R.string.other_error_download);
                                if (mSwitchWallpaperListener != null) {
                                    mSwitchWallpaperListener.onChangeFailed(other_error_download);
                                }
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String no_internet_error = LauncherApp.getInstance().getContext().getResources().getString(R.string.no_internet_error);
                if (mSwitchWallpaperListener != null) {
                    mSwitchWallpaperListener.onChangeFailed(no_internet_error);
                }
                volleyError.printStackTrace();
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(2500, 1, 2f));
        request.setTag(DOWNLOAD_TAG);
        NetworkHelper.getInstance(LauncherApp.getInstance().getContext().getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * save downloaded wallpaper to local and add its info to the local wallpapers.
     */
    public void saveWallpaperToLocal() {
        // Streams the CURRENT_BITMAP file into the DAO together with the bean from the last fetch.
        // Once opened, the stream is closed in every case, and a missing file is only logged.
        WallpaperDao dao = WallpaperDao.getInstance(LauncherApp.getInstance().getContext());
        try {
            FileInputStream inputStream = new FileInputStream(mCurWallpaperPath);
            try {
                if (inputStream != null && mWallpaperBean != null) {
                    dao.addLocalWallpaper(inputStream, mWallpaperBean);
                }
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setWallpaperListener(RandomWallpaperCallback switchWallpaperListener) {
        this.mSwitchWallpaperListener = switchWallpaperListener;
    }

    public void updateWallpaper() {
        loadWallPaperInfo();
    }

    /**
     * onChangeSuccess is only called here with true. onChangeFailed gets a localized message: the
     * no-internet text for Volley errors, and the generic download error for a null url, a parse
     * failure or a failed switch.
     */
    public interface RandomWallpaperCallback {
        void onChangeSuccess(boolean deleteable);
        void onChangeFailed(String message);
    }
}
