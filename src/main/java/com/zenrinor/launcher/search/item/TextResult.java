package com.zenrinor.launcher.search.item;

/**
 * Groups four display strings; unlike the other result classes it is not a SearchResult.
 */
public class TextResult {

    public String titleText;
    public String summaryText;
    public String actionText;
    public String detailText;

}
