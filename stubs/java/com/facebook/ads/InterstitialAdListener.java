// Stand-in for the ad SDK's InterstitialAdListener: AdListener plus shown and closed callbacks.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
