// Stand-in for the ad SDK's AdsLoadListener (missing from the repo).
package com.zendanex.adsdk.nativeads.listener;

import com.zendanex.adsdk.nativeads.NativeAd;

import java.util.List;

public interface AdsLoadListener {
    void onLoaded(List<NativeAd> ads);

    void onLoadFailed(String msg, int errorCode);
}
