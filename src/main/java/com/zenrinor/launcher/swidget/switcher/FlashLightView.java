/*
 * A button that toggles the flashlight through the shared FlashlightController and shows the
 * on/off state as its selected state. It subscribes on attach, getting the current state at once,
 * and unsubscribes on detach. A click asks the controller to switch and logs an analytics event.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.zenrinor.analytics.EventTracker;

public class FlashLightView extends ImageButton implements View.OnClickListener, FlashlightController.OnFlashlightSwitchListener {

    public FlashLightView(Context context) {
        super(context);
        initLightService();
    }

    public FlashLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLightService();
    }

    private void initLightService() {
        // Starts unselected until the controller reports the state on attach.
        setSelected(false);
        setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FlashlightController.getInstance().addOnFlashlightSwitchListener(this);
    }

    @Override
    public void onClick(View view) {
        FlashlightController.getInstance().switchFlashlight(getContext());
        EventTracker.track("custom_widget", "switcher", "switcher_flashlight");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FlashlightController.getInstance().removeOnFlashlightSwitchListener(this);
    }

    @Override
    public void onFlashlightSwitched(boolean enabled) {
        setSelected(enabled);
    }
}
