/*
 * Holds one native ad's object, images and text in public fields. copy makes a new holder whose
 * fields point to the same bitmaps, strings and ad object rather than to duplicates of them.
 */
package com.zenrinor.launcher.swidget.speedup.beans;

import android.graphics.Bitmap;

import com.facebook.ads.m;

/**
 * 将FaceBook广告数据封装至该类中
 */
public class FaceBookAds {

    public m nativeAd;

    public Bitmap coverImage;

    public Bitmap adIcon;

    public String btnActionText; //按钮操作文本

    public String subTitle; //广告标题

    public String title; //广告主标题

    public String desc; //广告描述

    public FaceBookAds copy(){
        FaceBookAds ads = new FaceBookAds();
        ads.coverImage = coverImage;
        ads.adIcon = adIcon;
        ads.btnActionText = btnActionText;
        ads.subTitle = subTitle;
        ads.title = title;
        ads.nativeAd = nativeAd;
        ads.desc = desc;
        return  ads;
    }
}
