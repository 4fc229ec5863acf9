package com.zenrinor.launcher.search;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.search.item.AppResult;
import com.zenrinor.launcher.search.item.ContactResult;
import com.zenrinor.launcher.search.item.MessageResult;
import com.zenrinor.launcher.search.item.SearchResult;
import com.zenrinor.launcher.search.item.WebResult;
import com.zenrinor.launcher.util.NetworkHelper;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchEngine {

    /**
     * One background looper thread, started once when the class loads.
     */
    static final HandlerThread loaderThread = new HandlerThread("search-info-loader");
    static final Handler loaderHandler;

    static {
        loaderThread.start();
        loaderHandler = new Handler(loaderThread.getLooper());
    }

    String chineseRegex = "[\\u4E00-\\u9FA5]+";
    private final String inboxUri = "content://sms/inbox";
    private static SearchEngine instance;
    private ContentResolver resolver;
    private SearchPageAdapter adapter;
    private boolean appsSearched = false;
    private boolean contactsSearched = false;
    private long cacheTimeout = 300 * 1000;
    private int smsMode = 0;
    private int contactMode = 0;
    private List<SearchResult> smsItems = new ArrayList<SearchResult>();
    private List<SearchSuggestionContainer> contacts = new ArrayList<SearchSuggestionContainer>();

    private boolean querying = false;

    private SearchEngine() {
        resolver = LauncherApp.getInstance().getContext().getContentResolver();
    }

    public static SearchEngine getInstance() {
        if (instance == null) {
            instance = new SearchEngine();
        }
        return instance;
    }

    private void searchWeb(final String query, final int size) {
        Log.d("LoadSearchData", "query:" + query);
        // An empty query only refreshes the list: no raw row, no request.
        if (query == null || TextUtils.isEmpty(query)) {
            adapter.notifyDataSetChanged();
            return;
        }
        String url;
        String utf8 = null;
        try {
            utf8 = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the trimmed raw query if UTF-8 encoding throws.
            utf8 = query.trim();
            e.printStackTrace();
        }
        NetworkHelper.cancelRequests("search_web", "search_web_" + utf8);
        RequestQueue requestQueue = NetworkHelper.getRequestQueue(LauncherApp.getInstance().getContext());
        // Suggestion language follows the device's default locale.
        url = "http://www.google.com/complete/search?hl=" + Locale.getDefault().getLanguage() + "&client=android&q=" + utf8;
        StringRequest request = new StringRequest(Request.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        int count = 0;
                        Log.d("LoadSearchData", "web search:" + response);
                        try {
                            JSONArray array = new JSONArray(response);
                            // Element 1 of the response array is read as the list of suggestions.
                            JSONArray array1 = new JSONArray(array.get(1).toString());
                            if (array1.length() != 0) {
                                for (int i = 0; i < array1.length(); i++) {
                                    // Skips a suggestion equal to the query, which addRawResult
                                    // has already added.
                                    if (!array1.get(i).toString().equals(query)) {
                                        WebResult web = new WebResult(array1.get(i).toString());
                                        adapter.addItem(web);
                                        count++;
                                        // Stops at size - 1 suggestions; with size 10 that is 9
                                        // plus the typed query, 10 rows.
                                        if (count == size - 1) {
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Notifies even after a parse error, so the raw query row still shows.
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("LoadSearchData", "web search:" + error.getMessage());
                    }
                });
        request.setTag("search_web_" + utf8);
        Log.d("LoadSearchData", "volley web search add request:" + url);
        // The typed query is added now, before any suggestion, because responses arrive later.
        addRawResult(query);
        requestQueue.add(request);
    }

    public void setAdapter(SearchPageAdapter adapter) {
        this.adapter = adapter;
    }

    public void search(String content) {
        // Clears earlier sections so each search rebuilds the results from scratch.
        adapter.clearSections();
        searchApps(content, 10);
        // Contacts and SMS are searched only when their mode is 2.
        if (contactMode == 2) {
            searchContacts(content, 10);
        }
        if (smsMode == 2) {
            searchSms(content, 10);
        }
        searchWeb(content, 10);
    }

    public void searchApps(String content, int count) {
        querying = true;
        List<AppInfo> apps = LauncherApp.getInstance().getModel().getAllApps();
        // Case-insensitive substring match on app titles, taking the first count matches in
        // getAllApps order.
        String query = content.toLowerCase();
        int matchCount = 0;
        for (int i = 0; i < apps.size(); i++) {
            AppInfo info = apps.get(i);
            if (info.title.toString().toLowerCase().contains(query)) {
                AppResult result = new AppResult(info);
                adapter.addItem(result);
                matchCount++;
                if (matchCount == count) {
                    break;
                }
            }
        }
        querying = false;
        adapter.notifyDataSetChanged();
    }

    public void addRawResult(String content) {
        if (content != null && !TextUtils.isEmpty(content)) {
            WebResult web = new WebResult(content.toString());
            adapter.addItem(web);
            adapter.notifyDataSetChanged();
        }
    }

    public void searchContacts(String content, int count) {
        String query = content.toLowerCase();
        querying = true;
        // Queries starting with a digit or '+' are matched as phone numbers.
        if (query.matches("^([0-9]|[/+]).*")) {
            // Strips dashes and whitespace, so "12-34 56" becomes "123456" before comparing with
            // normalizedNumber.
            String origin = query.replaceAll("\\-|\\s", "");
            int matchCount = 0;
            for (SearchSuggestionContainer contact : contacts) {
                if (contact.number != null && contact.name != null) {
                    // Here the name is not lower-cased, only the query.
                    if (contact.normalizedNumber.contains(origin) || contact.name.contains(query)) {
                        ContactResult result = new ContactResult(contact.name, contact.number, contact.contactId, contact.photoUri);
                       // When removeItem(2, result) returns true the contact is skipped and does
                       // not count toward the limit.
                       if(adapter.removeItem(2, result)) {
                           continue;
                       }

                        adapter.addItem(result);
                        matchCount++;
                        if (matchCount == count) {
                            break;
                        }
                    }
                }
            }
        } else {
            int matchCount = 0;
            for (SearchSuggestionContainer contact : contacts) {
                if (contact.number != null && contact.name != null) {
                    // Matches name, sort key without spaces, full spelling or initials, all
                    // case-insensitive.
                    if (contact.name.toLowerCase().contains(query.toLowerCase()) ||
                            contact.sortKey.toLowerCase().replace(" ", "").contains(query.toLowerCase())
                            || contact.spelling.full.toLowerCase().contains(query.toLowerCase())
                            || contact.spelling.initials.toLowerCase().contains(query.toLowerCase())) {
                        ContactResult result = new ContactResult(contact.name, contact.number, contact.contactId, contact.photoUri);
                        if(adapter.removeItem(2, result)) {
                            continue;
                        }
                        adapter.addItem(result);
                        matchCount++;
                        if (matchCount == count) {
                            break;
                        }
                    }
                }
            }
        }
    }

    public void searchSms(String content, int count) {
        String query = content.toLowerCase();
        querying = true;
        int matchCount = 0;
        // With no cached messages nothing is added and no notify is sent.
        if (smsItems == null || smsItems.size() == 0) {
            return;
        }
        for (SearchResult item : smsItems) {
            MessageResult message = (MessageResult) item;
            // The match is against message.timestamp.
            if (message.timestamp.toLowerCase().contains(query)) {
                // Adds message.copy() rather than the cached object.
                adapter.addItem(message.copy());
                matchCount++;
                if (matchCount == count) {
                    break;
                }
            }
        }
        querying = false;
        adapter.notifyDataSetChanged();
    }
}
