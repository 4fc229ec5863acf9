/*
 * Loads native ads through the Facebook Audience Network SDK. loadNativeAd builds a
 * NativeAdsManager for nativePlacementId, reports load success or failure to a NativeAdCallback,
 * starts the load and returns the manager. loadAdBean loads one NativeAd for a given placement and
 * turns it into a FacebookNativeAdBean for a NativeAdListener. Errors and clicks reach only
 * listeners that also implement NativeAdListener2. The instance methods, which serve as an
 * interstitial listener, only log.
 */
package com.zenrinor.launcher.theme.nativead;

import android.content.Context;
import android.util.Log;

import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

public class AdLoader implements InterstitialAdListener {
    /**
     * These are mutable static strings that are read at call time, so changing one affects every
     * later load that uses it.
     */
    public static String placementIdA = "YOUR_PLACEMENT_ID_A";
    public static String placementIdB = "YOUR_PLACEMENT_ID_B";
    public static String placementIdC = "YOUR_PLACEMENT_ID_C";
    public static String placementIdD = "YOUR_PLACEMENT_ID_D";
    public static String placementIdE = "YOUR_PLACEMENT_ID_E";
    public static String placementIdF = "YOUR_PLACEMENT_ID_F";
    public static String placementIdG = "YOUR_PLACEMENT_ID_G";
    public static String placementIdH = "YOUR_PLACEMENT_ID_H";
    public static String placementIdI = "YOUR_PLACEMENT_ID_I";
    public static String placementIdJ = "YOUR_PLACEMENT_ID_J";
    public static String nativePlacementId = "YOUR_NATIVE_PLACEMENT_ID";
    public static String placementIdL = "YOUR_PLACEMENT_ID_L";
    public static String placementIdM = "YOUR_PLACEMENT_ID_M";
    public static String placementIdN = "YOUR_PLACEMENT_ID_N";
    public static String placementId = "YOUR_PLACEMENT_ID";
    public static String THEME_LIST_PLACEMENT = "YOUR_THEME_LIST_PLACEMENT_ID";
    public static String WALLPAPER_PLACEMENT = "YOUR_WALLPAPER_PLACEMENT_ID";
    public static String SIMPLE_LOCKER_PLACEMENT = "YOUR_SIMPLE_LOCKER_PLACEMENT_ID";
    public static String BATTERY_AD_SLOT = "YOUR_BATTERY_PLACEMENT_ID";


    public static int adSizeOne = 125192;
    public static int adSizeTwo = 126709;
    public static int adSizeThree = 124720;
    public static int adCount = 9;
    public static int adSizeFour = 5;

    public static String blockTag = "bl";
    public static String skipTag = "sl";


    /**
     * NativeAdsManager
     *
     * @param context  context
     * @param listener the listener.
     * @return NativeAdsManager
     */
    public static NativeAdsManager loadNativeAd(Context context, final NativeAdCallback listener) {

        // Requests up to adCount ads, which is 9, for nativePlacementId.
        NativeAdsManager nativeAdsManager = new NativeAdsManager(context, nativePlacementId, adCount);

        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                Log.d("AdUtil", "onAdsLoaded: ");
                listener.onNativeAdLoaded();
            }

            @Override
            public void onAdError(
                    AdError error) {
                Log.d("AdUtil", "onAdError: " + error.b());
                listener.onNativeAdLoadedError();
            }
        });

        // Load ads into the NativeAdsManager.
        nativeAdsManager.a();
        // Returned before loading finishes. The caller should treat the ads as available only
        // after onNativeAdLoaded fires.
        return nativeAdsManager;
    }

    public static void loadAdBean(final Context context, final String placementId, final NativeAdListener listener) {
        final NativeAd adView = new NativeAd(context, placementId);

        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("AdUtil", "ad view onCropError:" + adError.b());
                // A plain NativeAdListener gets no notice of the error.
                if (listener instanceof NativeAdListener2) {
                    ((NativeAdListener2) listener).onNativeAdLoadError();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("AdUtil", "ad view onAdLoaded");
                // Ignores callbacks that belong to any other ad object.
                if (ad == adView) {
                    String title = adView.g();
                    NativeAd.Image coverImage = adView.f();
                    NativeAd.Image icon = adView.e();
                    String callText = adView.j();
                    adView.h();
                    String textForAdBody = adView.i();

                    FacebookNativeAdBean adBean = new FacebookNativeAdBean();
                    // If any of these three values is null, the ad is dropped silently and the
                    // listener is never called.
                    if (title == null || coverImage == null || icon == null) {
                        return;
                    }
                    adBean.title = title;
                    adBean.coverImgUrl = coverImage.a();
                    adBean.iconForAdUrl = icon.a();
                    adBean.textForAdBody = textForAdBody;
                    adBean.actionBtnText = callText;
                    // The bean keeps the loaded NativeAd itself alongside the copied fields.
                    adBean.nativeAd = adView;

                    listener.onNativeAdLoaded(adBean);

                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("AdUtil", "ad view onAdClicked");
                if (listener instanceof NativeAdListener2) {
                    ((NativeAdListener2) listener).onNativeAdClick(ad);
                    // After a click, a fresh ad is requested for the same placement with the same
                    // listener. The listener therefore gets another onNativeAdLoaded, and each
                    // click chains a new load.
                    loadAdBean(context, placementId, listener);
                }
            }
        });

        adView.setImpressionListener(new ImpressionListener() {
            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("AdUtil", "on ad impression");
            }
        });
        // Initiate a request to load an ad.
        adView.c();
    }

    /**
     * The interstitial callbacks below only log and change no state.
     */
    @Override
    public void onAdClicked(Ad ad) {
        Log.d("AdUtil", "onAdClicked: ");
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        Log.d("AdUtil", "onInterstitialDisplayed: ");
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        Log.d("AdUtil", "onInterstitialDismissed: ");
    }


    @Override
    public void onError(Ad ad, AdError error) {
        Log.d("AdUtil", "onCropError: ");
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.d("AdUtil", "onAdLoaded: ");
    }
}
