/*
 * Hosts the all-apps list together with a DragView overlay that echoes a pressed icon. The
 * constructor adds the DragView once, sized to the device profile's all-apps icon size plus the
 * DragView's extra size. setPressedIcon, the BubbleTextView.PressedIconCallback method, either
 * shows that icon over the pressed view or clears it.
 */
package com.zenrinor.launcher.allapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.DeviceProfile2;
import com.zenrinor.launcher.DragView;
import com.zenrinor.launcher.Launcher;

public class AllAppsRecyclerViewContainerView extends FrameLayout implements BubbleTextView.PressedIconCallback {
    private final DragView dragView;

    public AllAppsRecyclerViewContainerView(Context context) {
        this(context, null);
    }

    public AllAppsRecyclerViewContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsRecyclerViewContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The context is cast to Launcher, so creating this view from any other context throws a
        // ClassCastException.
        DeviceProfile2 grid = ((Launcher) context).getDeviceProfile();
        this.dragView = new DragView(context);

        int size = grid.allAppsIconSizePx + this.dragView.getExtraSize();
        addView(this.dragView, size, size);
    }

    @Override
    public void setPressedIcon(BubbleTextView v, Bitmap iconBitmap) {
        // A null view or bitmap clears the overlay and stops any running animation.
        if (v == null || iconBitmap == null) {
            this.dragView.setBitmap(null);
            this.dragView.animate().cancel();
        } else if (this.dragView.setBitmap(iconBitmap)) {
            this.dragView.alignWithIconView(v, (ViewGroup) v.getParent());
            this.dragView.animateIn();
        }
    }
}
