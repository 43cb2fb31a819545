package io.rongcloud.moment.kit.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a drag starts (ItemTouchHelper.ACTION_STATE_DRAG, with the dragged item) or ends
 * (ACTION_STATE_IDLE, with a null holder).
 */
public interface OnSelectedChangedListener {
    void onStateChanged(RecyclerView.ViewHolder source, int actionState);
}
