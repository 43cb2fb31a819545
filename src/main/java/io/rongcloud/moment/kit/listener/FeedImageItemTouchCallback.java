/*
 * Forwards ItemTouchHelper drag events for the picture grid to three optional listeners that
 * FeedImageTouchHelper sets, and tracks whether the dragged picture is over the delete area.
 * onChildDraw recomputes that state on each frame of an active drag. clearView runs when the drag
 * ends and acts on the last state reported: it clears the highlight, reports the deletion, then
 * calls onClearView.
 */
package io.rongcloud.moment.kit.listener;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.altalor.rce.kit.R;

/**
 * Drag rules of the picture grid: pictures move in all directions, the add tile does not move,
 * nothing swipes. A picture whose bottom is dragged into the delete area (the bottom
 * moment_dimens_size_63 of the window) is deleted when let go there.
 */
public class FeedImageItemTouchCallback extends ItemTouchHelper.Callback {
    /**
     * View type of the add tile (ChooseImageAdapter.TYPE_ADD).
     */
    private static final int TYPE_ADD = 101;

    /**
     * Package-private so FeedImageTouchHelper's setters can assign them; each may be null and is
     * checked before use.
     */
    OnItemMoveListener onItemMoveListener;
    OnSelectedChangedListener onSelectedChangedListener;
    OnChildDrawListener onChildDrawListener;
    /**
     * Last over-delete state sent to onChildDrawListener; it is kept across frames of one drag and
     * reset in clearView.
     */
    private boolean overDeleteArea;

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (viewHolder.getItemViewType() == TYPE_ADD) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // With no listener the move is refused, so ItemTouchHelper does not treat the item as
        // moved.
        return onItemMoveListener != null && onItemMoveListener.onItemMove(viewHolder, target);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Swiping is off (no swipe flags), so this is never called.
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (onSelectedChangedListener != null) {
            onSelectedChangedListener.onStateChanged(viewHolder, actionState);
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // Skips idle redraws and the settle animation after release, so clearView sees the state
        // set while the finger was still down.
        if (actionState != ItemTouchHelper.ACTION_STATE_DRAG || !isCurrentlyActive) {
            return;
        }
        int[] location = new int[2];
        recyclerView.getLocationInWindow(location);
        // Window y of the item's bottom. Example: list top at 200, item bottom 300 and dY 150 give
        // 650; with root height 800 and a dimension of 189 px, deleteTop is 611, so the item is
        // over.
        float bottom = location[1] + viewHolder.itemView.getBottom() + dY;
        int deleteTop = recyclerView.getRootView().getHeight()
                - recyclerView.getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_63);
        boolean over = bottom >= deleteTop;
        // Reports only changes, not every frame.
        if (over != overDeleteArea) {
            overDeleteArea = over;
            if (onChildDrawListener != null) {
                onChildDrawListener.onChildDeleteState(over);
            }
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (onChildDrawListener == null) {
            return;
        }
        // Resetting here means the next drag starts outside the area, and the highlight is cleared
        // before the item is deleted.
        if (overDeleteArea) {
            overDeleteArea = false;
            onChildDrawListener.onChildDeleteState(false);
            onChildDrawListener.onChildDeleted(viewHolder);
        }
        onChildDrawListener.onClearView();
    }
}
