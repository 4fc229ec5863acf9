/*
 * Helpers for inspecting and changing which activity answers the home intent (MAIN plus HOME).
 * getDefaultLauncher asks the package manager for the resolved home activity and wraps it in
 * DefaultLauncher, which compares it with the calling app's package. The getHomeIntent overloads
 * and the two resolver-intent builders produce intents that start a home screen or a settings
 * screen for choosing one. isLastChosenActivity reads the system's last-chosen home activity
 * through AppGlobals and may overwrite it with clearLastChosen. resetDefaultLauncher briefly
 * enables ResetLauncherActivity around a resolve call.
 */
package com.zenrinor.setdefault.resolver;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppGlobals;
import android.app.LauncherActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

public class DefaultLauncherUtils {

    /**
     * Points the caller's intent at this app's LauncherActivity class and records that component
     * as the last chosen activity for a MAIN/HOME filter. The intent passed in is modified in
     * place. A RemoteException from the system package manager is only logged.
     */
    private static final void clearLastChosen(Context context, Intent intent) {
        try {
            intent.setClassName(context.getPackageName(), LauncherActivity.class.getName());
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
            intentFilter.addCategory(Intent.CATEGORY_HOME);

            AppGlobals.getPackageManager().setLastChosenActivity(intent,
                    intent.resolveTypeIfNeeded(context.getContentResolver()),
                    PackageManager.MATCH_DEFAULT_ONLY, intentFilter, 1, intent.getComponent());

        } catch (RemoteException localRemoteException) {
            Log.d(DefaultLauncherUtils.class.getSimpleName(), localRemoteException.toString());
        }
    }

    /**
     * Resolves MAIN plus HOME with MATCH_DEFAULT_ONLY and keeps the resulting ActivityInfo
     * together with this app's package name. DefaultLauncher.noDefaultLauncher treats a result
     * from the android or com.android.settings package as no default being set.
     */
    public static final DefaultLauncher getDefaultLauncher(Context context) {
        Intent localIntent;
        localIntent = new Intent(Intent.ACTION_MAIN);
        localIntent.addCategory("android.intent.category.HOME");
        ResolveInfo res = context.getPackageManager().resolveActivity(localIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        Log.d(DefaultLauncherUtils.class.getSimpleName(),
                "getDefaultLauncher:" + res.activityInfo.packageName);
        return new DefaultLauncher(res.activityInfo, context.getPackageName());
    }

    /**
     * Builds a MAIN intent with the HOME and DEFAULT categories. NEW_TASK lets it be started from
     * a non-activity context. Each call returns a fresh instance, so callers can set a component
     * on it without affecting others.
     */
    public static final Intent getHomeIntent() {
        Intent localIntent = new Intent(Intent.ACTION_MAIN);
        localIntent.addCategory("android.intent.category.HOME");
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return localIntent;
    }

    /**
     * Targets the class that the given activity's class directly extends, inside the "android"
     * package. For example, an activity that extends class X yields the component android/X.
     */
    public static final Intent getHomeIntent(Activity activity) {

        return getHomeIntent("android", activity.getClass().getSuperclass().getName());
    }

    /**
     * Pins the generic home intent to one explicit component, so the system starts that component
     * without resolving among home apps.
     */
    public static final Intent getHomeIntent(String pkg, String name) {
        Intent intent = getHomeIntent();
        intent.setComponent(new ComponentName(pkg, name));

        return intent;
    }

    /**
     * Builds an intent for the Settings PreferredSettingsActivity. Its extras carry this app's
     * package, a bare home intent with a matching filter, a confirmed flag and a label.
     */
    public static final Intent getHuaweiResolverIntent(Context context) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory("android.intent.category.HOME");
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
        intentFilter.addCategory("android.intent.category.HOME");

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.settings",
                "com.android.settings.Settings$PreferredSettingsActivity");
        intent.putExtra("preferred_app_package_name", context.getPackageName());
        intent.putExtra("is_user_confirmed", true);
        intent.putExtra("preferred_app_intent", homeIntent);
        intent.putExtra("preferred_app_intent_filter", intentFilter);
        intent.putExtra("preferred_app_label", "默认桌面设置");

        return intent;
    }

    /**
     * Opens the Home settings screen. The explicit Settings component is set on top of
     * ACTION_HOME_SETTINGS, so the action alone does not decide the target.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static final Intent getLollipopResolverIntent() {
        Intent intent = new Intent(android.provider.Settings.ACTION_HOME_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$HomeSettingsActivity"));

        return intent;
    }

    /**
     * Returns true only when the system's last-chosen activity for the home intent belongs to this
     * package. Below API 19 nothing is queried and the result is false. Any exception, including a
     * null lookup result, is logged, and the value computed so far is returned.
     */
    public static final boolean isLastChosenActivity(Context context) {
        boolean isLastChosen = false;
        Intent localIntent = new Intent(Intent.ACTION_MAIN);
        localIntent.addCategory(Intent.CATEGORY_HOME);
        // The component is cleared so the lookup matches on action and category only.
        localIntent.setComponent(null);
        localIntent.setFlags(localIntent.getFlags() ^ 0x800000);

        if (Build.VERSION.SDK_INT >= 19) {
            try {
                ResolveInfo resolveInfo = AppGlobals.getPackageManager().getLastChosenActivity(localIntent,
                        localIntent.resolveTypeIfNeeded(context.getContentResolver()),
                        PackageManager.MATCH_DEFAULT_ONLY);
                isLastChosen = context.getPackageName().equals(resolveInfo.activityInfo.packageName);

                // Below API 23 the record is overwritten only when another app was last chosen. On
                // API 23 and later both branches overwrite it, whichever app was chosen.
                if (!isLastChosen) {
                    clearLastChosen(context, localIntent);
                } else if (Build.VERSION.SDK_INT >= 23) {
                    clearLastChosen(context, localIntent);
                }
            } catch (Exception e) {
                Log.d(DefaultLauncherUtils.class.getSimpleName(), e.toString());
            }
        }

        return isLastChosen;
    }

    /**
     * Enables ResetLauncherActivity, runs a home resolve while it is enabled, then returns it to
     * its manifest-declared state. The order matters: the resolve has to see the component
     * enabled, and the last call keeps it from staying enabled afterwards.
     */
    public static final void resetDefaultLauncher(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName cn = new ComponentName(context, ResetLauncherActivity.class);
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0x00000001);

        Intent noDeclaredIntent = new Intent(Intent.ACTION_MAIN);
        noDeclaredIntent.addCategory(Intent.CATEGORY_HOME);

        // select default activity after enable front activity
        pm.resolveActivity(noDeclaredIntent, 0);

        // restore front activity to its default enabled state
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0x00000001);
    }

    /**
     * Snapshot of the resolved home activity plus the calling app's package. isCurrentLauncher and
     * noDefaultLauncher classify the snapshot, and isAnotherLauncher is true only when neither of
     * them holds.
     */
    public static class DefaultLauncher {
        private ActivityInfo mActivityInfo;
        private String mPackageName;

        private DefaultLauncher(ActivityInfo activityInfo, String packageName) {
            mActivityInfo = activityInfo;
            mPackageName = packageName;
        }

        public ComponentName getComponentName() {
            return new ComponentName(mActivityInfo.packageName, mActivityInfo.name);
        }

        public String getPackageName() {
            return mActivityInfo.packageName;
        }

        public boolean isAnotherLauncher() {
            return !isCurrentLauncher() && !noDefaultLauncher();
        }

        public boolean isCurrentLauncher() {
            return mPackageName.equals(mActivityInfo.packageName);
        }

        public boolean noDefaultLauncher() {
            return "android".equals(mActivityInfo.packageName)
                    || "com.android.settings".equals(mActivityInfo.packageName);
        }
    }

}
