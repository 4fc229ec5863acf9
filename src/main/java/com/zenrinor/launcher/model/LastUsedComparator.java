/*
 * Base comparator that orders items by their owning user. Items of the current user come first,
 * and other users are ordered by a last-used time that is looked up per user and cached.
 */
package com.zenrinor.launcher.model;

import android.content.Context;

import com.zenrinor.launcher.ItemInfo;
import com.zenrinor.launcher.compat.UserHandleCompat;
import com.zenrinor.launcher.compat.UsageStore;

import java.util.Comparator;
import java.util.HashMap;

public abstract class LastUsedComparator<T extends ItemInfo> implements Comparator<T> {
    /**
     * Per-user times loaded from the store; entries stay until clearCache is called.
     */
    private HashMap<UserHandleCompat, Long> cache = new HashMap<UserHandleCompat, Long>();

    private final UsageStore usageStore;
    private final UserHandleCompat userKey;

    public LastUsedComparator(Context context) {
        usageStore = UsageStore.getInstance(context);
        userKey = UserHandleCompat.myUserHandle();
    }

    /**
     * Reads the store only on a cache miss, then keeps the value for later comparisons.
     */
    private Long lastUsedOf(UserHandleCompat userHandle) {
        Long lastUsed = cache.get(userHandle);
        if (lastUsed == null) {
            lastUsed = usageStore.getLastUsed(userHandle);
            cache.put(userHandle, lastUsed);
        }
        return lastUsed;
    }

    /**
     * When either item belongs to the current user, this returns without reading the store.
     */
    public int compareLastUsed(T a, T b) {
        // Items of the current user come first
        boolean aMine = userKey.equals(a.user);
        boolean bMine = userKey.equals(b.user);
        if (aMine || bMine) {
            // Both belonging to the current user gives 0; only a belonging gives -1, only b gives
            // 1.
            return aMine == bMine ? 0 : (aMine ? -1 : 1);
        }
        // Two items of the same other user compare equal; items of different users are ordered
        // ascending by their users' stored times.
        return lastUsedOf(a.user).compareTo(lastUsedOf(b.user));
    }

    public void clearCache() {
        cache.clear();
    }

    @Override
    public int compare(T a, T b) {
        return compareLastUsed(a, b);
    }
}
