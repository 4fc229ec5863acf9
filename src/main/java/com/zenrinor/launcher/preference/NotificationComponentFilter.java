/*
 * Records which installed apps can be offered for notification badges and lists the supported
 * components among them. The constructor walks the supplied app list and stores each kept app in a
 * static map keyed by its component string. Below Android 4.3 it keeps only MessageManager's call
 * and SMS components and removes all other apps from the caller's own list. getSupportedComponents
 * returns the call and SMS components when they are set, followed by whichever of three fixed
 * messaging components appear in the map. The map is static and private, so entries from every
 * instance accumulate and are never removed.
 */
package com.zenrinor.launcher.preference;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.notification.MessageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationComponentFilter {

    /**
     * Shared by all instances and keyed by ComponentName.toString(), which is the same form
     * getSupportedComponents uses for its lookups.
     */
    private static HashMap<String, AppInfo> componentMap = new HashMap<>();

    public static final ComponentName facebookComponent = new ComponentName("com.facebook.katana", "com.facebook.katana.LoginActivity");
    public static final ComponentName qqComponent = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
    public static final ComponentName wechatComponent = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");

    public NotificationComponentFilter(ArrayList<AppInfo> appList) {

        MessageManager messageManager = MessageManager.getInstance();

        if (appList != null) {
            int i = 0;

            // Removal shifts later items left, so i is decremented to revisit the same slot. For
            // example, removing index 2 sets i to 1, and the i++ brings it back to 2 for the next
            // item.
            while (i < appList.size()) {

                AppInfo temp = appList.get(i);
                // JELLY_BEAN_MR2 is API 18. The check gives the same answer on every pass.
                boolean supportedAPI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
                if (!supportedAPI) {
                    boolean supprotedComponent = temp.componentName.equals(messageManager.callComponent) || temp.componentName.equals(messageManager.smsComponent);
                    if (!supprotedComponent) {
                        // Mutates the caller's list, so after construction it holds only the call
                        // and SMS apps on older devices.
                        appList.remove(temp);
                        i--;
                    } else {
                        putInstalledApp(temp);
                    }
                } else {
                    putInstalledApp(temp);
                }
                i++;
            }


        }

    }

    private void putInstalledApp(AppInfo appInfo) {
        componentMap.put(appInfo.componentName.toString(), appInfo);
    }

    public List<ComponentName> getSupportedComponents(Context context) {
        // Order is fixed: call, SMS, then Facebook, QQ and WeChat. Each third-party entry is
        // included only if some constructor stored it.
        List<ComponentName> componentNames = new ArrayList<>();
        MessageManager messageManager = MessageManager.getInstance();
        if (messageManager.callComponent != null) {
            componentNames.add(messageManager.callComponent);
        }
        if (messageManager.smsComponent != null) {
            componentNames.add(messageManager.smsComponent);
        }


        if (componentMap.get(facebookComponent.toString()) != null) {
            componentNames.add(facebookComponent);
        }
        if (componentMap.get(qqComponent.toString()) != null) {
            componentNames.add(qqComponent);
        }
        if (componentMap.get(wechatComponent.toString()) != null) {
            componentNames.add(wechatComponent);
        }
        return componentNames;

    }


}
