/*
 * Shows a popup of item actions when a drag of a launcher item ends. onDragStart records the
 * workspace drag view, its rectangle in drag-layer coordinates and its ItemInfo. onDragEnd checks
 * canShowMenu, chooses the visible buttons, which also sets the menu width, and computes a
 * position above or below the icon. It then writes that geometry into the container's layout
 * params and shows the container. dispatchDraw paints a rounded panel with a triangular arrow
 * aimed at the icon. Every button leads to onMenuItemClick, which runs the action, hides the menu
 * through the launcher and clears the drag state.
 */
package com.zenrinor.launcher.base;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.CellLayout;
import com.zenrinor.launcher.DeleteDropTarget;
import com.zenrinor.launcher.DragController;
import com.zenrinor.launcher.DragObject;
import com.zenrinor.launcher.Folder;
import com.zenrinor.launcher.FolderIcon;
import com.zenrinor.launcher.FolderPagedView;
import com.zenrinor.launcher.FolderReleaseDropTarget;
import com.zenrinor.launcher.HideDropTarget;
import com.zenrinor.launcher.InfoDropTarget;
import com.zenrinor.launcher.ItemInfo;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherModel;
import com.zenrinor.launcher.ShortcutInfo;
import com.zenrinor.launcher.UninstallDropTarget;
import com.zenrinor.launcher.hideapps.HideAppsManager;
import com.zenrinor.launcher.util.FontManager;
import com.themelauncher.pokemon.R;

public class LauncherContextMenu extends LinearLayout implements DragController.DragListener {

    private Launcher launcher;
    /**
     * Captured from the workspace at drag start. Its tag supplies the ItemInfo for button choice
     * and renaming, and it is cleared after a handled click.
     */
    private View dragView;
    /**
     * Set only when a drag view was found at drag start, so otherwise the previous value remains.
     */
    private ItemInfo dragInfo;
    private DragObject dragObject;
    private Paint backgroundPaint = new Paint();
    private Paint strokePaint = new Paint();
    private Path trianglePath;
    private Path triangleOutline;
    /**
     * Rebuilt on every draw by updateTrianglePath from the padding, width and height fields.
     */
    private RectF backgroundRect;
    /**
     * The arrow tip's x in the menu's own coordinates, set by updatePosition.
     */
    private int arrowX = 0;
    /**
     * updatePosition sets exactly one of these two to arrowSize and the other to 0. The non-zero
     * side is where the arrow is drawn, and it doubles as the view padding that keeps the buttons
     * off the arrow.
     */
    private int paddingTop;
    private int paddingBottom;
    /**
     * Full width for five buttons; contentWidth is a fifth of it per visible button.
     */
    private int menuWidth;
    private int menuHeight;
    private int arrowSize;
    private int contentWidth;
    private int cornerRadius;

    private Button infoButton;
    private Button uninstallButton;
    private Button freeButton;
    private Button deleteButton;
    private Button renameButton;
    private Button hideButton;
    /**
     * Left and top of the menu in drag-layer coordinates, copied into the container's layout
     * params by onDragEnd.
     */
    private int[] menuPosition;
    private Context context;
    /**
     * The drag view's bounds relative to the drag layer, filled in onDragStart.
     */
    private Rect dragViewRect;
    private View.OnClickListener clickListener;

    public LauncherContextMenu(Context context) {
        super(context);
        init(context);
    }

    public LauncherContextMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LauncherContextMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Items whose container id is below -1 are looked up in the CellLayout for that container and
     * screen by cell position. Any other item is searched by tag in the open folder's pages.
     * Returns null when no folder is open or nothing matches.
     */
    private View findViewForItem(ItemInfo dragInfo) {
        View targetView = null;

        if (dragInfo.container < -1) {
            CellLayout cl = launcher.getCellLayout(dragInfo.container, dragInfo.screenId);
            targetView = cl.getChildAt(dragInfo.cellX, dragInfo.cellY);
        } else {
            Folder folder = launcher.getWorkspace().getOpenFolder();
            if (folder != null) {
                FolderPagedView folderPagedView = (FolderPagedView) folder.getContent();
                targetView = folderPagedView.findViewWithTag(dragInfo);
            }
        }
        return targetView;
    }

    /**
     * The field starts focused with all of the old name selected, so the first keystroke replaces
     * it.
     */
    private EditText createRenameField(String defaultName) {
        EditText editText = new EditText(launcher);
        editText.setText(defaultName);
        editText.setTextSize(16);
        editText.setTextColor(Color.WHITE);
        editText.setFocusableInTouchMode(true);
        editText.setSingleLine();
        editText.requestFocus();
        editText.selectAll();
        return editText;
    }

    /**
     * paddingBottom < paddingTop means the menu sits below the icon and the arrow points up from y
     * 0. Otherwise the panel ends arrowSize above menuHeight and the arrow points down. For
     * example, menuHeight 150 and arrowSize 20 give a panel from 0 to 130 with the triangle base
     * at 129 and its tip at 150. The base lies one pixel inside the panel, so the two shapes
     * overlap.
     */
    private void updateTrianglePath() {
        trianglePath = new Path();
        triangleOutline = new Path();
        if (paddingBottom < paddingTop) {
            backgroundRect = new RectF(0, paddingTop, contentWidth, menuHeight);

            trianglePath.moveTo(arrowX - arrowSize, paddingTop + 1);
            trianglePath.lineTo(arrowX, 0);
            trianglePath.lineTo(arrowX + arrowSize, paddingTop + 1);

            triangleOutline = new Path(trianglePath);

        } else {
            backgroundRect = new RectF(0, 0, contentWidth, menuHeight - arrowSize);

            trianglePath.moveTo(arrowX - arrowSize, menuHeight - arrowSize - 1);
            trianglePath.lineTo(arrowX, menuHeight);
            trianglePath.lineTo(arrowX + arrowSize, menuHeight - arrowSize - 1);

            triangleOutline = new Path(trianglePath);
        }
        trianglePath.close();
    }

    /**
     * Paints and sizes are read once here. The same listener is attached to all six buttons in
     * onFinishInflate.
     */
    private void init(Context context) {
        launcher = (Launcher) context;
        this.context = context;
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(getResources().getColor(R.color.context_menu_background_color));

        strokePaint.setAntiAlias(true);
        strokePaint.setColor(getResources().getColor(R.color.context_menu_press_color));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2.0f);

        menuWidth = this.context.getResources().getDimensionPixelSize(R.dimen.launcher_context_menu_width);
        menuHeight = this.context.getResources().getDimensionPixelSize(R.dimen.launcher_context_menu_height);
        arrowSize = this.context.getResources().getDimensionPixelSize(R.dimen.launcher_context_menu_triangle);
        cornerRadius = this.context.getResources().getDimensionPixelSize(R.dimen.launcher_context_menu_conner_radius);
        clickListener = new OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                onMenuItemClick(clickedView);
            }
        };
    }

    /**
     * The item comes from the drag view's tag, and the dialog opens only if its on-screen view can
     * be found. Confirming trims the text and acts only when it differs from the current title. It
     * then updates the title, a folder's title field for folder icons, the icon label and the
     * database record.
     */
    private void showRenameDialog(final EditText editText) {
        ItemInfo info = (ItemInfo) dragView.getTag();
        final ItemInfo item = info;
        final View view = findViewForItem(item);
        if (view != null) {
            final AlertDialog dialog = new AlertDialog.Builder(launcher, R.style.SupportV7Dialog)
                    .setTitle(getResources().getString(R.string.rename_target_label)).setIcon(R.drawable.ic_context_menu_rename)
                    .setView(editText)
                    .setPositiveButton(getResources().getString(R.string.context_menu_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String newName = editText.getText().toString().trim();
                            if (newName != null && !newName.equals(item.title)) {
                                item.title = newName;
                                if (view instanceof FolderIcon) {
                                    final FolderIcon folderIcon = (FolderIcon) view;
                                    TextView titleView = (TextView) folderIcon.getFolder().getEditTextRegion();
                                    titleView.setText(newName);
                                }
                                ((BubbleTextView) view).setTextAndInvalidate(newName);
                                LauncherModel.updateItemInDatabase(launcher, item);
                            }

                        }
                    }).setNegativeButton(getResources().getString(R.string.context_menu_cancel), null).show();

            // Pressing Done applies the same update as the confirm button and dismisses the
            // dialog. For any other action, or an unchanged name, it returns false so the editor's
            // default handling runs and the dialog stays open.
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    boolean handled = false;

                    String newName = editText.getText().toString().trim();

                    if (actionId == EditorInfo.IME_ACTION_DONE && newName != null && !newName.equals(item.title)) {

                        dialog.dismiss();

                        item.title = newName;
                        if(view instanceof FolderIcon){
                            final FolderIcon folderIcon = (FolderIcon) view;
                            TextView titleView = (TextView) folderIcon.getFolder().getEditTextRegion();
                            titleView.setText(newName);
                        }
                        ((BubbleTextView) view).setTextAndInvalidate(newName);
                        LauncherModel.updateItemInDatabase(launcher, item);
                        handled = true;
                    }
                    return handled;
                }
            });

        }
    }

    /**
     * Centres the menu over the drag view and places it above the icon, shifted down by the icon
     * view's top padding. For example, with left 500, width 200 and contentWidth 300, x is 500 +
     * 100 - 150 = 450, then clamped to the 30 px margins.
     */
    private void updatePosition() {
        View dragTarget;

        dragTarget = findViewForItem(dragInfo);

        int iconPaddingTop = 0;
        if (dragTarget != null) {
            iconPaddingTop = dragTarget.getPaddingTop();
        }

        menuPosition = new int[2];
        menuPosition[0] = dragViewRect.left + dragView.getWidth() / 2 - contentWidth / 2;
        menuPosition[1] = dragViewRect.top - menuHeight + iconPaddingTop;

        paddingTop = 0;
        paddingBottom = arrowSize;

        // Keep the menu 30px away from the screen edges
        if (menuPosition[0] < 30) {
            menuPosition[0] = 30;
        }

        if (menuPosition[0] + contentWidth + 30 > launcher.getDragLayer().getWidth()) {
            menuPosition[0] = launcher.getDragLayer().getWidth() - (contentWidth) - 30;
        }

        // No room above the icon: show the menu below it with the arrow on top
        if (menuPosition[1] < 30) {
            // Placed just under the icon, less its top padding, with the arrow moved to the top
            // edge.
            menuPosition[1] = dragViewRect.bottom - iconPaddingTop;
            paddingTop = arrowSize;
            paddingBottom = 0;
        }

        // Measured after clamping, so the arrow still points at the icon centre. With the example
        // above, 500 + 100 - 450 = 150.
        arrowX = dragViewRect.left + dragView.getMeasuredWidth() / 2 - menuPosition[0];
    }

    /**
     * Requires a drag view, and either no drag info or one whose container is not NO_ID. The drag
     * controller must still allow the menu, and the item must not be a custom widget or app
     * widget.
     */
    private boolean canShowMenu() {
        if (dragView != null && (dragInfo == null || dragInfo.container != ItemInfo.NO_ID)) {
            ItemInfo info = (ItemInfo) dragView.getTag();
            if (launcher.getDragController().isContextMenuAllowed() && info.itemType != ItemInfo.ITEM_TYPE_CUSTOM_WIDGET
                    && info.itemType != ItemInfo.ITEM_TYPE_APPWIDGET) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Counts visible buttons from a base of 3. A deletable item shows delete and rename, uninstall
     * when supported (otherwise the count drops by one), plus hide and info when supported, for up
     * to 5. A non-deletable application shows rename, info and, if supported, uninstall. Anything
     * else shows only free and rename, for 2.
     */
    private void updateButtonVisibility() {
        final ItemInfo info = (ItemInfo) dragView.getTag();
        int usedButton = 3;
        if (DeleteDropTarget.supportsDelete(info)) {
            deleteButton.setVisibility(VISIBLE);
            renameButton.setVisibility(VISIBLE);
            if (UninstallDropTarget.supportsUninstall(context, info)) {
                uninstallButton.setVisibility(VISIBLE);
            } else {
                uninstallButton.setVisibility(GONE);
                usedButton--;
            }
            if (HideDropTarget.supportsHide(info)) {
                hideButton.setVisibility(VISIBLE);
                usedButton++;
            } else {
                hideButton.setVisibility(GONE);
            }
            if (InfoDropTarget.supportsInfo(context, info)) {
                infoButton.setVisibility(VISIBLE);
                usedButton++;
            } else {
                infoButton.setVisibility(GONE);
            }
            freeButton.setVisibility(GONE);
        } else {

            if (info.itemType == ItemInfo.ITEM_TYPE_APPLICATION) {
                if (UninstallDropTarget.supportsUninstall(context, info)) {
                    uninstallButton.setVisibility(VISIBLE);
                } else {
                    uninstallButton.setVisibility(GONE);
                    usedButton--;
                }
                renameButton.setVisibility(VISIBLE);
                infoButton.setVisibility(VISIBLE);
                deleteButton.setVisibility(GONE);
                freeButton.setVisibility(GONE);
                hideButton.setVisibility(GONE);
            } else {
                deleteButton.setVisibility(GONE);
                freeButton.setVisibility(VISIBLE);
                infoButton.setVisibility(GONE);
                renameButton.setVisibility(VISIBLE);
                uninstallButton.setVisibility(GONE);
                hideButton.setVisibility(GONE);
                usedButton--;
            }
        }
        // Multiplying before dividing keeps integer precision, e.g. a menuWidth of 500 with 4
        // buttons gives 400.
        contentWidth = menuWidth * usedButton / 5;
    }

    /**
     * Works on the dragInfo recorded at drag start. If no CellLayout exists for its container and
     * screen, no action runs and the menu is neither hidden nor reset.
     */
    public void onMenuItemClick(View clickedView) {
        final ItemInfo info = dragInfo;
        final ItemInfo item = info;
        final CellLayout cellLayout = launcher.getCellLayout(item.container, item.screenId);
        if (cellLayout != null) {
            final View dragTarget = cellLayout.getChildAt(item.cellX, item.cellY);
            switch (clickedView.getId()) {
                case R.id.btn_app_info:
                    EventTracker.sendEvent("context_menu_category", "context_menu_info");
                    InfoDropTarget.showAppInfo(item, launcher);
                    break;
                case R.id.btn_rename:
                    EventTracker.sendEvent("context_menu_category", "context_menu_rename");
                    // Falls back to originalTitle when the current title is null or empty.
                    String previousName = (item.title == null || item.title.length() == 0 ? (String) item.originalTitle
                            : (String) item.title);
                    EditText editText = createRenameField(previousName);
                    showRenameDialog(editText);
                    break;
                case R.id.btn_uninstall:
                    EventTracker.sendEvent("context_menu_category", "context_menu_uninstall");
                    UninstallDropTarget.startUninstall(launcher, item);
                    break;
                case R.id.btn_free:
                    EventTracker.sendEvent("context_menu_category", "context_menu_release");
                    // After releasing the folder, both its icon in the cell layout and the drag
                    // view are removed, the latter only while it still has a parent.
                    FolderReleaseDropTarget.releaseFolder(item, launcher);
                    cellLayout.removeView(dragTarget);
                    if(dragView.getParent()!=null){
                        ((ViewGroup)dragView.getParent()).removeView(dragView);
                    }
                    break;
                case R.id.btn_delete:
                    EventTracker.sendEvent("context_menu_category", "context_menu_delete");
                    // Shortcuts are removed through an open folder when one exists. Otherwise
                    // DeleteDropTarget deletes the item, and the view is removed only when it
                    // reports success.
                    Folder openFolder = launcher.getWorkspace().getOpenFolder();
                    if (openFolder != null && item instanceof ShortcutInfo) {
                        ShortcutInfo shortcutInfo = (ShortcutInfo) item;
                        openFolder.removeShortcut(shortcutInfo);
                    } else {
                        if (DeleteDropTarget.deleteItem(launcher, item, dragTarget)) {
                            cellLayout.removeView(dragTarget);
                            cellLayout.invalidate();
                        }
                    }
                    break;
                case R.id.btn_hide:
                    EventTracker.sendEvent("hide_apps", "context_menu_click");
                    EventTracker.sendEvent("context_menu_category", "context_menu_click");
                    // When the hide tips should still be shown, a confirmation is opened with the
                    // saved drag object; otherwise the app is hidden directly and also removed
                    // from any open folder.
                    boolean isFirstOpened = HideAppsManager.shouldShowHideTips(context);
                    if (!isFirstOpened) {
                        HideAppsManager.hideApp(context, (ShortcutInfo) dragInfo);
                        HideAppsManager.hideFromOpenFolder((ShortcutInfo) dragInfo);
                    } else {
                        ShortcutInfo shortcutInfo = (ShortcutInfo) dragInfo;
                        HideAppsManager.showHideConfirm(launcher, dragObject, shortcutInfo);
                    }
                    break;
            }
            // Clearing the drag state after every handled click means no later click or drag end
            // can reuse this item.
            launcher.hideLauncherContextMenu();
            dragView = null;
            dragInfo = null;
            dragObject = null;
        }

    }

    /**
     * The path is rebuilt from the current layout fields on each draw, and the panel is painted
     * before the children so the buttons appear on top of it.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        updateTrianglePath();
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint);
        canvas.drawPath(trianglePath, backgroundPaint);
        super.dispatchDraw(canvas);
    }

    /**
     * The container's onLayout places this view at lp.left and lp.top with lp.width and lp.height.
     * setPadding reserves the arrow side computed by updatePosition.
     */
    @Override
    public void onDragEnd() {
        if (canShowMenu()) {

            EventTracker.sendEvent("context_menu_category", "show_context_menu");
            updateButtonVisibility();
            updatePosition();
            LauncherContextMenuContainer.LayoutParams lp = (LauncherContextMenuContainer.LayoutParams) this.getLayoutParams();
            lp.positioned = true;
            lp.left = menuPosition[0];
            lp.top = menuPosition[1];
            lp.width = contentWidth;
            lp.height = menuHeight;
            setPadding(0, paddingTop, 0, paddingBottom);
            launcher.getLcmContainer().setVisibility(VISIBLE);
        }
    }

    /**
     * Re-enables the context-menu flag for each new drag. The rectangle is measured only when the
     * workspace has a drag view.
     */
    @Override
    public void onDragStart(DragObject dragObject, Object dragInfo, int dragAction) {
        dragView = launcher.getWorkspace().getDragView();
        this.dragObject = dragObject;
        launcher.getDragController().setContextMenuAllowed(true);
        dragViewRect = new Rect();
        if (dragView != null) {
            launcher.getDragLayer().getDescendantRectRelativeToSelf(dragView, dragViewRect);
            this.dragInfo = (ItemInfo) dragInfo;
        }
    }

    /**
     * Adds this view to the launcher's container, which supplies
     * LauncherContextMenuContainer.LayoutParams, and leaves the container invisible until a drag
     * ends. The buttons are looked up and wired here because they exist only after inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        FontManager.applyFontToViews(launcher, this);
        launcher.getLcmContainer().addView(this);
        LauncherContextMenuContainer.LayoutParams lp = (LauncherContextMenuContainer.LayoutParams) this.getLayoutParams();
        lp.positioned = true;
        launcher.getLcmContainer().setVisibility(INVISIBLE);
        infoButton = (Button) findViewById(R.id.btn_app_info);
        uninstallButton = (Button) findViewById(R.id.btn_uninstall);
        freeButton = (Button) findViewById(R.id.btn_free);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        renameButton = (Button) findViewById(R.id.btn_rename);
        hideButton = (Button) findViewById(R.id.btn_hide);
        infoButton.setOnClickListener(clickListener);
        uninstallButton.setOnClickListener(clickListener);
        freeButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        renameButton.setOnClickListener(clickListener);
        hideButton.setOnClickListener(clickListener);
    }
}
