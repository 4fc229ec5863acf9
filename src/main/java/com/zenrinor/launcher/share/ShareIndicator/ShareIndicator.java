/*
 * Frame view that hosts one IndicatorNavigator and forwards pager events to it; each forwarding
 * method does nothing while no navigator is set.
 */
package com.zenrinor.launcher.share.ShareIndicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ShareIndicator extends FrameLayout {


    private IndicatorNavigator navigator;

    public ShareIndicator(Context context) {
        super(context);
    }

    public ShareIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onScrollStateChanged(int state) {
        if (navigator != null) {
            navigator.onScrollStateChanged(state);
        }
    }

    public IndicatorNavigator getNavigator() {
        return navigator;
    }

    /**
     * Setting the same navigator again does nothing. Otherwise the old navigator is detached and
     * all child views are removed. The new one is added full size and attached only if it is a
     * View; a non-View navigator still receives events but never gets attach.
     */
    public void setNavigator(IndicatorNavigator nav) {
        if (navigator == nav) {
            return;
        }

        if (navigator != null) {
            navigator.detach();
        }

        navigator = nav;
        this.removeAllViews();

        if (navigator instanceof View) {
            FrameLayout.LayoutParams paramsLite = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.addView((View) navigator, paramsLite);
            navigator.attach();
        }
    }

}
