package com.facebook.ads;

/** Test support: makes the ad stand-in fail every load (its switch is package-private, out of the app's reach). */
public final class NoFill {
    private NoFill() {
    }

    public static void set(boolean on) {
        m.noFill = on;
    }
}
