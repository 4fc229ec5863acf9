/*
 * Receives each ad bean that AdLoader.loadAdBean builds successfully.
 */
package com.zenrinor.launcher.theme.nativead;

import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;

public interface NativeAdListener {
    void onNativeAdLoaded(FacebookNativeAdBean adBean);
}
