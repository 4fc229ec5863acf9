/*
 * Volley JSON request that hands its listener a SearchResponse pairing the parsed reply with the
 * query text that produced it, so results can be matched to their search.
 */
package com.zenrinor.launcher.util;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class SearchRequest extends JsonObjectRequest {
    private String mSearchText;
    private Response.Listener<SearchResponse> mListener;
    public SearchRequest(int method, String searchText, String url, JSONObject jsonRequest,
						 Response.Listener<SearchResponse> listener, Response.ErrorListener errorListener) {
        // The parent gets a null success listener because deliverResponse below calls mListener
        // instead.
        super(method, url, jsonRequest, null, errorListener);
        mSearchText = searchText;
        mListener = listener;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        SearchResponse searchResponse = new SearchResponse(mSearchText , response);
        mListener.onResponse(searchResponse);
    }


};
