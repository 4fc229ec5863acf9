package com.zenrinor.launcher.util;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zenrinor.launcher.LauncherApp;

/**
 * The process-wide Volley queue with its image loader, and a downloader that saves files through
 * the system DownloadManager.
 */
public class NetworkHelper {
    private static NetworkHelper instance;

    private final Context context;
    private final RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private Downloader downloader;

    private NetworkHelper(Context context) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        requestQueue = Volley.newRequestQueue(this.context);
    }

    public static synchronized NetworkHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkHelper(context);
        }
        return instance;
    }

    public static RequestQueue getRequestQueue(Context context) {
        return getInstance(context).requestQueue;
    }

    /** The image loader of the shared queue, with a memory cache of an eighth of the heap. */
    public static synchronized ImageLoader getImageLoader() {
        NetworkHelper helper = getInstance(LauncherApp.getInstance().getContext());
        if (helper.imageLoader == null) {
            final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
            helper.imageLoader = new ImageLoader(helper.requestQueue, new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return helper.imageLoader;
    }

    /**
     * Cancels the queued requests whose tag is the given tag or, for a String tag, starts with it,
     * except those tagged keepTag (which may be null).
     */
    public static void cancelRequests(final Object tag, final String keepTag) {
        if (instance == null || tag == null) {
            return;
        }
        instance.requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                Object requestTag = request.getTag();
                if (requestTag == null || requestTag.equals(keepTag)) {
                    return false;
                }
                return requestTag.equals(tag) || (tag instanceof String && requestTag instanceof String
                        && ((String) requestTag).startsWith((String) tag));
            }
        });
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public Cache getCache() {
        return requestQueue.getCache();
    }

    public synchronized Downloader getDownloader() {
        if (downloader == null) {
            downloader = new Downloader(context);
        }
        return downloader;
    }

    /** Saves files into the public Download folder through the system DownloadManager. */
    public static class Downloader {
        private final Context context;

        Downloader(Context context) {
            this.context = context;
        }

        /**
         * Queues the download under the URL's last path segment and returns its DownloadManager id,
         * or -1 when the URL is empty or no DownloadManager exists.
         */
        public long downloadFile(String url) {
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (TextUtils.isEmpty(url) || manager == null) {
                return -1;
            }
            Uri uri = Uri.parse(url);
            String name = uri.getLastPathSegment();
            if (TextUtils.isEmpty(name)) {
                name = String.valueOf(System.currentTimeMillis());
            }
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            return manager.enqueue(request);
        }
    }
}
