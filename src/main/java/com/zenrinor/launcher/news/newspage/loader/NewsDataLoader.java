package com.zenrinor.launcher.news.newspage.loader;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenrinor.launcher.news.newspage.NewsLoadCallback;
import com.zenrinor.launcher.news.newspage.model.NewsArticle;
import com.zenrinor.launcher.news.newspage.view.NewsContentView;
import com.zenrinor.launcher.theme.nativead.AdLoader;
import com.zenrinor.launcher.theme.nativead.NativeAdListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Loads the news feed, one page of articles per request, for the eleven categories of the news
 * pages (in tab order). A page's address is getUrl(position) followed by the page number, from 1;
 * an empty page means there is no more. The answer is
 * {"articles":[{"id","title","summary","source","imageUrl","url","publishTime"(ms)}, ...]}.
 * Each news page also gets native ads: one when it is first attached, and one with every further
 * page of articles.
 */
public class NewsDataLoader {
    private static final String TAG = "NewsDataLoader";
    private static final String FEED_URL = "http://news-feed.example/news?category=%s&page=";
    private static final String[] CATEGORIES = {
            "hot", "entertainment", "sports", "technology", "games", "economy",
            "science", "politics", "health", "food", "movies"
    };

    private static NewsDataLoader sInstance;
    private final Context mContext;
    private final RequestQueue mQueue;
    private final Set<NewsContentView> mAttached =
            Collections.newSetFromMap(new WeakHashMap<NewsContentView, Boolean>());

    private NewsDataLoader(Context context) {
        mContext = context.getApplicationContext();
        mQueue = Volley.newRequestQueue(mContext);
    }

    public static synchronized NewsDataLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NewsDataLoader(context);
        }
        return sInstance;
    }

    /**
     * A news page is in the pager. The first time, its native ad is requested.
     */
    public void attach(NewsContentView page) {
        if (mAttached.add(page)) {
            AdLoader.loadAdBean(mContext, AdLoader.nativePlacementId, page);
        }
    }

    /** The address of a category's pages, to be followed by the page number. */
    public String getUrl(int position) {
        return String.format(FEED_URL, CATEGORIES[position]);
    }

    /**
     * The category position of an address from getUrl (with or without a page number), or -1.
     */
    public int getPosition(String url) {
        if (url == null) {
            return -1;
        }
        for (int i = 0; i < CATEGORIES.length; i++) {
            if (url.startsWith(getUrl(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Requests one page. The articles, or the failure, go to callback on the main thread, with
     * replace telling it whether they replace the list. A further page that has articles also
     * asks for one more native ad, which goes to adListener.
     */
    public void loadNews(Context context, final String url, final boolean replace,
                         final NewsLoadCallback callback, final NativeAdListener adListener) {
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<NewsArticle> articles;
                try {
                    articles = parse(response);
                } catch (JSONException e) {
                    Log.e(TAG, "bad answer for " + url, e);
                    callback.onLoadDataError(replace);
                    return;
                }
                callback.onLoadDataSuccess(articles, replace);
                if (!replace && !articles.isEmpty() && adListener != null) {
                    AdLoader.loadAdBean(mContext, AdLoader.nativePlacementId, adListener);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "no answer for " + url, error);
                callback.onLoadDataError(replace);
            }
        });
        request.setShouldCache(false);
        mQueue.add(request);
    }

    private static List<NewsArticle> parse(String response) throws JSONException {
        JSONArray items = new JSONObject(response).getJSONArray("articles");
        List<NewsArticle> articles = new ArrayList<NewsArticle>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            NewsArticle article = new NewsArticle();
            article.id = item.optString("id");
            article.title = item.optString("title");
            article.summary = item.optString("summary");
            article.source = item.optString("source");
            article.imageUrl = item.optString("imageUrl");
            article.url = item.optString("url");
            article.publishTime = item.optLong("publishTime");
            articles.add(article);
        }
        return articles;
    }
}
