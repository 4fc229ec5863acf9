/*
 * A RecyclerView subclass that adds nothing: each of its three constructors passes its arguments
 * to the matching RecyclerView constructor, so it behaves like a plain RecyclerView.
 */
package com.zenrinor.launcher.leftscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class LeftScreenRecyclerView extends RecyclerView {

    public LeftScreenRecyclerView(Context context) {
        super(context);
    }

    public LeftScreenRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftScreenRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
