/*
 * Holds one RecyclerView theme row and styles it once through ViewStyler; the row view must be a
 * ViewGroup.
 */
package com.zenrinor.launcher.theme;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.launcher.util.ViewStyler;

public class ThemeViewHolder extends RecyclerView.ViewHolder{
    public ThemeViewHolder(View convertView) {
        super(convertView);
        ViewStyler.applyStyle((ViewGroup) convertView);
    }
}
