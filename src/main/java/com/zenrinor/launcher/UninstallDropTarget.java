package com.zenrinor.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.Toast;

import com.themelauncher.pokemon.R;

/**
 * Opens the system's uninstall screen for the dragged app. The item stays where it was; it goes
 * away when the package is removed.
 */
public class UninstallDropTarget extends DropTargetBar.ButtonDropTarget {

    /** The app was installed by the user, not shipped with the system. */
    private static final int FLAG_DOWNLOADED = 1;
    /** A system app that has been updated by the user. */
    private static final int FLAG_UPDATED_SYSTEM_APP = 2;

    public UninstallDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The component of an app item (an app of the app list or an app shortcut), or null for any
     * other item.
     */
    static ComponentName getAppComponent(ItemInfo info) {
        if (info instanceof AppInfo) {
            return ((AppInfo) info).componentName;
        }
        if (info instanceof ShortcutInfo && info.itemType == ItemInfo.ITEM_TYPE_APPLICATION) {
            Intent intent = ((ShortcutInfo) info).getIntent();
            return intent == null ? null : intent.getComponent();
        }
        return null;
    }

    private static int getFlags(Context context, String packageName) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            int flags = 0;
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                flags |= FLAG_DOWNLOADED;
            }
            if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                flags |= FLAG_UPDATED_SYSTEM_APP;
            }
            return flags;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Only apps the user installed, other than this launcher, can be uninstalled. */
    public static boolean supportsUninstall(Context context, ItemInfo info) {
        ComponentName component = getAppComponent(info);
        if (component == null || component.getPackageName().equals(context.getPackageName())) {
            return false;
        }
        return (getFlags(context, component.getPackageName()) & FLAG_DOWNLOADED) != 0;
    }

    /** The app's component and its install flags (1: installed by the user, 2: updated system app). */
    public static Pair<ComponentName, Integer> getComponentAndFlags(AppInfo info) {
        Context context = LauncherApp.getInstance().getContext();
        return Pair.create(info.componentName, getFlags(context, info.componentName.getPackageName()));
    }

    public static void startUninstall(Launcher launcher, ItemInfo info) {
        ComponentName component = getAppComponent(info);
        if (component == null) {
            return;
        }
        if (!supportsUninstall(launcher, info)) {
            Toast.makeText(launcher, R.string.uninstall_system_app_text, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DELETE,
                Uri.fromParts("package", component.getPackageName(), component.getClassName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        launcher.startActivity(intent);
    }

    @Override
    protected boolean supportsDrop(ItemInfo info) {
        return supportsUninstall(getContext(), info);
    }

    @Override
    protected boolean keepsItem() {
        return true;
    }

    @Override
    protected void completeDrop(DropTarget.DragObject d) {
        startUninstall(launcher, (ItemInfo) d.dragInfo);
    }
}
