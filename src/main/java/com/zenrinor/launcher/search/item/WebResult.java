/*
 * Carries the typed query as a web search result of type 5.
 */
package com.zenrinor.launcher.search.item;

public class WebResult implements SearchResult {

    public String query;

    public WebResult(String query) {
        this.query = query;
    }

    @Override
    public int getType() {
        return 5;
    }

}
