/*
 * A contact row of type 2 that holds a name, phone number, email and photo.
 */
package com.zenrinor.launcher.search.item;

import android.graphics.Bitmap;
import android.text.TextUtils;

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

    /**
     * The same number of the same contact is one row.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContactResult)) {
            return false;
        }
        ContactResult other = (ContactResult) o;
        // Only email and number are compared, so rows that differ in name or icon still match, and
        // SearchResultList.contains treats them as duplicates.
        return TextUtils.equals(email, other.email) && TextUtils.equals(number, other.number);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, with null as 0, so equal rows give
        // equal hashes.
        return (email == null ? 0 : email.hashCode()) * 31 + (number == null ? 0 : number.hashCode());
    }

}
