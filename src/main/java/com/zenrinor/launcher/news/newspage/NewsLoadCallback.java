package com.zenrinor.launcher.news.newspage;

import com.zenrinor.launcher.news.newspage.model.NewsArticle;

import java.util.List;

/**
 * Receives each batch of loaded articles, or the failure, with a flag for whether the batch
 * replaces the list (first page or refresh) or follows it (next page).
 */
public interface NewsLoadCallback {
    void onLoadDataSuccess(List<NewsArticle> result, boolean isOverride);

    void onLoadDataError(boolean isOverride);
}
