package com.zenrinor.launcher.compat;

import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;

/**
 * A user (profile) that owns an app or widget; a HashMap key, compared by the wrapped handle.
 */
public class UserHandleCompat {
    private final UserHandle user;

    private UserHandleCompat(UserHandle user) {
        this.user = user;
    }

    public static UserHandleCompat myUserHandle() {
        return new UserHandleCompat(Process.myUserHandle());
    }

    public static UserHandleCompat fromUser(UserHandle user) {
        return user == null ? null : new UserHandleCompat(user);
    }

    public UserHandle getUser() {
        return user;
    }

    /**
     * Puts the wrapped handle into the intent under the given extra name.
     */
    public void addToIntent(Intent intent, String name) {
        if (user != null) {
            intent.putExtra(name, user);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof UserHandleCompat)) {
            return false;
        }
        UserHandle o = ((UserHandleCompat) other).user;
        return user == null ? o == null : user.equals(o);
    }

    @Override
    public int hashCode() {
        return user == null ? 0 : user.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(user);
    }
}
