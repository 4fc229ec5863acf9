/*
 * Plain data holder pairing a suggestion's text with its URL.
 */
package com.zenrinor.launcher.search;

public class SearchSuggestion {
    public String text;
    public String url;
}
