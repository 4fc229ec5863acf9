package com.zenrinor.launcher;

import android.appwidget.AppWidgetHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetHost;

import java.util.HashSet;
import java.util.Set;

/**
 * Test support for the host, not app code: the system's widget service hands a widget host a new id for each widget
 * and keeps it, across restarts of the app, until the host deletes it. Robolectric's AppWidgetHost hands out one fixed
 * id and deletes none; this keeps the ids as the service does.
 */
@Implements(AppWidgetHost.class)
public class WidgetHostShadow extends ShadowAppWidgetHost {
    /** The ids allocated and not deleted yet. */
    static final Set<Integer> IDS = new HashSet<>();
    private static int lastId;

    @Implementation
    protected int allocateAppWidgetId() {
        IDS.add(++lastId);
        return lastId;
    }

    @Implementation
    protected void deleteAppWidgetId(int appWidgetId) {
        IDS.remove(appWidgetId);
    }
}
