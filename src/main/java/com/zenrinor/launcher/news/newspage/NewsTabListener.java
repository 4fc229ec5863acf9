/*
 * Callback through which the drawer menu asks the news page to show a given pager position.
 */
package com.zenrinor.launcher.news.newspage;

public interface NewsTabListener {
    void openPage(int position);
}
