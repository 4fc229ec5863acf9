/*
 * Adds error and click callbacks, which AdLoader.loadAdBean calls only on these listeners.
 */
package com.zenrinor.launcher.theme.nativead;

import com.facebook.ads.a_2;

public interface NativeAdListener2 extends NativeAdListener {
    void onNativeAdLoadError();
    void onNativeAdClick(a_2 ad);
}
