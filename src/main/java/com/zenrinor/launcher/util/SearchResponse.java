/*
 * Pairs a query string with the JSON reply for it; the wrapper itself stays an empty JSONObject,
 * so read the reply through getResponse().
 */
package com.zenrinor.launcher.util;

import org.json.JSONObject;

public class SearchResponse extends JSONObject {
    private String searchText;
    private JSONObject response;
    public SearchResponse(String searchText , JSONObject response){
        this.searchText = searchText;
        this.response = response;
    }

    public String getSearchText(){
        return searchText;
    }

    public JSONObject getResponse(){
        return response;
    }

};
