/*
 * Keeps the home screen pages as CellLayout children alongside mScreenOrder, which maps each page
 * index to its screen id. bindScreens, addEmptyScreen and deleteScreen change both together and
 * write pages to the database through the model. As a drag source, beginDragShared records the
 * dragged view. As a drop target, acceptDrop and onDrop turn the drop point into a cell of the
 * current page through cellAt. There the item is placed, merged into a folder, or the drop is
 * cancelled, and the item's new place is saved. The page indicator dots are rebuilt after each
 * page change.
 */
package com.zenrinor.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.folder.FolderTypeResolver;
import com.zenrinor.launcher.preference.LauncherPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's pages, each a CellLayout with ids kept in the database. Items are dragged out
 * of it and dropped on its cells; a page change is reported to the launcher.
 */
public class Workspace extends LauncherPager implements com.zenrinor.launcher.DragObject, DropTarget {
    private Launcher mLauncher;
    private DragController mDragController;
    /**
     * Screen ids in page order: entry i is the id of child i. Every page add or remove must update
     * both, or id lookups point at the wrong page.
     */
    private final ArrayList<Long> mScreenOrder = new ArrayList<Long>();
    private LinearLayout mPageIndicator;
    /**
     * Set by beginDragShared and never cleared, so after a drop it still holds the last dragged
     * view.
     */
    private View mDragView;
    private ItemInfo mDragInfo;
    private boolean mInOverviewMode;
    /**
     * True from the start of the overview scale animation until its end action runs.
     */
    private boolean mIsSwitchingState;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run before bindScreens, since insertNewScreen hands mLauncher to each page as its
     * long-click listener.
     */
    void setup(Launcher launcher, DragController dragController, LinearLayout pageIndicator) {
        mLauncher = launcher;
        mDragController = dragController;
        mPageIndicator = pageIndicator;
        dragController.addDropTarget(this);
    }

    // ------------------------------------------------------------------------------------------
    // Screens

    void bindScreens(List<Long> screenIds) {
        // Views and ids are cleared together so their indexes stay aligned.
        removeAllViews();
        mScreenOrder.clear();
        DeviceProfile profile = LauncherApp.getInstance().getDeviceProfile();
        for (Long id : screenIds) {
            insertNewScreen(id, profile);
        }
        // With no stored screens, a page with id 0 at rank 0 is created and saved, so at least one
        // page exists.
        if (getChildCount() == 0) {
            long id = 0;
            insertNewScreen(id, profile);
            LauncherApp.getInstance().getModel().addScreenToDatabase(id, 0);
        }
        updatePageIndicator();
    }

    private CellLayout insertNewScreen(long screenId, DeviceProfile profile) {
        CellLayout page = new CellLayout(getContext());
        page.setGridSize(profile.columns, profile.rows);
        // A long press on an empty place of the page is the desktop's long-press gesture.
        page.setOnLongClickListener(mLauncher);
        addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mScreenOrder.add(screenId);
        return page;
    }

    public CellLayout getScreenWithId(long screenId) {
        int index = mScreenOrder.indexOf(screenId);
        // An unknown id gives index −1 and thus null.
        return index < 0 ? null : (CellLayout) getChildAt(index);
    }

    public int getPageIndexForScreenId(long screenId) {
        return mScreenOrder.indexOf(screenId);
    }

    public long getScreenIdForPageIndex(int index) {
        // −1 for an index outside the page list.
        return index >= 0 && index < mScreenOrder.size() ? mScreenOrder.get(index) : -1;
    }

    /**
     * Adds a page at the end, stored in the database, and returns it.
     */
    CellLayout addEmptyScreen() {
        // The new id is one more than the largest existing id, or 0 with no pages: ids [0, 3, 1]
        // give 4. Ids need not be contiguous.
        long id = 0;
        for (long existing : mScreenOrder) {
            id = Math.max(id, existing + 1);
        }
        CellLayout page = insertNewScreen(id, LauncherApp.getInstance().getDeviceProfile());
        // The rank is the new page's index, the last one after the insert.
        LauncherApp.getInstance().getModel().addScreenToDatabase(id, mScreenOrder.size() - 1);
        updatePageIndicator();
        return page;
    }

    /**
     * Deletes the current page with everything on it (the last page left is kept).
     */
    public void deleteScreen() {
        int index = getCurrentPage();
        // Keeps the last remaining page and ignores a current page outside the children.
        if (getChildCount() <= 1 || index < 0 || index >= getChildCount()) {
            return;
        }
        CellLayout page = (CellLayout) getChildAt(index);
        ShortcutAndWidgetContainer items = page.getShortcutsAndWidgets();
        // Only database rows are deleted here; the item views go away with the page at
        // removeViewAt.
        for (int i = items.getChildCount() - 1; i >= 0; i--) {
            Object tag = items.getChildAt(i).getTag();
            if (tag instanceof ItemInfo) {
                LauncherModel.deleteItemFromDatabase(getContext(), (ItemInfo) tag);
            }
        }
        // An int argument selects ArrayList.remove(int), which removes by position and returns the
        // removed id, not the element equal to index.
        long screenId = mScreenOrder.remove(index);
        removeViewAt(index);
        LauncherApp.getInstance().getModel().deleteScreenFromDatabase(screenId, mScreenOrder);
        // Stays on the same index, or moves to the new last page: deleting page 2 of 3 shows page
        // 1.
        setCurrentPage(Math.min(index, getChildCount() - 1));
        updatePageIndicator();
    }

    /**
     * Puts an item view on a page (or the hotseat) at its cell; false when the cell is taken.
     */
    boolean addInScreen(View child, ItemInfo info) {
        // The launcher picks the page or the hotseat from the item's container and screen id; null
        // means neither exists.
        CellLayout layout = mLauncher.getCellLayout(info.container, info.screenId);
        if (layout == null) {
            return false;
        }
        // Spans below 1 are raised to 1, so an item with span 0 still takes one cell.
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(info.cellX, info.cellY,
                Math.max(1, info.spanX), Math.max(1, info.spanY));
        if (!layout.addViewToCellLayout(child, -1, lp)) {
            return false;
        }
        // Widget hosts get no launcher long-click listener here.
        if (!(child instanceof ShortcutContainer)) {
            child.setOnLongClickListener(mLauncher);
        }
        return true;
    }

    void removeAllItems() {
        for (int i = 0; i < getChildCount(); i++) {
            ((CellLayout) getChildAt(i)).removeAllItems();
        }
    }

    public void onFinishBindingItems() {
        // The default home screen is clamped to the last page: default 5 with 3 pages gives 2. It
        // is applied only when the current page is out of range and no page is moving.
        int page = Math.min(LauncherPreference.getInstance().getDefaultHomeScreen(), getChildCount() - 1);
        if (!isPageMoving() && getChildCount() > 0 && getCurrentPage() >= getChildCount()) {
            setCurrentPage(Math.max(0, page));
        }
        updatePageIndicator();
    }

    public void moveToDefaultScreen(boolean animate) {
        // Clamped both ways: with no pages, min gives −1 and max lifts it to 0.
        int page = Math.max(0, Math.min(LauncherPreference.getInstance().getDefaultHomeScreen(),
                getChildCount() - 1));
        if (animate) {
            snapToPage(page);
        } else {
            setCurrentPage(page);
        }
    }

    @Override
    protected void onLeftPageShown() {
        mLauncher.getLeftScreenCallback().onShow(true);
    }

    @Override
    protected void notifyPageSwitch() {
        updatePageIndicator();
        // mLauncher is null until setup, and page switches can be reported before that.
        if (mLauncher != null) {
            mLauncher.onPageSwitch(getChildAt(getCurrentPage()), getCurrentPage());
        }
    }

    // ------------------------------------------------------------------------------------------
    // Finding views

    /**
     * The hosts of the desk widgets made by the component's class, on every page.
     */
    public List<ShortcutContainer> findWidgetViews(ComponentName component) {
        ArrayList<ShortcutContainer> result = new ArrayList<ShortcutContainer>();
        for (int p = 0; p < getChildCount(); p++) {
            ShortcutAndWidgetContainer items = ((CellLayout) getChildAt(p)).getShortcutsAndWidgets();
            for (int i = 0; i < items.getChildCount(); i++) {
                View child = items.getChildAt(i);
                // Matches on class name only; the component's package is not compared.
                if (child instanceof ShortcutContainer && child.getTag() instanceof FolderItemInfo
                        && component.getClassName().equals(
                        ((FolderItemInfo) child.getTag()).getWidgetClassName())) {
                    result.add((ShortcutContainer) child);
                }
            }
        }
        return result;
    }

    /**
     * The folder open over the launcher, or null.
     */
    public Folder getOpenFolder() {
        DragLayer dragLayer = mLauncher == null ? null : mLauncher.getDragLayer();
        if (dragLayer == null) {
            return null;
        }
        // Returns the first open Folder among the drag layer's children.
        for (int i = 0; i < dragLayer.getChildCount(); i++) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof Folder && ((Folder) child).isOpen()) {
                return (Folder) child;
            }
        }
        return null;
    }

    /**
     * True while the workspace moves between its normal and overview states.
     */
    public boolean isSwitchingState() {
        return mIsSwitchingState;
    }

    public boolean isInOverviewMode() {
        return mInOverviewMode;
    }

    /**
     * Overview: the pages shrink so that a page can be chosen, deleted or added.
     */
    void setOverviewMode(boolean overview) {
        mInOverviewMode = overview;
        // Set before the 200 ms scale to 0.7 (or back to 1) and cleared by the end action.
        mIsSwitchingState = true;
        float scale = overview ? 0.7f : 1f;
        animate().scaleX(scale).scaleY(scale).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                mIsSwitchingState = false;
            }
        }).start();
    }

    // ------------------------------------------------------------------------------------------
    // Item and indicator visibility

    public void hideWorkspaceItems() {
        setItemsVisibility(INVISIBLE);
    }

    public void showWorkspaceItems() {
        setItemsVisibility(VISIBLE);
    }

    /**
     * Hides only the item containers; the pages and their backgrounds stay visible.
     */
    private void setItemsVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            ((CellLayout) getChildAt(i)).getShortcutsAndWidgets().setVisibility(visibility);
        }
    }

    public void hidePageIndicator() {
        if (mPageIndicator != null) {
            mPageIndicator.setVisibility(INVISIBLE);
        }
    }

    public void showPageIndicator() {
        if (mPageIndicator != null) {
            mPageIndicator.setVisibility(VISIBLE);
        }
    }

    /**
     * One dot per page, the current one drawn with the theme's current-page dot.
     */
    private void updatePageIndicator() {
        if (mPageIndicator == null) {
            return;
        }
        // The dots are rebuilt from scratch, so the count always follows getChildCount.
        mPageIndicator.removeAllViews();
        Drawable current = null;
        Drawable other = null;
        // If the theme lookup throws, both drawables stay null and the built-in resources are
        // used.
        try {
            current = LauncherApp.getInstance().getThemeManager().getPageIndicatorCurrentDrawable();
            other = LauncherApp.getInstance().getThemeManager().getPageIndicatorDefaultDrawable();
        } catch (RuntimeException e) {
            // No theme drawables: the plain dots below are used.
        }
        for (int i = 0; i < getChildCount(); i++) {
            ImageView dot = new ImageView(getContext());
            boolean isCurrent = i == getCurrentPage();
            Drawable d = isCurrent ? current : other;
            if (d != null) {
                // Each dot gets its own copy from the constant state, since one Drawable keeps
                // only one callback view. A drawable without a constant state is shared as is.
                dot.setImageDrawable(d.getConstantState() == null ? d : d.getConstantState().newDrawable());
            } else {
                dot.setImageResource(isCurrent ? R.drawable.page_indicator_current
                        : R.drawable.page_indicator_default);
            }
            mPageIndicator.addView(dot);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Drag source

    /**
     * Starts dragging an item view out of the workspace, a folder or another source.
     */
    public void beginDragShared(View child, com.zenrinor.launcher.DragObject source, boolean accessible) {
        mDragView = child;
        mDragInfo = child.getTag() instanceof ItemInfo ? (ItemInfo) child.getTag() : null;
        // The view's tag is passed as the drag info, whether or not it is an ItemInfo.
        mDragController.startDrag(child, source, child.getTag());
    }

    /**
     * The item view being dragged, or the one last dragged.
     */
    public View getDragView() {
        return mDragView;
    }

    @Override
    public void onDropCompleted(View target, DragObject2.DragState d, boolean isFlingToDelete,
                                boolean success) {
        // Drags that did not start through beginDragShared have nothing to clean up.
        if (mDragView == null) {
            return;
        }
        // The view is removed only on a successful drop on the delete target, a folder or a
        // fling-to-delete, and only while it still sits on a page. Drops back onto the workspace
        // are handled in onDrop.
        if (success && target != this && mDragView.getParent() instanceof ShortcutAndWidgetContainer
                && (target instanceof DeleteDropTarget || target instanceof Folder || isFlingToDelete)) {
            // The item left the page (deleted or moved into a folder).
            CellLayout layout = (CellLayout) mDragView.getParent().getParent();
            layout.removeView(mDragView);
        }
        // Made visible again in every case that gets this far.
        mDragView.setVisibility(VISIBLE);
    }

    @Override
    public boolean acceptsDrop() {
        return true;
    }

    @Override
    public boolean isDragEnabled() {
        // No dragging while the layout is locked.
        return !LauncherPreference.getInstance().isLayoutLocked();
    }

    @Override
    public float getIntrinsicIconScaleFactor() {
        return 1f;
    }

    @Override
    public void onDragEnd() {
    }

    // ------------------------------------------------------------------------------------------
    // Drop target

    @Override
    public boolean isDropEnabled() {
        return isShown();
    }

    @Override
    public boolean acceptDrop(DropTarget.DragObject d) {
        // Rejects non-item payloads and a workspace with no pages.
        if (!(d.dragInfo instanceof ItemInfo) || getChildCount() == 0) {
            return false;
        }
        ItemInfo info = (ItemInfo) d.dragInfo;
        CellLayout page = (CellLayout) getChildAt(getCurrentPage());
        int[] cell = cellAt(page, d.x, d.y);
        View occupant = page.getChildAt(cell[0], cell[1]);
        // Checks in order: an empty cell, the dragged item's own cell, a folder merge, a free area
        // at the cell, and finally any free place on the page (null means no position is wanted
        // back).
        return occupant == null || occupant == mDragView || takesIntoFolder(info, occupant)
                || page.isAreaFree(cell[0], cell[1], Math.max(1, info.spanX), Math.max(1, info.spanY))
                || page.findCellForSpan(null, Math.max(1, info.spanX), Math.max(1, info.spanY));
    }

    /**
     * Puts the item on the cell under the drop point of the current page, or the first free cell
     * of that page when that one is taken, and saves its new place. An icon dropped on an icon or
     * a folder goes into a folder instead.
     */
    @Override
    public void onDrop(DropTarget.DragObject d) {
        ItemInfo info = (ItemInfo) d.dragInfo;
        // After this, info is the new shortcut, not the app entry from the panel.
        if (info instanceof AppInfo) {
            // An app from a panel (the hidden apps) comes onto the page as a new shortcut.
            info = ((AppInfo) info).makeShortcut();
        }
        CellLayout page = (CellLayout) getChildAt(getCurrentPage());
        View view = mDragView;
        // A view already on a page is taken off its CellLayout to be re-added; otherwise a new
        // view is built for the item.
        if (view != null && view.getParent() instanceof ShortcutAndWidgetContainer) {
            ((CellLayout) view.getParent().getParent()).removeView(view);
        } else {
            view = mLauncher.createItemView(info);
        }
        // Cancelling tells the drag controller the drop did not happen.
        if (view == null) {
            d.cancelled = true;
            return;
        }
        int spanX = Math.max(1, info.spanX);
        int spanY = Math.max(1, info.spanY);
        int[] cell = cellAt(page, d.x, d.y);
        View occupant = page.getChildAt(cell[0], cell[1]);
        // A folder merge is checked before free space. Dropping icon A on icon B removes B's view
        // and puts a folder in B's cell.
        if (takesIntoFolder(info, occupant)) {
            if (occupant instanceof FolderIcon) {
                ((FolderIcon) occupant).getFolder().onDrop(d);
            } else {
                // The cast holds because takesIntoFolder accepts only ShortcutInfo items.
                createUserFolder(page, occupant, (ShortcutInfo) info);
            }
            return;
        }
        // If the area under the drop is taken, the cell array goes to findCellForSpan for the
        // first free place, used below. If that fails too, the drop is cancelled.
        if (!page.isAreaFree(cell[0], cell[1], spanX, spanY) && !page.findCellForSpan(cell, spanX, spanY)) {
            d.cancelled = true;
            return;
        }
        // Always becomes a desktop item on the current page, even when it came from the hotseat.
        info.container = ItemInfo.CONTAINER_DESKTOP;
        info.screenId = getScreenIdForPageIndex(getCurrentPage());
        info.cellX = cell[0];
        info.cellY = cell[1];
        addInScreen(view, info);
        view.setVisibility(VISIBLE);
        // Items without a database id get a new row; others have their row updated.
        if (info.id == ItemInfo.NO_ID) {
            LauncherApp.getInstance().getModel().addItemToDatabase(info);
        } else {
            LauncherModel.updateItemInDatabase(getContext(), info);
        }
    }

    /**
     * An icon dropped on another icon makes a folder of the two; dropped on a folder, it joins it.
     */
    private boolean takesIntoFolder(ItemInfo dragged, View occupant) {
        // Excluding mDragView stops an icon dropped back on its own cell from making a folder of
        // itself.
        return dragged instanceof ShortcutInfo && occupant != null && occupant != mDragView
                && (occupant instanceof FolderIcon || occupant.getTag() instanceof ShortcutInfo);
    }

    /**
     * Puts the target icon and the dropped item into a new folder in the target's cell, named by
     * the kind of their apps.
     */
    private void createUserFolder(CellLayout page, View target, ShortcutInfo dropped) {
        ShortcutInfo first = (ShortcutInfo) target.getTag();
        page.removeView(target);
        FolderInfo folder = new FolderInfo();
        folder.container = first.container;
        folder.screenId = first.screenId;
        folder.cellX = first.cellX;
        folder.cellY = first.cellY;
        folder.title = folderName(first, dropped);
        // Stored before the loop reads folder.id as the items' container.
        LauncherApp.getInstance().getModel().addItemToDatabase(folder);
        ShortcutInfo[] items = {first, dropped};
        for (int i = 0; i < items.length; i++) {
            items[i].container = folder.id;
            // Inside a folder, screen and cell are −1 and order comes from rank: 0 for the target,
            // 1 for the dropped item.
            items[i].screenId = -1;
            items[i].cellX = -1;
            items[i].cellY = -1;
            items[i].rank = i;
            folder.add(items[i]);
            LauncherModel.updateItemInDatabase(getContext(), items[i]);
        }
        // The folder view takes the target's former cell, which was copied into the folder above.
        addInScreen(mLauncher.createItemView(folder), folder);
    }

    /** The folder type of the first app whose package says more than "others". */
    private String folderName(ShortcutInfo... items) {
        String type = "folder_type_others";
        for (ShortcutInfo item : items) {
            Intent intent = item.getIntent();
            String pkg = intent == null ? null : intent.getComponent() != null
                    ? intent.getComponent().getPackageName() : intent.getPackage();
            // The first type other than "others" wins. If every item resolves to "others", the
            // result stays "others"; for A unknown and B known, B's type is used.
            type = FolderTypeResolver.folderTypeOf(pkg);
            if (!"folder_type_others".equals(type)) {
                break;
            }
        }
        // The type is a string resource name; an unknown name gives id 0 and an empty title.
        int id = getResources().getIdentifier(type, "string", getContext().getPackageName());
        return id == 0 ? "" : getResources().getString(id);
    }

    private int[] cellAt(CellLayout page, int x, int y) {
        Rect r = new Rect();
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(page, r);
        // Cell size comes from the page's rectangle in the drag layer. The max guards stop a
        // division by zero.
        int cellW = Math.max(1, r.width() / Math.max(1, page.getCountX()));
        int cellH = Math.max(1, r.height() / Math.max(1, page.getCountY()));
        // Example: a page rectangle 1080 wide with 4 columns gives cells 270 wide, so x − left =
        // 600 falls in column 2. Points outside the page clamp to the edge cells.
        int cx = Math.max(0, Math.min(page.getCountX() - 1, (x - r.left) / cellW));
        int cy = Math.max(0, Math.min(page.getCountY() - 1, (y - r.top) / cellH));
        return new int[]{cx, cy};
    }

    @Override
    public void onDragEnter(DropTarget.DragObject d) {
    }

    @Override
    public void onDragExit(DropTarget.DragObject d) {
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        // Drop hit tests use the workspace's bounds in drag-layer coordinates.
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
    }
}
