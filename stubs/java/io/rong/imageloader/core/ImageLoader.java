package io.rong.imageloader.core;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the IM SDK's image loader: the served image loader (init it once with an
 * ImageLoaderConfiguration at start-up), taking this package's options.
 */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

    private static final ImageLoader sInstance = new ImageLoader();

    public static ImageLoader getInstance() {
        return sInstance;
    }

    /** The avatars the kit drew, by their avatar:// address (user id and encoded name). */
    private final Map<String, Bitmap> avatars = new ConcurrentHashMap<>();

    public void putAvatar(String uri, Bitmap avatar) {
        avatars.put(uri, avatar);
    }

    /**
     * Loads the image at uri on the calling thread: a drawn avatar from memory, else through the
     * served loader. Returns null when it cannot be loaded.
     */
    public Bitmap loadImageSync(String uri, DisplayImageOptions options) {
        Bitmap avatar = avatars.get(uri);
        return avatar != null ? avatar : loadImageSync(uri, options.getOptions());
    }
}
