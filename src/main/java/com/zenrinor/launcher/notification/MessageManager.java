package com.zenrinor.launcher.notification;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.EnabledComponent;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherModel;
import com.zenrinor.launcher.ShortcutInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Knows the phone and messaging apps whose missed calls and unread messages the launcher shows,
 * and whether the launcher may read them. The first time it is made (and again after a settings
 * reset) the phone and messaging apps are turned on in the notification settings.
 * It keeps the unread count of each app chosen there: missed calls for the phone app, unread
 * messages for the messaging app, and the notifications it shows for any other app. The launcher's
 * icons show these counts.
 */
public class MessageManager {

    private static final String KEY_CONFIG_INITIALIZED = "message_manager_config_initialized";
    private static final int REQUEST_CALL_LOG = 1;
    private static final int REQUEST_SMS = 2;

    private static MessageManager instance;

    public ComponentName callComponent;
    public ComponentName smsComponent;

    /** Unread counts above 0 of the chosen apps, by launcher component. */
    private final HashMap<ComponentName, Integer> counts = new HashMap<>();
    /** The clearable notifications each package shows, as the listener last reported them. */
    private final HashMap<String, Integer> notificationCounts = new HashMap<>();

    private MessageManager(final Context context) {
        callComponent = CallMessageProvider.findDialerActivity(context);
        smsComponent = SmsMessageProvider.findSmsActivity(context);
        initDefaultConfig(context);
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                refresh(context);
            }
        };
        context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, observer);
        context.getContentResolver().registerContentObserver(SmsMessageProvider.INBOX_URI, true, observer);
    }

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager(LauncherApp.getInstance().getContext());
        } else {
            instance.initDefaultConfig(LauncherApp.getInstance().getContext());
        }
        return instance;
    }

    private void initDefaultConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LauncherApp.getPreferencesName(), Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_CONFIG_INITIALIZED, false)) {
            return;
        }
        LauncherModel model = LauncherApp.getInstance().getModel();
        if (model == null) {
            return;
        }
        HashSet<ComponentName> defaults = new HashSet<>();
        if (callComponent != null) {
            defaults.add(callComponent);
        }
        if (smsComponent != null) {
            defaults.add(smsComponent);
        }
        if (!defaults.isEmpty()) {
            model.enableComponents(context, defaults);
        }
        prefs.edit().putBoolean(KEY_CONFIG_INITIALIZED, true).apply();
    }

    /**
     * True when the launcher may read the counts of the given app: the call log for the phone
     * app, the messages for the messaging app (both asked for at run time when missing), and
     * notification access for every other app.
     */
    public boolean checkPermission(Activity activity, ComponentName component) {
        if (component == null) {
            return false;
        }
        if (component.equals(callComponent)) {
            return checkOrRequest(activity, Manifest.permission.READ_CALL_LOG, REQUEST_CALL_LOG);
        }
        if (component.equals(smsComponent)) {
            return checkOrRequest(activity, Manifest.permission.READ_SMS, REQUEST_SMS);
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && NotificationListener.isListenerEnabled(activity);
    }

    private static boolean checkOrRequest(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    /**
     * The launcher activity of the app that handles the intent: the default one if the user chose
     * one, otherwise the first handler that has a launcher activity. Null when there is none.
     */
    static ComponentName findLauncherActivity(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        ResolveInfo preferred = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (preferred != null && preferred.activityInfo != null) {
            ComponentName cn = launcherComponent(pm, preferred.activityInfo.packageName);
            if (cn != null) {
                return cn;
            }
        }
        List<ResolveInfo> handlers = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : handlers) {
            ComponentName cn = launcherComponent(pm, info.activityInfo.packageName);
            if (cn != null) {
                return cn;
            }
        }
        return null;
    }

    private static ComponentName launcherComponent(PackageManager pm, String packageName) {
        Intent launch = pm.getLaunchIntentForPackage(packageName);
        return launch != null ? launch.getComponent() : null;
    }

    /**
     * The unread count for the icon of this item (an app or a shortcut), 0 when there is none.
     */
    public static int getCount(Object item) {
        ComponentName cn = null;
        if (item instanceof AppInfo) {
            cn = ((AppInfo) item).componentName;
        } else if (item instanceof ShortcutInfo && ((ShortcutInfo) item).intent != null) {
            cn = ((ShortcutInfo) item).intent.getComponent();
        }
        Integer count = instance == null || cn == null ? null : instance.counts.get(cn);
        return count == null ? 0 : count;
    }

    /**
     * Counts again for the apps chosen in the notification settings and redraws the launcher's
     * icons.
     */
    public void refresh(Context context) {
        LauncherModel model = LauncherApp.getInstance().getModel();
        if (model == null) {
            return;
        }
        counts.clear();
        for (EnabledComponent comp : model.getEnabledComponents(LauncherModel.COMPONENTS_NOTIFICATION)) {
            ComponentName cn = new ComponentName(comp.packageName, comp.className);
            Integer count;
            if (cn.equals(callComponent)) {
                count = CallMessageProvider.getMissedCallCount(context);
            } else if (cn.equals(smsComponent)) {
                count = SmsMessageProvider.getUnreadCount(context);
            } else {
                count = notificationCounts.get(cn.getPackageName());
            }
            if (count != null && count > 0) {
                counts.put(cn, count);
            }
        }
        Launcher launcher = LauncherApp.getInstance().getLauncher();
        if (launcher != null) {
            invalidateIcons(launcher.getWindow().getDecorView());
        }
    }

    /**
     * Takes the notifications now shown (from the notification listener) and counts again.
     */
    void setActiveNotifications(Context context, StatusBarNotification[] active) {
        notificationCounts.clear();
        if (active != null) {
            for (StatusBarNotification sbn : active) {
                // Ongoing notifications (music, downloads) are not messages.
                if (sbn.isClearable()) {
                    Integer n = notificationCounts.get(sbn.getPackageName());
                    notificationCounts.put(sbn.getPackageName(), n == null ? 1 : n + 1);
                }
            }
        }
        refresh(context);
    }

    private static void invalidateIcons(View view) {
        if (view instanceof BubbleTextView) {
            view.invalidate();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                invalidateIcons(group.getChildAt(i));
            }
        }
    }
}
