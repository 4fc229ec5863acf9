/*
 * Callback through which a news page reports a header alpha and asks for a URL to be opened.
 */
package com.zenrinor.launcher.news.newspage;

public interface HeadViewListener {
    void  onAlphaChanged(int alpha);

    void openNews(String url);
}
