// Stand-in for the ad SDK's CategoryLoadListener (missing from the repo).
package com.zendanex.adsdk.nativeads.listener;

import com.zendanex.adsdk.nativeads.NativeAd;

import java.util.List;

public interface CategoryLoadListener {
    void onLoaded(String category, List<NativeAd> ads);

    void onLoadFailed(String msg, int errorCode);
}
