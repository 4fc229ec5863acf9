// Stand-in for the ad SDK's native ad under its shipped letter name (NativeAd extends it): it
// delivers a plain local ad (title, text, button label, placeholder images from the app's own
// drawables) or, for an empty placement id or while noFill is on, an error; nothing reaches the
// network. A click on a registered view opens the ad's store page, as a real app-install ad does.
package com.facebook.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

public class m implements Ad {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static int count;
    /** Every load fails while this is on. Package-private: only a test's own class in this package sets it. */
    static boolean noFill;

    private final Context context;
    private final String placementId;
    private final int number;
    private AdListener adListener;
    private ImpressionListener impressionListener;
    private List<View> clickViews = Collections.emptyList();
    private boolean loaded;

    public m(Context context, String placementId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.placementId = placementId;
        this.number = ++count;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void setImpressionListener(ImpressionListener listener) {
        this.impressionListener = listener;
    }

    /** loadAd: the result comes later on the main thread, as from a real network. */
    public void c() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (noFill || placementId == null || placementId.isEmpty()) {
                    adListener.onError(m.this, new AdError(noFill ? "No fill" : "No fill: no placement id"));
                    return;
                }
                loaded = true;
                adListener.onAdLoaded(m.this);
            }
        });
    }

    void markLoaded() {
        loaded = true;
    }

    /** getAdTitle */
    public String g() {
        return loaded ? "Sponsored app " + number : null;
    }

    /** getAdSubtitle */
    public String h() {
        return loaded ? "Local sample ad" : null;
    }

    /** getAdBody */
    public String i() {
        return loaded ? "A plain local ad shown in place of an ad network." : null;
    }

    /** getAdCallToAction */
    public String j() {
        return loaded ? "Install" : null;
    }

    /** getAdCoverImage */
    public NativeAd.Image f() {
        return loaded ? new NativeAd.Image(resourceUrl("ad_placeholder_cover")) : null;
    }

    /** getAdIcon */
    public NativeAd.Image e() {
        return loaded ? new NativeAd.Image(resourceUrl("ad_placeholder_icon")) : null;
    }

    private String resourceUrl(String name) {
        return "android.resource://" + context.getPackageName() + "/drawable/" + name;
    }

    /** registerViewForInteraction: the whole view takes the click. */
    public void a(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        t();
        clickViews = clickableViews;
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage();
                if (adListener != null) {
                    adListener.onAdClicked(m.this);
                }
            }
        };
        for (View v : clickViews) {
            v.setOnClickListener(click);
        }
        if (impressionListener != null) {
            impressionListener.onLoggingImpression(this);
        }
    }

    private void openStorePage() {
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.sponsored" + number))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(page);
        } catch (ActivityNotFoundException e) {
            // no store app: the click is only reported
        }
    }

    /** unregisterView */
    public void t() {
        for (View v : clickViews) {
            v.setOnClickListener(null);
            v.setClickable(false);
        }
        clickViews = Collections.emptyList();
    }

    /** destroy */
    @Override
    public void a() {
        t();
        adListener = null;
        impressionListener = null;
        loaded = false;
    }

    /** downloadAndDisplayImage: the images are the app's own drawables. */
    public static void a(NativeAd.Image image, ImageView imageView) {
        if (image != null && imageView != null) {
            imageView.setImageURI(Uri.parse(image.a()));
        }
    }
}
