package com.zenrinor.launcher.news.newspage;

import com.zenrinor.launcher.news.newspage.model.NewsArticle;

import java.util.List;

/**
 * Receives loading state changes and each batch of loaded articles, with a flag for whether more
 * follow.
 */
public interface NewsLoadCallback {
    void setLoading(boolean loading);

    void onNewsLoaded(List<NewsArticle> result, boolean hasMore);
}
