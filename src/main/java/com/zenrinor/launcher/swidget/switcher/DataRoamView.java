/*
 * A button that shows and toggles mobile data through the shared DataRoamController. It takes its
 * first selected state at construction. While attached, it is subscribed so that controller
 * updates set the selected state. A click asks the controller to flip data and logs an analytics
 * event.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.zenrinor.analytics.EventTracker;

public class DataRoamView extends ImageButton implements View.OnClickListener, DataRoamController.OnDataStateChangeListener {

    public DataRoamView(Context context) {
        this(context, null);
    }

    public DataRoamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        initConnectivityManager();
    }

    private void initConnectivityManager() {
        setSelected(DataRoamController.getInstance(getContext()).getMobileDataState());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribing makes the controller read the state again and send it out, so the view is
        // current each time it attaches.
        DataRoamController.getInstance(getContext()).addOnDataStateChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        DataRoamController.getInstance(getContext()).changeDataEnabledState(getContext());
        EventTracker.track("custom_widget", "switcher", "switcher_data");
    }

    @Override
    public void onDataStateChanged(boolean isEnabled) {
        setSelected(isEnabled);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unsubscribing on detach means the singleton keeps no reference to views that are no
        // longer shown.
        DataRoamController.getInstance(getContext()).removeOnDataStateChangeListener(this);
    }
}
