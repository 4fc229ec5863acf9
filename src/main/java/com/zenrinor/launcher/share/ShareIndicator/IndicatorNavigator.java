/*
 * Page events that ShareIndicator forwards to its navigator, plus hooks called on attach and
 * detach.
 */
package com.zenrinor.launcher.share.ShareIndicator;

public interface IndicatorNavigator {

    void onPageSelected(int position);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onScrollStateChanged(int state);

    void attach();

    void detach();

}
