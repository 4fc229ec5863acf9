package com.zenrinor.launcher.search;

import com.zenrinor.launcher.pinyin.PinyinHelper;

/**
 * Wraps one SearchSuggestion so it can be treated as a SearchItem.
 */
public class SearchSuggestionContainer extends SearchItem {
    public SearchSuggestion suggestion;

    // A contact phone number that the search matches, with the contact's photo in icon.
    public String name;
    public String number;
    public String normalizedNumber;
    public String sortKey;
    public String contactId;
    public PinyinHelper.Spelling spelling;
}
