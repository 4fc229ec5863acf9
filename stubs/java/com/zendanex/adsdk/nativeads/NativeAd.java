// Stand-in for the ad SDK's NativeAd (missing from the repo): one ad item; its click info is the
// item's click URL.
package com.zendanex.adsdk.nativeads;

import com.zendanex.adsdk.nativeads.model.AdItem;

public class NativeAd {
    private final AdItem item;

    public NativeAd(AdItem item) {
        this.item = item;
    }

    public String getClickInfo() {
        return item.getAdUrl();
    }
}
