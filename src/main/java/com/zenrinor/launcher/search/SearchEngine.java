/*
 * Searches apps, contacts, SMS messages and web suggestions for a query and adds the hits to a
 * SearchPageAdapter, which setAdapter must supply before search is called. search clears the
 * adapter's sections, then adds app matches, then matches from the contact and SMS caches when
 * they are ready. It then adds the raw query as a web row and, later, suggestions from Google's
 * completion service. Contacts and the SMS inbox are read from content providers on a background
 * HandlerThread and passed back to the main thread. contactMode and smsMode record each cache's
 * state, and lastQuery lets a cache that finishes loading late add its rows to the search still
 * shown.
 */
package com.zenrinor.launcher.search;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.pinyin.PinyinHelper;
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

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchEngine {

    /**
     * One background thread, started when the class loads. Its single looper runs posted cache
     * reads one at a time, in posting order.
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
    /**
     * 300 * 1000 ms is five minutes. A ready cache older than this is read again on the next
     * search.
     */
    private long cacheTimeout = 300 * 1000;
    private int smsMode = 0;
    private int contactMode = 0;
    /**
     * Replaced as a whole by onCachesLoaded, not edited. searchSms casts each element to
     * MessageResult.
     */
    private List<SearchResult> smsItems = new ArrayList<SearchResult>();
    private List<SearchSuggestionContainer> contacts = new ArrayList<SearchSuggestionContainer>();

    private boolean querying = false;
    /**
     * onCachesLoaded is posted here, so the cache lists and modes are assigned on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PinyinHelper pinyinHelper;
    /**
     * The query of the last search call. onCachesLoaded runs it again for a cache that has just
     * loaded for the first time.
     */
    private String lastQuery;
    /**
     * The time a read started, not when it finished.
     */
    private long contactsLoadedAt;
    private long smsLoadedAt;

    private SearchEngine() {
        resolver = LauncherApp.getInstance().getContext().getContentResolver();
    }

    public static SearchEngine getInstance() {
        if (instance == null) {
            instance = new SearchEngine();
        }
        return instance;
    }

    /**
     * Adds the query itself as a web row, then requests suggestions and adds up to size - 1 of
     * those that differ from the query. An empty query only redraws.
     */
    private void searchWeb(final String query, final int size) {
        Log.d("LoadSearchData", "query:" + query);
        if (query == null || TextUtils.isEmpty(query)) {
            adapter.notifyDataSetChanged();
            return;
        }
        String url;
        String utf8 = null;
        try {
            // If UTF-8 is reported unsupported, the trimmed query is sent unencoded.
            utf8 = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            utf8 = query.trim();
            e.printStackTrace();
        }
        // The second tag is the one this request is about to get, so a pending request for the
        // same query is dropped before the new one is queued.
        NetworkHelper.cancelRequests("search_web", "search_web_" + utf8);
        RequestQueue requestQueue = NetworkHelper.getRequestQueue(LauncherApp.getInstance().getContext());
        url = "http://www.google.com/complete/search?hl=" + Locale.getDefault().getLanguage() + "&client=android&q=" + utf8;
        StringRequest request = new StringRequest(Request.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        int count = 0;
                        Log.d("LoadSearchData", "web search:" + response);
                        try {
                            JSONArray array = new JSONArray(response);
                            // The reply is expected to be a JSON array whose element 1 holds the
                            // suggestion strings. That element is parsed again from its string
                            // form. A JSONException keeps the rows added before it.
                            JSONArray array1 = new JSONArray(array.get(1).toString());
                            if (array1.length() != 0) {
                                for (int i = 0; i < array1.length(); i++) {
                                    // The query itself is skipped, because addRawResult has
                                    // already added it as a row.
                                    if (!array1.get(i).toString().equals(query)) {
                                        WebResult web = new WebResult(array1.get(i).toString());
                                        adapter.addItem(web);
                                        count++;
                                        // With size 10, at most nine suggestions are added, which
                                        // with the raw row makes ten web rows.
                                        if (count == size - 1) {
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Redraws even when parsing failed. The error listener only logs.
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
        // The raw row is added before the request is queued, so it reaches the adapter ahead of
        // every suggestion.
        addRawResult(query);
        requestQueue.add(request);
    }

    public void setAdapter(SearchPageAdapter adapter) {
        this.adapter = adapter;
    }

    public void search(String content) {
        lastQuery = content;
        // May start a background read but never waits for it. Its results arrive later through
        // onCachesLoaded.
        loadCaches();
        // Rows from the previous query are removed before any are added.
        adapter.clearSections();
        searchApps(content, 10);
        // Contacts and SMS are searched only when their mode is 2 (cached).
        if (contactMode == 2) {
            searchContacts(content, 10);
        }
        if (smsMode == 2) {
            searchSms(content, 10);
        }
        // Returns before suggestions arrive; they are added by the request's listener.
        searchWeb(content, 10);
    }

    /**
     * Case-insensitive substring test on each app title, in getAllApps order, stopping after count
     * matches. For example, "CAM" matches "Camera".
     */
    public void searchApps(String content, int count) {
        querying = true;
        List<AppInfo> apps = LauncherApp.getInstance().getModel().getAllApps();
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

    /**
     * Adds at most count matching contacts and does not redraw. In search the later searchWeb call
     * redraws, and onCachesLoaded redraws after calling it.
     */
    public void searchContacts(String content, int count) {
        String query = content.toLowerCase();
        querying = true;
        // Queries starting with a digit or '+' are matched as phone numbers.
        if (query.matches("^([0-9]|[/+]).*")) {
            // Dashes and whitespace are removed before the number test. For example, "12-34 5"
            // becomes "12345" and is searched for in normalizedNumber.
            String origin = query.replaceAll("\\-|\\s", "");
            int matchCount = 0;
            for (SearchSuggestionContainer contact : contacts) {
                if (contact.number != null && contact.name != null) {
                    if (contact.normalizedNumber.contains(origin) || contact.name.contains(query)) {
                        ContactResult result = new ContactResult(contact.name, contact.number, contact.icon, contact.contactId);
                       // When adapter.removeItem(2, result) returns true, the contact is neither
                       // added nor counted toward count.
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
                    // Matches the name, the sort key with spaces removed, or the full spelling or
                    // initials that PinyinHelper.getSpelling(name) produced in queryContacts.
                    if (contact.name.toLowerCase().contains(query.toLowerCase()) ||
                            contact.sortKey.toLowerCase().replace(" ", "").contains(query.toLowerCase())
                            || contact.spelling.full.toLowerCase().contains(query.toLowerCase())
                            || contact.spelling.initials.toLowerCase().contains(query.toLowerCase())) {
                        ContactResult result = new ContactResult(contact.name, contact.number, contact.icon, contact.contactId);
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
        // Nothing is added or redrawn while the SMS cache is empty.
        if (smsItems == null || smsItems.size() == 0) {
            return;
        }
        for (SearchResult item : smsItems) {
            MessageResult message = (MessageResult) item;
            // The match is against the message body.
            if (message.body.toLowerCase().contains(query)) {
                // The cached MessageResult stays in smsItems, and the adapter gets what copy()
                // returns.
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

    /**
     * Starts reading the contacts and the SMS inbox on the loader thread when they are not cached
     * yet or the cache is older than cacheTimeout. A mode is 0 while nothing is cached, 1 while
     * the first read runs and 2 once the cache is ready. Without the read permission nothing is
     * read and the mode stays 0.
     */
    private void loadCaches() {
        final Context context = LauncherApp.getInstance().getContext();
        long now = System.currentTimeMillis();
        // A read starts only when none is running (mode 1), the cache is empty (mode 0) or older
        // than cacheTimeout, and the permission is granted. For example, a ready cache loaded six
        // minutes ago gives 360000 > 300000 and is read again.
        final boolean readContacts = contactMode != 1 && (contactMode == 0 || now - contactsLoadedAt > cacheTimeout)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        final boolean readSms = smsMode != 1 && (smsMode == 0 || now - smsLoadedAt > cacheTimeout)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
        if (!readContacts && !readSms) {
            return;
        }
        // Created before the read is posted, because queryContacts uses it on the loader thread.
        if (pinyinHelper == null) {
            pinyinHelper = new PinyinHelper(context);
        }
        if (readContacts) {
            // The timestamp is set when the read starts. A search within five minutes of a refresh
            // therefore starts no second read while the first is still running.
            contactsLoadedAt = now;
            // A refresh of a ready cache keeps mode 2, so searches go on using the old lists until
            // the new ones arrive.
            if (contactMode == 0) {
                contactMode = 1;
            }
        }
        if (readSms) {
            smsLoadedAt = now;
            if (smsMode == 0) {
                smsMode = 1;
            }
        }
        loaderHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<SearchSuggestionContainer> loadedContacts = readContacts ? queryContacts() : null;
                // Contacts are read first, so the inbox read can name senders. It uses the
                // contacts just read, or the cached ones when contacts were not read this time.
                final List<SearchResult> loadedSms = readSms ? queryInbox(context, loadedContacts != null ? loadedContacts : contacts) : null;
                // Results go back through the main handler, so onCachesLoaded assigns the fields
                // on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCachesLoaded(loadedContacts, loadedSms);
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread. A cache read for the first time is also searched for the current
     * query, so that its rows join the results already shown.
     */
    private void onCachesLoaded(List<SearchSuggestionContainer> loadedContacts, List<SearchResult> loadedSms) {
        boolean searchContactsNow = false;
        boolean searchSmsNow = false;
        if (loadedContacts != null) {
            // True only for a first load (mode 1). A refreshed cache replaces its list but adds no
            // rows now; the next search uses it.
            searchContactsNow = contactMode != 2;
            contacts = loadedContacts;
            contactMode = 2;
        }
        if (loadedSms != null) {
            searchSmsNow = smsMode != 2;
            smsItems = loadedSms;
            smsMode = 2;
        }
        // With no adapter or no query, the caches are stored but nothing is searched.
        if (adapter == null || TextUtils.isEmpty(lastQuery)) {
            return;
        }
        if (searchContactsNow) {
            searchContacts(lastQuery, 10);
            // searchContacts does not redraw, so this call does. searchSms redraws on its own.
            adapter.notifyDataSetChanged();
        }
        if (searchSmsNow) {
            searchSms(lastQuery, 10);
        }
    }

    /**
     * One record per phone number of each contact (the same number stored twice for a contact is
     * kept once), in sort-key order.
     */
    private List<SearchSuggestionContainer> queryContacts() {
        List<SearchSuggestionContainer> list = new ArrayList<SearchSuggestionContainer>();
        String[] projection = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.NORMALIZED_NUMBER,
                "sort_key", Phone.PHOTO_THUMBNAIL_URI};
        Cursor cursor = null;
        try {
            // One row per phone number from the Phone table, sorted by "sort_key".
            cursor = resolver.query(Phone.CONTENT_URI, projection, null, null, "sort_key");
            if (cursor == null) {
                return list;
            }
            HashSet<String> seen = new HashSet<String>();
            HashMap<String, Bitmap> photos = new HashMap<String, Bitmap>();
            while (cursor.moveToNext()) {
                String contactId = cursor.getString(0);
                String name = cursor.getString(1);
                String number = cursor.getString(2);
                // Rows without an id, name or number are skipped.
                if (contactId == null || name == null || number == null) {
                    continue;
                }
                String normalized = cursor.getString(3);
                // When the provider gives no normalized number, only digits and '+' are kept from
                // the number: "(012) 345-678" becomes "012345678".
                if (TextUtils.isEmpty(normalized)) {
                    normalized = number.replaceAll("[^0-9+]", "");
                }
                // The key is the contact id plus the normalized number, so the same number entered
                // as "012-345" and "012 345" for one contact is kept once.
                if (!seen.add(contactId + "/" + normalized)) {
                    continue;
                }
                SearchSuggestionContainer contact = new SearchSuggestionContainer();
                contact.contactId = contactId;
                contact.name = name;
                contact.number = number;
                contact.normalizedNumber = normalized;
                String sortKey = cursor.getString(4);
                contact.sortKey = sortKey != null ? sortKey : name;
                contact.spelling = pinyinHelper.getSpelling(name);
                // Photos are kept per contact id during this read, so a contact with several
                // numbers is decoded once. A null photo is stored too, and containsKey stops it
                // from being read again.
                if (!photos.containsKey(contactId)) {
                    photos.put(contactId, readPhoto(cursor.getString(5)));
                }
                contact.icon = photos.get(contactId);
                list.add(contact);
            }
        } catch (RuntimeException e) {
            Log.e("LoadSearchData", "contacts: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns null for a missing URI, a failed open or an undecodable image. The stream is closed
     * in finally, and close failures are ignored.
     */
    private Bitmap readPhoto(String photoUri) {
        if (photoUri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = resolver.openInputStream(Uri.parse(photoUri));
            return in != null ? BitmapFactory.decodeStream(in) : null;
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The inbox, newest first. A message from a known number names its sender by the contact.
     */
    private List<SearchResult> queryInbox(Context context, List<SearchSuggestionContainer> knownContacts) {
        List<SearchResult> list = new ArrayList<SearchResult>();
        HashMap<String, String> names = new HashMap<String, String>();
        // Maps each normalized number to its contact's name. When two contacts share a number, the
        // later one in the list wins.
        for (SearchSuggestionContainer contact : knownContacts) {
            names.put(contact.normalizedNumber, contact.name);
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(Uri.parse(inboxUri), new String[]{"thread_id", "address", "body", "date"},
                    null, null, "date DESC");
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                String threadId = cursor.getString(0);
                String address = cursor.getString(1);
                String body = cursor.getString(2);
                // Rows without a thread id or body are skipped.
                if (threadId == null || body == null) {
                    continue;
                }
                // The address is reduced to digits and '+' before lookup. When no contact matches,
                // the sender is the raw address, which may be null.
                String sender = address == null ? null : names.get(address.replaceAll("[^0-9+]", ""));
                if (sender == null) {
                    sender = address;
                }
                // The date column holds epoch milliseconds, shown as date and time with an
                // abbreviated month.
                String time = DateUtils.formatDateTime(context, cursor.getLong(3),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
                list.add(new MessageResult(sender, body, time, threadId, address));
            }
        } catch (RuntimeException e) {
            Log.e("LoadSearchData", "sms: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
