/*
 * Lays out feed pictures as square cells, three per row, reusing its child image views across
 * loads and reporting each tap with the tapped index and URI. The width comes from the parent and
 * the height follows from the number of rows.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Up to nine pictures of a feed in a grid of three columns of square cells.
 */
public class NineGridImageViewItem extends ViewGroup {
    private static final int COLUMNS = 3;
    private static final int MAX_COUNT = 9;

    private final int gap;
    private OnItemClickListener listener;

    public NineGridImageViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4 dp gap converted to pixels; at density 2.0 it is 8 px, used both between columns and
        // between rows.
        gap = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the first nine URIs; the view is gone when there are none.
     */
    public void loadUris(List<String> uris) {
        int count = uris == null ? 0 : Math.min(uris.size(), MAX_COUNT);
        setVisibility(count == 0 ? GONE : VISIBLE);
        // Surplus children are trimmed from the end and missing ones appended, so existing image
        // views are reused rather than recreated on every load.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < count) {
            AsyncImageView imageView = new AsyncImageView(getContext(), null);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
        }
        for (int i = 0; i < count; i++) {
            AsyncImageView imageView = (AsyncImageView) getChildAt(i);
            String uri = uris.get(i);
            // Copied into effectively final locals so each click lambda captures its own index and
            // URI.
            int position = i;
            imageView.displayImage(uri);
            imageView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(v, position, uri);
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Each cell is a third of the inner width after two gaps: width 320 with no padding and
        // gap 8 gives (320 - 16) / 3 = 101.
        int cell = (width - getPaddingLeft() - getPaddingRight() - gap * (COLUMNS - 1)) / COLUMNS;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Rows round up: 4 pictures give 2 rows, so the height is 2 * 101 + 8 = 210 plus vertical
        // padding.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Column comes from i % 3 and row from i / 3; all children are measured to the same
            // cell size, so the cells line up.
            int left = getPaddingLeft() + (i % COLUMNS) * (child.getMeasuredWidth() + gap);
            int top = getPaddingTop() + (i / COLUMNS) * (child.getMeasuredHeight() + gap);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, String url);
    }
}
