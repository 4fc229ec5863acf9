// Stand-in for the ad SDK's AdClickListener (missing from the repo).
package com.zendanex.adsdk.nativeads.listener;

public interface AdClickListener {
    void onAdClick(String clickInfo);
}
