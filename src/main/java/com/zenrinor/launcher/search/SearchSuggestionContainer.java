package com.zenrinor.launcher.search;

/**
 * Wraps one SearchSuggestion so it can be treated as a SearchItem.
 */
public class SearchSuggestionContainer extends SearchItem {
    public SearchSuggestion suggestion;
}
