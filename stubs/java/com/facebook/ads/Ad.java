// Stand-in for the ad SDK's Ad type: one ad object, the same type as its letter name a_2.
package com.facebook.ads;

public interface Ad extends a_2 {
}
