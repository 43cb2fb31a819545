package io.rongcloud.moment.kit.listener;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * ItemTouchHelper for the picture grid of a new feed: long press drags a picture to reorder it
 * or onto the delete area.
 */
public class FeedImageTouchHelper extends ItemTouchHelper {
    private final FeedImageItemTouchCallback callback;

    public FeedImageTouchHelper(FeedImageItemTouchCallback callback) {
        super(callback);
        this.callback = callback;
    }

    public void setOnItemMoveListener(OnItemMoveListener listener) {
        callback.onItemMoveListener = listener;
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
        callback.onSelectedChangedListener = listener;
    }

    public void setOnDrawChildListener(OnChildDrawListener listener) {
        callback.onChildDrawListener = listener;
    }
}
