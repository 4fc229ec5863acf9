// Stand-in for the ad SDK's NativeAd: see its letter-named base m, which does the local work.
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends m {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /** An ad image; a() is its URL. */
    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String a() {
            return url;
        }
    }
}
