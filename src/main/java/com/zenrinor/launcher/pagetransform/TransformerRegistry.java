/*
 * Maps fixed effect names to one shared transformer instance each, filled once when the class
 * loads.
 */
package com.zenrinor.launcher.pagetransform;

import com.zenrinor.launcher.LauncherPager;

import java.util.HashMap;

public class TransformerRegistry {

    /**
     * An unknown name looks up as null, so callers must handle a missing effect.
     */
    public static HashMap<String, LauncherPager.PageTransformer> transformers = new HashMap<>();

    static {
        transformers.put("none", new NoneTransformer());
        transformers.put("rotate", new RotateTransformer());
        transformers.put("cube", new CubeTransformer());
        transformers.put("tablet", new TabletTransformer());
        transformers.put("zoomoutslide", new ZoomOutSlideTransformer());
        transformers.put("depthpage", new DepthPageTransformer());
    }
}
