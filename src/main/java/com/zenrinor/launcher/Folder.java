package com.zenrinor.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.preference.LauncherPreference;

import java.util.ArrayList;

/**
 * An open folder: its name, which can be edited, over its items. It lives in the DragLayer while
 * open. Items can be started, dragged out (the folder closes when the drag leaves it) and dragged
 * in. A folder left with at most one item is replaced by that item when it closes.
 */
public class Folder extends LinearLayout implements com.zenrinor.launcher.DragObject, DropTarget,
        HideDropTarget.HideCallback {

    private static final int OPEN_DURATION = 150;

    private Launcher launcher;
    private FolderInfo info;
    private FolderIcon folderIcon;
    private FolderPagedView content;
    private EditText nameView;
    private boolean open;
    private boolean closeAfterRemoval;
    private ShortcutInfo draggedItem;

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static Folder fromXml(Launcher launcher, FolderInfo info, FolderIcon folderIcon) {
        Folder folder = (Folder) LayoutInflater.from(launcher).inflate(R.layout.user_folder, null);
        folder.launcher = launcher;
        folder.info = info;
        folder.folderIcon = folderIcon;
        folder.nameView.setText(info.title);
        return folder;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = (FolderPagedView) findViewById(R.id.folder_content);
        nameView = (EditText) findViewById(R.id.folder_name);
        nameView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        nameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    commitName();
                    return true;
                }
                return false;
            }
        });
    }

    public View getContent() {
        return content;
    }

    /** The view holding the folder's name. */
    public View getEditTextRegion() {
        return nameView;
    }

    public int getItemCount() {
        return info.contents.size();
    }

    /**
     * Marks that a hide or delete is about to leave the folder with at most one item: the next
     * removal closes the folder at once.
     */
    public void setHideOrDeleteFromOpenedFolderStatus(boolean status) {
        closeAfterRemoval = status;
    }

    /** Takes an item out of the folder and deletes its row. */
    public void removeShortcut(ShortcutInfo item) {
        if (!info.contents.remove(item)) {
            return;
        }
        LauncherModel.deleteItemFromDatabase(launcher, item);
        folderIcon.updatePreview();
        if (closeAfterRemoval && open) {
            closeFolder(0);
        } else if (open) {
            bindItems();
        } else if (getItemCount() <= 1) {
            replaceFolderWithFinalItem();
        }
        closeAfterRemoval = false;
    }

    public boolean isOpen() {
        return open;
    }

    /** Adds the folder to the DragLayer, centred, and shows its items. */
    void openFolder() {
        if (open) {
            return;
        }
        open = true;
        bindItems();
        nameView.setText(info.title);
        DragLayer dragLayer = launcher.getDragLayer();
        if (getParent() == null) {
            dragLayer.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        launcher.getDragController().addDropTarget(this);
        setAlpha(0f);
        setScaleX(0.8f);
        setScaleY(0.8f);
        animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(OPEN_DURATION).setListener(null).start();
    }

    /**
     * Saves the name and takes the folder off the screen, animated over duration ms (0: at once).
     * A folder with at most one item left is replaced by that item.
     */
    public void closeFolder(int duration) {
        if (!open) {
            return;
        }
        open = false;
        commitName();
        launcher.getDragController().removeDropTarget(this);
        if (duration <= 0) {
            removeFromDragLayer();
        } else {
            animate().alpha(0f).scaleX(0.8f).scaleY(0.8f).setDuration(duration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            removeFromDragLayer();
                        }
                    }).start();
        }
        if (getItemCount() <= 1) {
            replaceFolderWithFinalItem();
        }
    }

    private void removeFromDragLayer() {
        if (getParent() != null) {
            launcher.getDragLayer().removeView(this);
        }
    }

    /** The last item takes the folder's place; the folder's row is deleted. */
    private void replaceFolderWithFinalItem() {
        for (ShortcutInfo last : new ArrayList<>(info.contents)) {
            last.container = info.container;
            last.screenId = info.screenId;
            last.cellX = info.cellX;
            last.cellY = info.cellY;
            info.contents.remove(last);
            LauncherModel.updateItemInDatabase(launcher, last);
        }
        LauncherModel.deleteItemFromDatabase(launcher, info);
        LauncherApp.getInstance().reloadLauncher();
    }

    private void commitName() {
        String name = nameView.getText().toString().trim();
        if (!name.equals(info.title == null ? "" : info.title.toString())) {
            info.title = name;
            folderIcon.setTextAndInvalidate(name);
            LauncherModel.updateItemInDatabase(launcher, info);
        }
        nameView.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameView.getWindowToken(), 0);
    }

    /** Builds one icon view per item, in rank order, and hands them to the paged content. */
    private void bindItems() {
        ArrayList<ShortcutInfo> items = new ArrayList<>(info.contents);
        java.util.Collections.sort(items, new java.util.Comparator<ShortcutInfo>() {
            @Override
            public int compare(ShortcutInfo a, ShortcutInfo b) {
                return a.rank - b.rank;
            }
        });
        IconCache iconCache = LauncherApp.getInstance().getIconCache();
        ArrayList<View> views = new ArrayList<>();
        for (ShortcutInfo item : items) {
            BubbleTextView view = new BubbleTextView(launcher);
            view.applyFromShortcutInfo(item, iconCache, false);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    launcher.onClickAppShortcut(v);
                }
            });
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (launcher.getDragController().isDragging()) {
                        return false;
                    }
                    draggedItem = (ShortcutInfo) v.getTag();
                    launcher.getWorkspace().beginDragShared(v, Folder.this, false);
                    v.setVisibility(INVISIBLE);
                    return true;
                }
            });
            views.add(view);
        }
        content.bindItems(views, LauncherPreference.getInstance().getFolderGridNum(),
                launcher.getDeviceProfile().cellHeightPx);
    }

    // Drag source

    @Override
    public void onDropCompleted(View target, DragObject2.DragState d, boolean isFlingToDelete, boolean success) {
        ShortcutInfo item = (ShortcutInfo) d.dragInfo;
        if (success && target != this && info.contents.remove(item)) {
            // The item now lives elsewhere (or was deleted by the target).
            folderIcon.updatePreview();
            if (open) {
                bindItems();
            } else if (getItemCount() <= 1) {
                replaceFolderWithFinalItem();
            }
        } else {
            View view = content.findViewWithTag(item);
            if (view != null) {
                view.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public boolean acceptsDrop() {
        return true;
    }

    /**
     * As a drag source, the drops of its items count even once it has closed; as a target it takes
     * part only while open, the only time it is among the drag controller's targets.
     */
    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public boolean isDragEnabled() {
        return true;
    }

    @Override
    public float getIntrinsicIconScaleFactor() {
        return 1f;
    }

    /** draggedItem is kept: a hide confirmed after the drag still needs it. */
    @Override
    public void onDragEnd() {
    }

    // Drop target

    @Override
    public boolean acceptDrop(DropTarget.DragObject d) {
        return d.dragInfo instanceof ShortcutInfo;
    }

    /** An item from elsewhere joins the folder at the end; an item of this folder stays in place. */
    @Override
    public void onDrop(DropTarget.DragObject d) {
        ShortcutInfo item = (ShortcutInfo) d.dragInfo;
        if (info.contents.contains(item)) {
            return;
        }
        item.container = info.id;
        item.screenId = -1;
        item.cellX = -1;
        item.cellY = -1;
        item.rank = getItemCount();
        info.contents.add(item);
        LauncherModel.updateItemInDatabase(launcher, item);
        folderIcon.updatePreview();
        bindItems();
    }

    @Override
    public void onDragEnter(DropTarget.DragObject d) {
    }

    /** Dragging an item of this folder out of it closes the folder to uncover the workspace. */
    @Override
    public void onDragExit(DropTarget.DragObject d) {
        if (!d.dragComplete && d.dragSource == this) {
            closeFolder(OPEN_DURATION);
        }
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        launcher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
    }

    @Override
    public void onHideResult(boolean hidden) {
        if (hidden && draggedItem != null) {
            removeShortcut(draggedItem);
        }
    }
}
