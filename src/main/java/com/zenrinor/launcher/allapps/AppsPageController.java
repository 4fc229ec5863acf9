/*
 * Base for a page placed in the all-apps screen. attach hands it the shared AppListModel and a
 * PageListener, which receives search results and search-state changes; subclasses then build
 * their view and handle start, destroy and recycle.
 */
package com.zenrinor.launcher.allapps;

import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.launcher.util.ComponentKey;

import java.util.ArrayList;

public abstract class AppsPageController {
    public interface PageListener {
        void onSearchResults(String query, ArrayList<ComponentKey> results);

        void onSearchStateChanged(boolean active);
    }

    protected AppListModel model;
    protected PageListener listener;

    protected abstract void onSetup();

    /**
     * Fields are set before onSetup runs, so subclasses can use model and listener inside it.
     */
    public final void attach(AppListModel model, PageListener listener) {
        this.model = model;
        this.listener = listener;
        onSetup();
    }

    public abstract View createView(ViewGroup viewGroup);

    public abstract void onStart();

    public abstract boolean hasContent();

    public abstract void onDestroy();

    /**
     * Does nothing by default; subclasses override it only when they need to.
     */
    public void onRecycle() {
    }
}
