// Stand-in for the ad SDK's NativeAdsManager: loads a number of plain local ads (see m) and hands
// them out in turn; an empty placement id, or m.noFill, gives an error. Nothing reaches the network.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    private final Context context;
    private final String placementId;
    private final int count;
    private final List<NativeAd> ads = new ArrayList<>();
    private int next;
    private Listener listener;

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** loadAds */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ads.clear();
                next = 0;
                if (m.noFill || placementId == null || placementId.isEmpty() || count <= 0) {
                    if (listener != null) {
                        listener.onAdError(new AdError(m.noFill ? "No fill" : "No fill: no placement id"));
                    }
                    return;
                }
                for (int i = 0; i < count; i++) {
                    NativeAd ad = new NativeAd(context, placementId);
                    ad.markLoaded();
                    ads.add(ad);
                }
                if (listener != null) {
                    listener.onAdsLoaded();
                }
            }
        });
    }

    /** nextNativeAd: the loaded ads in turn, round and round. */
    public NativeAd b() {
        if (ads.isEmpty()) {
            return null;
        }
        NativeAd ad = ads.get(next % ads.size());
        next++;
        return ad;
    }

    /** isLoaded */
    public boolean c() {
        return !ads.isEmpty();
    }
}
