/*
 * Orders a mix of widget provider infos and activity resolve infos by their trimmed display label,
 * using the default locale's Collator. Each object's label is loaded once and then cached for the
 * comparator's lifetime. Before labels are compared, widgets whose user differs from the current
 * user are placed after everything else.
 */
package com.zenrinor.launcher.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.LauncherAppWidgetProviderInfo;
import com.zenrinor.launcher.compat.UserHandleCompat;
import com.zenrinor.launcher.compat.WidgetManagerCompat;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;

public class AppLabelComparator implements Comparator<Object> {
    private final WidgetManagerCompat widgetInfoHelper;
    private final PackageManager packageManager;
    /**
     * Keyed by the compared objects themselves and never cleared, so this instance does not reload
     * a label that changes later.
     */
    private final HashMap<Object, String> labelCache;
    private final Collator collator;
    private final UserHandleCompat currentUser;

    public AppLabelComparator(Context context) {
        widgetInfoHelper = WidgetManagerCompat.getInstance(context);
        packageManager = context.getPackageManager();
        labelCache = new HashMap<Object, String>();
        collator = Collator.getInstance();
        currentUser = UserHandleCompat.myUserHandle();
    }

    @Override
    public final int compare(Object a, Object b) {
        String labelA, labelB;
        if (labelCache.containsKey(a)) {
            labelA = labelCache.get(a);
        } else {
            // Anything that is not a LauncherAppWidgetProviderInfo is cast to ResolveInfo, so
            // callers may pass only those two kinds.
            labelA = (a instanceof LauncherAppWidgetProviderInfo) ?
                    ActivityLauncher.trim(widgetInfoHelper
                            .loadLabel((LauncherAppWidgetProviderInfo) a)) :
                    ActivityLauncher.trim(((ResolveInfo) a).loadLabel(packageManager));
            labelCache.put(a, labelA);
        }
        if (labelCache.containsKey(b)) {
            labelB = labelCache.get(b);
        } else {
            labelB = (b instanceof LauncherAppWidgetProviderInfo) ?
                    ActivityLauncher.trim(widgetInfoHelper
                            .loadLabel((LauncherAppWidgetProviderInfo) b)) :
                    ActivityLauncher.trim(((ResolveInfo) b).loadLabel(packageManager));
            labelCache.put(b, labelB);
        }
        // Only widgets can be flagged here; activity entries are always treated as belonging to
        // the current user.
        boolean forcePrioritizeA = a instanceof LauncherAppWidgetProviderInfo &&
                !currentUser.equals(widgetInfoHelper.getUser((LauncherAppWidgetProviderInfo) a));
        boolean forcePrioritizeB = b instanceof LauncherAppWidgetProviderInfo &&
                !currentUser.equals(widgetInfoHelper.getUser((LauncherAppWidgetProviderInfo) b));
        // A foreign-user widget against any other item returns 1, so it sorts later. Two foreign
        // widgets, or two unflagged items, fall back to label order.
        return (forcePrioritizeA && !forcePrioritizeB) ? 1 :
                ((!forcePrioritizeA) && forcePrioritizeB) ? -1 :
                        collator.compare(labelA, labelB);
    }
}
