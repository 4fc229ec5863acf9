// Stand-in for the crash-reporting service: a report is kept in memory and logged, never sent.
package com.google.firebase.crash;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrash {
    public static final List<Throwable> REPORTS = new ArrayList<>();

    private FirebaseCrash() {
    }

    public static void report(Throwable t) {
        synchronized (REPORTS) {
            REPORTS.add(t);
        }
        Log.e("FirebaseCrash", "crash reported", t);
    }
}
