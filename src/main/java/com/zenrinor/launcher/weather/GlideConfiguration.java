/*
 * Customises Glide at startup: applyOptions asks a MemorySizeCalculator for the default memory
 * cache and bitmap pool sizes, writes both to the debug log, and sets decoding to prefer
 * ARGB_8888, while registerComponents adds nothing.
 */
package com.zenrinor.launcher.weather;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule{
    private static final String TAG = "GlideConfiguration";
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        Log.d(TAG, "defaultMemoryCacheSize:" + defaultMemoryCacheSize);
        Log.d(TAG, "defaultBitmapPoolSize:" + defaultBitmapPoolSize);
        // ARGB_8888 keeps full alpha and colour depth at four bytes per pixel, twice the memory of
        // RGB_565.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
