/*
 * Receives the result of AdLoader.loadNativeAd, either success or failure.
 */
package com.zenrinor.launcher.theme.nativead;

/**
 * NativeAd callback
 **/
public interface NativeAdCallback {
    void onNativeAdLoaded();

    void onNativeAdLoadedError();
}
