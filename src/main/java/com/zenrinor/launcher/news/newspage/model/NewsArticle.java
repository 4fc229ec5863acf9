package com.zenrinor.launcher.news.newspage.model;

/**
 * One article of the news feed. imageUrl is the picture's own address (the list asks an image
 * proxy for a scaled copy); publishTime is in milliseconds since the epoch.
 */
public class NewsArticle {
    public String id;
    public String title;
    public String summary;
    public String source;
    public String imageUrl;
    public String url;
    public long publishTime;
}
