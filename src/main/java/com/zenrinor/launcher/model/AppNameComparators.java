/*
 * Supplies two comparators built on one label rule: labels starting with a letter or digit first,
 * then locale collation. The item comparator breaks an equal-title tie between two AppInfo entries
 * by component name, then by LastUsedComparator's user ordering. The string comparator applies the
 * label rule alone.
 */
package com.zenrinor.launcher.model;

import android.content.Context;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.ItemInfo;

import java.text.Collator;
import java.util.Comparator;

public class AppNameComparators {
    private final LastUsedComparator<ItemInfo> appComparator;
    private final Collator collator;
    private final Comparator<String> labelComparator;

    public AppNameComparators(Context context) {
        collator = Collator.getInstance();
        appComparator = new LastUsedComparator<ItemInfo>(context) {
            @Override
            public final int compareLastUsed(ItemInfo a, ItemInfo b) {
                int result = compareLabels(a.title.toString(), b.title.toString());
                // Tie-breaking applies only when both items are AppInfo; any other pair with equal
                // titles stays at 0.
                if (result == 0 && a instanceof AppInfo && b instanceof AppInfo) {
                    AppInfo aInfo = (AppInfo) a;
                    AppInfo bInfo = (AppInfo) b;
                    result = aInfo.componentName.compareTo(bInfo.componentName);
                    if (result == 0) {
                        result = super.compareLastUsed(a, b);
                    }
                }
                return result;
            }
        };
        labelComparator = new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return compareLabels(a, b);
            }
        };
    }

    /**
     * Example: "Maps" against "#tips" gives -1, since only the first starts with a letter. An
     * empty string counts as not starting with one, so "" sorts after "Maps".
     */
    int compareLabels(String a, String b) {
        // Order by letters or digits before everything else
        boolean aLetterOrDigit = a.length() > 0 && Character.isLetterOrDigit(a.codePointAt(0));
        boolean bLetterOrDigit = b.length() > 0 && Character.isLetterOrDigit(b.codePointAt(0));
        if (aLetterOrDigit && !bLetterOrDigit) {
            return -1;
        } else if (!aLetterOrDigit && bLetterOrDigit) {
            return 1;
        } else {
            return collator.compare(a, b);
        }
    }

    public Comparator<ItemInfo> getAppComparator() {
        // The shared per-user time cache is emptied on every fetch, so each new sort reads fresh
        // stored times.
        appComparator.clearCache();
        return appComparator;
    }

    public Comparator<String> getLabelComparator() {
        return labelComparator;
    }
}
