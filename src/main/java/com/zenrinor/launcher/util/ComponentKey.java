/*
 * Pairs a component name with a user handle into an immutable value that can serve as a map or set
 * key. Equality covers both parts, and the hash is computed once at construction. toKeyString
 * turns the key into the flattened component name followed by the user's serial number.
 */
package com.zenrinor.launcher.util;

import android.content.ComponentName;
import android.content.Context;

import com.zenrinor.launcher.compat.UsageStore;
import com.zenrinor.launcher.compat.UserHandleCompat;

import java.util.Arrays;

/**
 * Represents a unique application identifier for component objects.
 */
public class ComponentKey {
    public final ComponentName componentName;
    public final UserHandleCompat userHandle;

    private final int hash;

    public ComponentKey(ComponentName componentName, UserHandleCompat user) {
        assert componentName != null;
        assert user != null;

        this.componentName = componentName;
        this.userHandle = user;

        // Both fields are final, so the hash is computed once here and cannot go stale.
        hash = Arrays.hashCode(new Object[] { componentName, userHandle });
    }

    public String toKeyString(Context context ) {
        return componentName.flattenToString()
                + "#" + UsageStore.getInstance(context).getSerialNumberForUser(userHandle);
    }

    @Override
    public boolean equals(Object o) {
        ComponentKey other = (ComponentKey) o;
        return other.componentName.equals(componentName) && other.userHandle.equals(userHandle);
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
