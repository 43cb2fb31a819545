package io.rongcloud.moment.kit.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a dragged item is over another one.
 */
public interface OnItemMoveListener {
    /**
     * Returns true when the item moved to the target's position.
     */
    boolean onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);
}
