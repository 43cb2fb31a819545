package io.rongcloud.moment.kit.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told about dragging an item onto the delete area at the bottom of the screen.
 */
public interface OnChildDrawListener {
    /**
     * The dragged item was let go and has settled.
     */
    void onClearView();

    /**
     * The dragged item was let go over the delete area.
     */
    void onChildDeleted(RecyclerView.ViewHolder source);

    /**
     * The dragged item entered (true) or left (false) the delete area.
     */
    void onChildDeleteState(boolean showRed);
}
