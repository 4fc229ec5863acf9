// Stand-in for the ad SDK's AdError: why a local ad could not be delivered; b() is the message.
package com.facebook.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
