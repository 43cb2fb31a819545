package me.jingbin.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import me.jingbin.library.adapter.BaseRecyclerAdapter;

/**
 * Stand-in for the ByRecyclerView list widget: a RecyclerView that calls its refresh listener when
 * pulled down at the top, its load-more listener when the last row comes into view (until
 * loadMoreEnd), and item / item-child click listeners with data positions. Header views and the
 * empty state view are kept by its BaseRecyclerAdapter.
 */
public class ByRecyclerView extends RecyclerView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(View view, int position);
    }

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnItemClickListener itemClickListener;
    private OnItemChildClickListener itemChildClickListener;
    /** Whether load-more may also start without a user scroll (a short first page). */
    private boolean loadMoreWithoutScroll;
    private boolean loadingMore;
    private boolean loadMoreEnded;
    /** Whether the current gesture already started a refresh. */
    private boolean pulled;
    private float downY;
    private final int pullDistance;

    public ByRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 || loadMoreWithoutScroll) {
                    maybeLoadMore();
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        setOnLoadMoreListener(false, listener);
    }

    /**
     * @param loadWithoutScroll true to start loading more as soon as the last row shows, even
     *                          when the rows do not fill the list and nobody scrolled
     */
    public void setOnLoadMoreListener(boolean loadWithoutScroll, OnLoadMoreListener listener) {
        loadMoreWithoutScroll = loadWithoutScroll;
        loadMoreListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        itemChildClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return itemChildClickListener;
    }

    /**
     * The page asked for has arrived; the next last-row view may load the next one.
     */
    public void loadMoreComplete() {
        loadingMore = false;
    }

    /**
     * The last page has arrived; load-more stays off until the next refresh.
     */
    public void loadMoreEnd() {
        loadingMore = false;
        loadMoreEnded = true;
    }

    /**
     * The page asked for failed; the next last-row view asks for it again.
     */
    public void loadMoreFail() {
        loadingMore = false;
    }

    public void setStateViewEnabled(boolean enabled) {
        adapter().setStateViewEnabled(enabled);
    }

    public void addHeaderView(View header) {
        adapter().addHeaderView(header);
    }

    private BaseRecyclerAdapter<?> adapter() {
        return (BaseRecyclerAdapter<?>) getAdapter();
    }

    private void maybeLoadMore() {
        if (loadMoreListener == null || loadingMore || loadMoreEnded || getAdapter() == null) {
            return;
        }
        int count = getAdapter().getItemCount();
        View last = getLayoutManager() == null ? null : getLayoutManager().findViewByPosition(count - 1);
        if (count > 0 && last != null && adapter().hasData()) {
            loadingMore = true;
            // Posted: this runs inside layout, where the listener may not change the adapter.
            post(new Runnable() {
                @Override
                public void run() {
                    loadMoreListener.onLoadMore();
                }
            });
        }
    }

    /**
     * A downward pull of more than a few touch slops while the list is at its top refreshes once
     * per gesture and re-opens load-more.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            pulled = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && refreshListener != null && !pulled
                && !canScrollVertically(-1) && e.getY() - downY > pullDistance) {
            pulled = true;
            loadMoreEnded = false;
            loadingMore = false;
            refreshListener.onRefresh();
        }
        return super.dispatchTouchEvent(e);
    }
}
