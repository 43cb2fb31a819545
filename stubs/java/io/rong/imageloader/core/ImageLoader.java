package io.rong.imageloader.core;

import android.graphics.Bitmap;

/**
 * Stand-in for the IM SDK's image loader: the served image loader (init it once with an
 * ImageLoaderConfiguration at start-up), taking this package's options.
 */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

    private static final ImageLoader sInstance = new ImageLoader();

    public static ImageLoader getInstance() {
        return sInstance;
    }

    /**
     * Loads the image at uri on the calling thread. Returns null when it cannot be loaded.
     */
    public Bitmap loadImageSync(String uri, DisplayImageOptions options) {
        return loadImageSync(uri, options.getOptions());
    }
}
