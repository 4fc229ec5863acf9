package com.zenrinor.launcher.theme.bean;

import com.facebook.ads.NativeAd;

/**
 * A loaded native ad: the texts and image URLs copied from it, and the ad itself for click handling.
 */
public class FacebookNativeAdBean {
    public String title;
    public String coverImgUrl;
    public String iconForAdUrl;
    public String textForAdBody;
    public String actionBtnText;
    public NativeAd nativeAd;
}
