/*
 * Builds a folder's workspace icon from its FolderInfo and creates the Folder view with it, so a
 * tap opens that same Folder; the Folder calls updatePreview when its items change. Each preview
 * is a fresh bitmap of the icon size: a rounded background with the icons of up to four items, by
 * ascending rank, in a 2 x 2 grid.
 */
package com.zenrinor.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A folder on the workspace: a labelled icon showing its first four items in a 2 x 2 preview.
 * A tap opens the folder.
 */
public class FolderIcon extends BubbleTextView {

    private static final int PREVIEW_ITEMS = 4;

    private Launcher launcher;
    private FolderInfo info;
    private Folder folder;

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static FolderIcon fromXml(final Launcher launcher, ViewGroup parent, FolderInfo info) {
        FolderIcon icon = (FolderIcon) LayoutInflater.from(launcher).inflate(R.layout.folder_icon, parent, false);
        icon.launcher = launcher;
        icon.info = info;
        icon.setTag(info);
        icon.setText(info.title);
        DeviceProfile2 profile = launcher.getDeviceProfile();
        icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, profile.iconTextSizePx);
        icon.setCompoundDrawablePadding(profile.iconDrawablePaddingPx);
        // One Folder is made per icon, and every tap reopens that instance.
        icon.folder = Folder.fromXml(launcher, info, icon);
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FolderIcon) v).folder.openFolder();
            }
        });
        icon.updatePreview();
        return icon;
    }

    public Folder getFolder() {
        return folder;
    }

    /** Redraws the preview from the items of lowest rank. */
    void updatePreview() {
        int size = launcher.getDeviceProfile().getIconSizePx();
        // Bitmap.createBitmap rejects a zero size, so the preview is skipped and the current icon
        // stays.
        if (size <= 0) {
            return;
        }
        // Sorted on a copy so the folder's own list keeps its order.
        ArrayList<ShortcutInfo> items = new ArrayList<>(info.contents);
        Collections.sort(items, new Comparator<ShortcutInfo>() {
            @Override
            public int compare(ShortcutInfo a, ShortcutInfo b) {
                return a.rank - b.rank;
            }
        });
        Bitmap preview = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(preview);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(getResources().getColor(R.color.folder_preview_background));
        float radius = size / 5f;
        canvas.drawRoundRect(new RectF(0, 0, size, size), radius, radius, background);

        int padding = size / 8;
        // Three paddings fit across the icon: one on each edge and one between the columns. At
        // size 96, padding is 12 and cell is (96 - 36) / 2 = 30, so cells start at 12 and 54 and
        // end at 84.
        int cell = (size - 3 * padding) / 2;
        Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        IconCache iconCache = LauncherApp.getInstance().getIconCache();
        for (int i = 0; i < Math.min(PREVIEW_ITEMS, items.size()); i++) {
            Bitmap icon = items.get(i).getIcon(iconCache);
            // A missing icon leaves its slot empty, because the slot comes from i and later items
            // do not move up.
            if (icon == null) {
                continue;
            }
            // i % 2 picks the column and i / 2 the row: 0 top-left, 1 top-right, 2 bottom-left, 3
            // bottom-right.
            int left = padding + (i % 2) * (cell + padding);
            int top = padding + (i / 2) * (cell + padding);
            canvas.drawBitmap(icon, null, new Rect(left, top, left + cell, top + cell), iconPaint);
        }
        setIcon(new BitmapDrawable(getResources(), preview), size);
    }
}
