package com.zenrinor.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.util.AttributeSet;

import com.zenrinor.launcher.hideapps.HideAppsManager;

/**
 * Moves the dragged app into the hidden-apps area. Until the user has ticked "don't remind again",
 * a confirm dialog asks first. The item stays where it was; the model takes hidden apps away.
 */
public class HideDropTarget extends DropTargetBar.ButtonDropTarget {

    /**
     * Implemented by a drag source that wants to know whether the app it gave was hidden.
     */
    public interface HideCallback {
        void onHideResult(boolean hidden);
    }

    public HideDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** App shortcuts of other packages can be hidden. */
    public static boolean supportsHide(ItemInfo info) {
        if (!(info instanceof ShortcutInfo)) {
            return false;
        }
        ComponentName component = UninstallDropTarget.getAppComponent(info);
        return component != null
                && !component.getPackageName().equals(LauncherApp.getInstance().getContext().getPackageName());
    }

    @Override
    protected boolean supportsDrop(ItemInfo info) {
        return supportsHide(info);
    }

    @Override
    protected boolean keepsItem() {
        return true;
    }

    @Override
    protected void completeDrop(DropTarget.DragObject d) {
        ShortcutInfo info = (ShortcutInfo) d.dragInfo;
        if (HideAppsManager.shouldShowHideTips(launcher)) {
            HideAppsManager.showHideConfirm(launcher, d.dragSource, info);
        } else {
            HideAppsManager.hideApp(launcher, info);
            if (d.dragSource instanceof HideCallback) {
                ((HideCallback) d.dragSource).onHideResult(true);
            }
        }
    }
}
