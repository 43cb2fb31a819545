package io.rong.imkit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imageloader.core.ImageLoader;

/**
 * Stand-in for the IM UI kit's portrait view: an ImageView that shows a portrait from a URI
 * (drawable://id, file, content, or http through the image loader), a generated avatar with the
 * name's first letter, or a default drawable, optionally with rounded corners.
 */
public class AsyncImageView extends ImageView {

    private static final String DRAWABLE_SCHEME = "drawable://";
    private int cornerRadius;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        setClipToOutline(radius > 0);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
    }

    public void setAvatar(Uri uri) {
        setAvatar(uri == null ? null : uri.toString(), 0);
    }

    /**
     * Shows the image at url, or defaultRes when url is empty or cannot be loaded.
     */
    public void setAvatar(String url, int defaultRes) {
        if (TextUtils.isEmpty(url)) {
            setImageResource(defaultRes);
        } else if (url.startsWith(DRAWABLE_SCHEME)) {
            setImageResource(Integer.parseInt(url.substring(DRAWABLE_SCHEME.length())));
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            ImageLoader loader = ImageLoader.getInstance();
            if (!loader.isInited()) {
                loader.init(ImageLoaderConfiguration.createDefault(getContext().getApplicationContext()));
            }
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes)
                    .cacheInMemory(true).build();
            loader.displayImage(url, this, options);
        } else {
            setImageURI(Uri.parse(url));
            if (getDrawable() == null) {
                setImageResource(defaultRes);
            }
        }
    }

    /**
     * Draws an avatar from the name's first letter on a colour picked by the user id; the image
     * loader keeps it under its avatar:// address.
     */
    public void setAvatar(String userId, String name, int defaultRes) {
        if (TextUtils.isEmpty(name)) {
            setImageResource(defaultRes);
            return;
        }
        int size = 120;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] colors = {0xFF4A90E2, 0xFF50B87A, 0xFFE8913A, 0xFF9B6BD6, 0xFFE0575B};
        int index = userId == null ? 0 : (userId.hashCode() & 0x7fffffff) % colors.length;
        canvas.drawColor(colors[index]);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        String letter = name.substring(0, name.offsetByCodePoints(0, 1));
        float baseline = size / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(letter, size / 2f, baseline, paint);
        setImageBitmap(bitmap);
        ImageLoader.getInstance().putAvatar("avatar://" + userId + URLEncoder.encode(name, StandardCharsets.UTF_8), bitmap);
    }
}
