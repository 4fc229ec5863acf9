/*
 * Sets up the application process: multidex is installed while the base context attaches, and
 * onCreate then initializes tracking and launcher singletons, installs a crash handler that
 * reports and relaunches, and starts leak watching.
 */
package com.zenrinor.launcher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.support.multidex.MultiDex;

import com.zenrinor.analytics.EventTracker;
import com.google.firebase.crash.FirebaseCrash;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import io.branch.referral.d;

public class AbcApplication extends Application {
    private RefWatcher watcher;

    // Reports any uncaught crash and relaunches the launcher in a fresh process.
    private Thread.UncaughtExceptionHandler exceptionHandler = new Thread
            .UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            FirebaseCrash.report(e);
            restartApp();
        }
    };

    /**
     * The activity name is the package name plus ".ZenriNor", so that activity must live in the
     * app's root package. NEW_TASK is needed to start an activity from a non-activity context, and
     * the kill comes after startActivity so the launcher comes back in a new process.
     */
    public void restartApp() {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), getPackageName() + ".ZenriNor");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Process.killProcess(Process.myPid());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Any exception from MultiDex.install stops startup with the original cause attached.
        try {
            MultiDex.install(this);
        } catch (Exception e) {
            throw new RuntimeException("MultiDex installation failed", e);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        d.c(getApplicationContext());
        EventTracker.init(getApplicationContext());
        LauncherApp.getInstance(this);
        // The handler is set after the setup calls above, so a crash inside those calls does not
        // reach the restart path.
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

        com.kika.pluto.ad.b.a(getApplicationContext());
        watcher = LeakCanary.install(this);
    }
}
