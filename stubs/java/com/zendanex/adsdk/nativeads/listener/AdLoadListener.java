// Stand-in for the ad SDK's AdLoadListener (missing from the repo).
package com.zendanex.adsdk.nativeads.listener;

import com.zendanex.adsdk.nativeads.NativeAd;

public interface AdLoadListener {
    void onLoaded(NativeAd ad);

    void onLoadFailed(String msg, int errorCode);
}
