package com.zenrinor.launcher.search.item;

import android.graphics.Bitmap;

/**
 * Search row for a contact. Type 2 picks the contact title, icon and layout.
 */
public class ContactResult implements SearchResult {

    public Bitmap icon;

    public String name;
    public String number;
    public String email;

    public ContactResult(String name, String number, Bitmap icon, String email) {
        this.icon = icon;
        this.name = name;
        this.number = number;
        this.email = email;
    }

    @Override
    public int getType() {
        return 2;
    }

}
