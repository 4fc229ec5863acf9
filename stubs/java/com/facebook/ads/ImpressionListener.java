// Stand-in for the ad SDK's ImpressionListener: told when an ad's view is shown.
package com.facebook.ads;

public interface ImpressionListener {
    void onLoggingImpression(Ad ad);
}
