// Stand-in for the ad SDK's ad type under its shipped letter name (callers type clicked ads as it):
// a() ends the ad.
package com.facebook.ads;

public interface a_2 {
    void a();
}
