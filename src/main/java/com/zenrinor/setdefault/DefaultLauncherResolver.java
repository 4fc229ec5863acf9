/*
 * Works as a trampoline activity that picks the screen for choosing the default home app, opens it
 * and finishes at once. start() clears any tips, unregisters the home key monitor unless the
 * "setdefault_failed" event is in its skip state, then launches this activity in a new task.
 * onCreate probes the package manager for known chooser activities in a fixed order and opens the
 * first match. If none match, it falls back to a plain HOME intent. safeStart skips all of this
 * when the app is already the current launcher.
 */
package com.zenrinor.setdefault;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.zenrinor.setdefault.stats.EventStats;
import com.zenrinor.setdefault.resolver.DefaultLauncherUtils;
import com.zenrinor.setdefault.resolver.GineeResolverActivity;
import com.zenrinor.setdefault.resolver.LGResolverActivity;
import com.zenrinor.setdefault.resolver.MZResolverActivity;
import com.zenrinor.setdefault.resolver.StdResolverActivity;
import com.zenrinor.setdefault.trace.HomeKeyMonitor;

import java.util.List;

public class DefaultLauncherResolver extends Activity {

    private PackageManager mPackageManager;

    /**
     * Looks for the class inside the "android" package, where the platform chooser activities
     * live.
     */
    private boolean isClassExist(String className) {
        return isClassExist("android", className);
    }

    /**
     * The explicit intent resolves only when that exact component is installed, so a non-empty
     * result means the class exists.
     */
    private boolean isClassExist(String pkgName, String className) {
        Intent intent = new Intent();
        intent.setClassName(pkgName, className);
        // The package manager is fetched lazily once and reused by the later probes in onCreate.
        if (mPackageManager == null)
            mPackageManager = getPackageManager();
        List<ResolveInfo> list = mPackageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }

    public static void safeStart(Context context) {
        if (!DefaultLauncherUtils.getDefaultLauncher(context).isCurrentLauncher()) {
            start(context);
        }
    }

    public static void start(Context context) {
        EventStats.getOrCreate(context.getApplicationContext());
        ResolverTips.getInstance(context).removeAllTips();

        if (!EventStats.getOrCreate(context).getEvent("setdefault_failed").shouldSkip()) {
            HomeKeyMonitor.unregister(context);
        }

        Intent intent = new Intent(context, DefaultLauncherResolver.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = null;
        // The checks run in order and the first match wins. Below M, the standard ResolverActivity
        // is preferred. On M and later that first branch is skipped. The same class is then chosen
        // only in the last branch, after the vendor classes and Settings screens. For example, on
        // an SDK 23 device where only ResolverActivity resolves, control falls through to the
        // final branch and the top tips flag is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                && isClassExist("com.android.internal.app.ResolverActivity")) {
            intent = new Intent(this, StdResolverActivity.class);
            Log.d(getClass().getSimpleName(), "StdResolverActivity");
        } else if (isClassExist("com.android.internal.app.ResolverActivityEx")) {
            intent = new Intent(this, LGResolverActivity.class);
            Log.d(getClass().getSimpleName(), "LGResolverActivity");
        } else if (isClassExist("com.android.internal.app.MzResolverActivity")) {
            intent = new Intent(this, MZResolverActivity.class);
            Log.d(getClass().getSimpleName(), "MZResolverActivity");
        } else if (isClassExist("com.amigo.internal.app.AmigoResolverActivity")) {
            intent = new Intent(this, GineeResolverActivity.class);
            Log.d(getClass().getSimpleName(), "GineeResolverActivity");
        } else if (isClassExist("com.android.settings", "com.android.settings.Settings$PreferredSettingsActivity")) {
            intent = DefaultLauncherUtils.getHuaweiResolverIntent(this);
            ResolverTips.getInstance().showHuaweiTips();
            Log.d(getClass().getSimpleName(), "showHuaweiTips");
        } else if (isClassExist("com.android.settings", "com.android.settings.Settings$HomeSettingsActivity")) {
            intent = DefaultLauncherUtils.getLollipopResolverIntent();
            ResolverTips.getInstance().showLollipopTips();
            Log.d(getClass().getSimpleName(), "showLollipopTips");
        } else if (isClassExist("com.android.internal.app.ResolverActivity")) {
            intent = new Intent(this, StdResolverActivity.class);
            ResolverTips.isShowTopTips = true;
            Log.d(getClass().getSimpleName(), "ResolverActivity_6.0");
        }

        // On Lollipop and later, for any brand other than xiaomi, the top tips flag is forced on
        // whichever branch ran above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !"xiaomi".equalsIgnoreCase(Build.BRAND)) {
            ResolverTips.isShowTopTips = true;
        }

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(intent);
        } else {
            Intent intent1 = new Intent(Intent.ACTION_MAIN);
            intent1.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent1);
        }
        // Finishes on both paths, so this activity never stays on the back stack.
        finish();
    }
}
