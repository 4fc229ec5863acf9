/*
 * Holds the results of one type behind a built-in title row. Position 0 is a TitleResult made from
 * the tables for this list's type, and positions from 1 on map to the stored items. While limited,
 * which is the default and is set again by clear, getCount shows at most three items plus the
 * title. hasMore tells whether more than three exist, so that a caller can call setLimited(false)
 * to show them all.
 */
package com.zenrinor.launcher.search.item;

import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultList<T extends SearchResult> {

    // Indexed by result type: title, app, contact, message, notification, web
    public static final int[] titleResIds = {
            0,
            R.string.search_title_app,
            R.string.search_title_contact,
            R.string.search_title_message,
            R.string.search_title_notify,
            R.string.search_web
    };

    /**
     * The title and notification slots hold -1 where the others name a drawable.
     */
    public static final int[] iconResIds = {
            -1,
            R.drawable.search_ic_recent,
            R.drawable.search_ic_contacts,
            R.drawable.search_ic_msg,
            -1,
            R.drawable.search_ic_web
    };

    public static final int[] layoutResIds = {
            R.layout.search_item_title,
            R.layout.search_listview_item_app,
            R.layout.search_listview_item_contact,
            R.layout.search_listview_item_message,
            R.layout.search_listview_item_notify,
            R.layout.search_listview_item_web
    };

    private List<T> items = new ArrayList<>();
    private boolean limited = true;
    private int type = -2;
    private T titleItem = null;

    public SearchResultList(int type){
        this.type = type;
        // type must be 0 to 5 to index the tables, and the cast to T is unchecked.
        this.titleItem = (T) new TitleResult(titleResIds[type], iconResIds[type]);
    }

    public T getItem(int position) {
        if (position == 0) {
            return titleItem;
        }
        // Item positions are shifted by one for the title, so position 2 returns items.get(1).
        return items.get(position - 1);
    }

    public void clear () {
        limited = true;
        items.clear();
    }

    public void add(T item) {
        items.add(item);
    }

    public void setLimited(boolean value) {
        limited = value;
    }

    /**
     * With five items this gives 4 while limited and 6 when unlimited. An empty list gives 0, so
     * the title row is hidden as well.
     */
    public int getCount() {
        int count = items.size();
        if (limited && (count > 3)) {
            count = 3;
        }
        if (count > 0) {
            count ++;
            return count;
        }
        return count;
    }

    public boolean contains(T item) {
        // Uses the items' equals, which makes ContactResult rows with the same number and email
        // count as present.
        return items.contains(item);
    }

    public boolean hasMore(){
        return items.size() > 3;
    }
    public boolean isLimited() { return limited; }

}
