/*
 * Plain holder for one search result, with public fields set directly by the code that builds the
 * result.
 */
package com.zenrinor.launcher.search;

import android.graphics.Bitmap;

public class SearchItem {

    public String type;
    public Bitmap icon;
    public String title;
    public String subtitle;
    public String key;
    public String url;


    /**
     * Combines the title, subtitle and key with multiplier 31, counting null as 0; type, icon and
     * url do not affect the hash.
     */
    @Override
    public int hashCode() {
        int hashResult = 1;
        hashResult = (hashResult * 31) + (this.title == null ? 0 : this.title.hashCode());
        hashResult = (hashResult * 31) + (this.subtitle == null ? 0 : this.subtitle.hashCode());
        return (hashResult * 31) + (this.key != null ? this.key.hashCode() : 0);
    }

}
