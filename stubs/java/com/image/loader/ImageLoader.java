// Stand-in for an image-loading library that no served package provides: every call hands on to
// Glide 3.7.0 (load a URL or file, optional thumbnail or size factor, into an ImageView).
package com.image.loader;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

public final class ImageLoader {
    private final RequestManager manager;

    private ImageLoader(RequestManager manager) {
        this.manager = manager;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Glide.with(context));
    }

    public static ImageLoader withContext(Context context) {
        return with(context);
    }

    public static ImageLoader withActivity(Activity activity) {
        return new ImageLoader(Glide.with(activity));
    }

    public static ImageLoader from(Context context) {
        return with(context);
    }

    /** A URL or a local file path. */
    public Request load(String source) {
        return new Request(manager.load(source));
    }

    public Request load(File file) {
        return new Request(manager.load(file));
    }

    public static final class Request {
        private final DrawableRequestBuilder<?> builder;

        Request(DrawableRequestBuilder<?> builder) {
            this.builder = builder;
        }

        /** Shows a copy at this fraction of the size first. */
        public Request thumbnail(float sizeFactor) {
            builder.thumbnail(sizeFactor);
            return this;
        }

        /** Loads the image at this fraction of the target's size. */
        public Request sizeMultiplier(float factor) {
            builder.sizeMultiplier(factor);
            return this;
        }

        public Request scale(float factor) {
            return sizeMultiplier(factor);
        }

        public void into(ImageView view) {
            builder.into(view);
        }
    }
}
