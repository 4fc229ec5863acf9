/*
 * Loads one native ad, fetches its cover image and icon through the shared Volley request queue,
 * and gives the caller a copy of the filled ad bean once both images are ready. loadFaceBookAdInfo
 * starts a cycle: it replaces the static bean, clears the sent flag, cancels requests tagged with
 * TAG through NetworkHelper, and starts the ad load. onAdLoaded stores the text fields and queues
 * the two image requests. Whichever image response arrives second finds the other bitmap already
 * set and calls loadSuccess, and isSendAdData limits that to one call per cycle.
 */
package com.zenrinor.launcher.swidget.speedup;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.swidget.speedup.beans.FaceBookAds;
import com.zenrinor.launcher.theme.nativead.AdLoader;
import com.zenrinor.launcher.util.NetworkHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.themelauncher.pokemon.R;

public class FaceBookAdLoader {
    private static final String TAG = "FaceBookAdLoader";
    /**
     * Static, so every loader instance shares this bean; each new cycle replaces it, and image
     * listeners write into whichever bean is current when their response arrives.
     */
    private static FaceBookAds mInfoAds;
    /**
     * Set once loadSuccess has been called for the current cycle, so the two image listeners
     * cannot both report; it is reset only when a new cycle starts.
     */
    private boolean isSendAdData = false;
    private LoadAdInfoCallback mLoaderCallBack;

    /**
     * Target pixel sizes read from dimension resources once in the constructor; the icon is
     * cropped to a square of mFbAdIconSize and the cover to width by height.
     */
    private int mFbAdIconSize;
    private int mFbAdCoverImageWidth;
    private int mFbAdCoverImageHeight;

    public FaceBookAdLoader(LoadAdInfoCallback loaderCallBack) {
        this.mLoaderCallBack = loaderCallBack;
        mFbAdIconSize = LauncherApp.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.speedup_detail_ad_icon_size);
        mFbAdCoverImageWidth = LauncherApp.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.speedup_detail_ad_cover_width);
        mFbAdCoverImageHeight = LauncherApp.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.speedup_detail_ad_cover_height);
    }

    /**
     * Both image requests are tagged with TAG, so this drops any still pending from an earlier
     * cycle before new ones are queued.
     */
    private void cancelLastRequest() {
        NetworkHelper.cancelRequests(TAG, null);
    }

    /**
     * A null url queues nothing, so the cover never arrives and loadSuccess is not called for that
     * cycle.
     */
    private void loadCoverImage(String url) {
        if (url != null) {
            ImageRequest imageRequest = new ImageRequest(
                    url,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            if (response != null) {
                                // extractThumbnail centre-crops the decoded bitmap to the cover
                                // size; with OPTIONS_RECYCLE_INPUT the full-size response is
                                // recycled and must not be used afterwards.
                                Bitmap coverImage = ThumbnailUtils.extractThumbnail(response, mFbAdCoverImageWidth,
                                        mFbAdCoverImageHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                                if (coverImage != null) {
                                    Log.d(TAG, "onResponse : load cover image success!");
                                    mInfoAds.coverImage = coverImage;
                                    // The icon request runs in parallel; only if it has already
                                    // stored its bitmap is the ad complete here, otherwise the
                                    // icon listener makes the call.
                                    if (mInfoAds.adIcon != null) {
                                        if (!isSendAdData && mLoaderCallBack != null) {
                                            isSendAdData = true;
                                            // Passes mInfoAds.copy() rather than the shared bean
                                            // that the next cycle replaces.
                                            mLoaderCallBack.loadSuccess(mInfoAds.copy());
                                        }
                                    }
                                }
                            }
                        }
                    },
                    // Max width and height, 0 for no limit
                    0,
                    0,
                    // Decode config
                    Bitmap.Config.ARGB_8888,
                    // ErrorListener
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed image leaves its bitmap null, so loadSuccess is not called
                            // for this cycle and nothing retries the request.
                            Log.d(TAG, "onErrorResponse :" + error);
                        }
                    }
            );
            imageRequest.setTag(TAG);
            NetworkHelper.getRequestQueue(LauncherApp.getInstance().getContext()).add(imageRequest);
        }
    }

    /**
     * Same flow as loadCoverImage for the square icon; the two listeners differ only in which
     * bitmap they fill and which one they wait for.
     */
    private void loadIconImage(String url) {
        if (url != null) {
            ImageRequest imageRequest = new ImageRequest(
                    url,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            if (response != null) {
                                Bitmap iconImage = ThumbnailUtils.extractThumbnail(response, mFbAdIconSize, mFbAdIconSize,
                                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                                if (iconImage != null) {
                                    Log.d(TAG, "onResponse : load icon image success!");
                                    mInfoAds.adIcon = iconImage;
                                    if (mInfoAds.coverImage != null) {
                                        if (!isSendAdData && mLoaderCallBack != null) {
                                            isSendAdData = true;
                                            mLoaderCallBack.loadSuccess(mInfoAds.copy());
                                        }
                                    }
                                }
                            }
                        }
                    },
                    0,
                    0,
                    Bitmap.Config.ARGB_8888,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "onErrorResponse :" + error);
                        }
                    }
            );
            imageRequest.setTag(TAG);
            NetworkHelper.getRequestQueue(LauncherApp.getInstance().getContext().getApplicationContext()).add(imageRequest);
        }
    }

    /**
     * Needs a load cycle to have started at least once, since mInfoAds starts null; while a load
     * is in progress the copy may still lack text or images.
     */
    public FaceBookAds getAds() {
        return mInfoAds.copy();
    }

    public void loadFaceBookAdInfo() {
        // When hitProbability(0.8d) returns false nothing is reset and the previous ads object stays in
        // place.
        if (ActivityLauncher.hitProbability(0.8d)) {
            // A new bean makes mInfoAds.nativeAd differ from any earlier NativeAd, which is what
            // the check in onAdLoaded uses to ignore a stale load.
            mInfoAds = new FaceBookAds();
            isSendAdData = false;
            cancelLastRequest();
            final NativeAd nativeAd = new NativeAd(LauncherApp.getInstance().getContext(), AdLoader.placementId);
            mInfoAds.nativeAd = nativeAd;
            Log.d(TAG, "loadFaceBookAdInfo : start load Ads");
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onAdClicked(Ad ad) {
                    Log.d(TAG, "ad view onAdClicked");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(TAG, "ad view onAdLoaded");
                    // Ignores callbacks for any ad other than the one created by this call, and
                    // for an ad whose load has since been replaced by a newer one.
                    if (ad != nativeAd || mInfoAds.nativeAd != nativeAd) {
                        return;
                    }
                    String title = nativeAd.g();
                    NativeAd.Image coverImage = nativeAd.f();
                    NativeAd.Image icon = nativeAd.e();
                    String buttlText = nativeAd.j();
                    String subtitle = nativeAd.h();
                    String desc = nativeAd.i();
                    // subtitle is not required and may be stored as null; if any other field is
                    // null, no image requests start and this cycle never calls back.
                    if (title != null && coverImage != null && icon != null && buttlText != null && desc != null) {
                        mInfoAds.btnActionText = buttlText;
                        mInfoAds.title = title;
                        mInfoAds.subTitle = subtitle;
                        mInfoAds.desc = desc;
                        // The two requests are queued independently, so either may finish first.
                        loadCoverImage(coverImage.a());
                        loadIconImage(icon.a());
                    }
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    // Load errors are only logged; the bean keeps its nativeAd but no text, and
                    // the caller gets no callback.
                    Log.d(TAG, "ad view onCropError:" + error.b());
                }
            });
            nativeAd.c();
        }
    }

    /**
     * Implemented by the caller; receives the copied bean at most once per load cycle.
     */
    public interface LoadAdInfoCallback {
        void loadSuccess(FaceBookAds ads);
    }
}
