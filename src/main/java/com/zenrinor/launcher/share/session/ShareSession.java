package com.zenrinor.launcher.share.session;

import android.util.Log;

/**
 * A share in progress. Whoever started it keeps the session and cancels it when its screen goes
 * away, so that a link that arrives later is no longer delivered.
 */
public abstract class ShareSession {

    private volatile boolean cancelled;

    public void cancel(String reason) {
        cancelled = true;
        Log.d("ShareSession", "cancelled: " + reason);
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
