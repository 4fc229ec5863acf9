/*
 * Reacts to each home key press by checking whether the app is now the default launcher. If it is,
 * the home key monitor is unregistered. Otherwise, in multi-process mode, when no top-activity
 * watch is pending and the "home_key" event is not skipped, it closes any open retry dialog and
 * guide and arranges for the guide to reappear. This happens right away if isAnotherLauncher() is
 * true, or else once the watched launcher component stops being the top activity, signalled by
 * message 1 on mHandler.
 */
package com.zenrinor.setdefault;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenrinor.setdefault.stats.EventStats;
import com.zenrinor.setdefault.stats.StatEvent;
import com.zenrinor.setdefault.resolver.DefaultLauncherUtils;
import com.zenrinor.setdefault.trace.HomeKeyMonitor;
import com.zenrinor.setdefault.trace.TopActivityWatcher;

public class HomeKeyHook implements HomeKeyMonitor.HomeKeyListener {

    private Context mContext;

    public HomeKeyHook(Context context) {
        mContext = context;
    }

    /**
     * The Handler(Callback) constructor binds to the looper of the thread that builds this object.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(this.getClass().getSimpleName(), "TOP_ACTIVITY_DISMISS：" + msg.what);
            switch (msg.what) {
                // watched top activity dismissed
                case 1:
                    // Launcher state is checked again here, because the default may have changed
                    // while the watch was pending.
                    if (!DefaultLauncherUtils.getDefaultLauncher(mContext).isCurrentLauncher()) {
                        DefaultLauncherGuide.start(mContext);//retry setdefault
                    }
                    break;
                default:
                    break;
            }
            // Returning true marks every message as handled, including unknown codes.
            return true;
        }
    });

    @Override
    public void onHomePressed() {
        DefaultLauncherUtils.DefaultLauncher defaultLauncher = DefaultLauncherUtils.getDefaultLauncher(mContext);
        Log.d(this.getClass().getSimpleName(), "onHomePressed：" + defaultLauncher.getPackageName().toString());
        if (defaultLauncher.isCurrentLauncher()) {
            HomeKeyMonitor.unregister(mContext);
        } else if (TopActivityWatcher.getInstance(mContext).isMultiProcess()) {
            // Returns early while a watch is still pending, so repeated presses do not stack
            // watches or re-record the event.
            if (!TopActivityWatcher.dispatch().hasNoWatched()) {
                return;
            }
            StatEvent event = EventStats.getOrCreate(mContext).getEvent("home_key");
            event.record();
            if (event.shouldSkip()) {
                return;
            }
            DefaultLauncherRetry.clear();
            DefaultLauncherGuide.clear();
            // When isAnotherLauncher() is false, the component from getDefaultLauncher is watched
            // and message 1 fires on its dismissal. Otherwise message 1 is posted immediately.
            if (!defaultLauncher.isAnotherLauncher()) {//not select default
                TopActivityWatcher.dispatch()
                        .watch(defaultLauncher.getComponentName())
                        .schedule(mHandler, 1);
            } else {
                mHandler.sendEmptyMessage(1);
            }
        }
    }
}
