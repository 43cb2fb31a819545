/*
 * Maps adapter positions onto the header views first, then either one empty-state row or the data
 * rows. Each header gets its own view type, so onCreateViewHolder can look up the header's view
 * and detach it from any old parent first. Row and child clicks are turned into data positions by
 * subtracting the header count, and they go to the listeners of the ByRecyclerView this adapter is
 * attached to.
 */
package me.jingbin.library.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.jingbin.library.ByRecyclerView;

/**
 * Stand-in for the ByRecyclerView list's adapter: one row layout bound by bindView, with header
 * views above the rows and an empty state layout in place of the rows when a first page is empty.
 * Positions given to subclasses and listeners are data positions (headers not counted).
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseByViewHolder<T>> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_STATE = 1;
    /** Header i has view type TYPE_HEADER + i. */
    private static final int TYPE_HEADER = 1000;

    private final int layoutId;
    private final List<T> data = new ArrayList<>();
    private final List<View> headers = new ArrayList<>();
    private int stateLayoutId;
    private boolean stateViewEnabled;
    private ByRecyclerView recyclerView;

    public BaseRecyclerAdapter(int layoutId, List<T> data) {
        this.layoutId = layoutId;
        if (data != null) {
            this.data.addAll(data);
        }
    }

    protected abstract void bindView(BaseByViewHolder<T> holder, T bean, int position);

    /**
     * Binds a partial change (refreshNotifyItemChanged); by default the whole row is bound again.
     */
    protected void bindViewPayloads(BaseByViewHolder<T> holder, T bean, int position, List<Object> payloads) {
        bindView(holder, bean, position);
    }

    /**
     * The live row list: changes to it show after a notify call.
     */
    public List<T> getData() {
        return data;
    }

    public T getItemData(int position) {
        return data.get(position);
    }

    public boolean hasData() {
        return !data.isEmpty();
    }

    /**
     * Replaces the rows (null means none).
     */
    public void setNewData(List<T> newData) {
        data.clear();
        if (newData != null) {
            data.addAll(newData);
        }
        notifyDataSetChanged();
    }

    public void addAll(List<T> more) {
        int start = headers.size() + data.size();
        data.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    public void removeData(int position) {
        data.remove(position);
        if (data.isEmpty()) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(headers.size() + position);
        }
    }

    /**
     * Rebinds one row with a payload (see bindViewPayloads).
     */
    public void refreshNotifyItemChanged(int position, Object payload) {
        notifyItemChanged(headers.size() + position, payload);
    }

    /**
     * A first page replaces the rows and, when empty, shows the state layout instead; a later
     * page is appended.
     */
    public void setPageData(boolean isFirstPage, List<T> pageData, int emptyLayoutId) {
        if (isFirstPage) {
            stateLayoutId = emptyLayoutId;
            stateViewEnabled = true;
            setNewData(pageData);
        } else {
            addAll(pageData);
        }
    }

    public void setStateViewEnabled(boolean enabled) {
        stateViewEnabled = enabled;
        notifyDataSetChanged();
    }

    public void addHeaderView(View header) {
        headers.add(header);
        notifyDataSetChanged();
    }

    private boolean showsState() {
        return stateViewEnabled && stateLayoutId != 0 && data.isEmpty();
    }

    @Override
    public int getItemCount() {
        return headers.size() + (showsState() ? 1 : data.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER + position;
        }
        return showsState() ? TYPE_STATE : TYPE_ITEM;
    }

    @NonNull
    @Override
    public BaseByViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final BaseByViewHolder<T> holder;
        if (viewType >= TYPE_HEADER) {
            View header = headers.get(viewType - TYPE_HEADER);
            if (header.getParent() != null) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            holder = new BaseByViewHolder<>(header);
        } else {
            int layout = viewType == TYPE_STATE ? stateLayoutId : layoutId;
            holder = new BaseByViewHolder<>(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        }
        holder.adapter = this;
        if (viewType == TYPE_ITEM) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = dataPosition(holder);
                    if (recyclerView != null && recyclerView.getOnItemClickListener() != null && position >= 0) {
                        recyclerView.getOnItemClickListener().onClick(v, position);
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseByViewHolder<T> holder, int position) {
        if (holder.getItemViewType() == TYPE_ITEM) {
            bindView(holder, data.get(position - headers.size()), position - headers.size());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseByViewHolder<T> holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty() || holder.getItemViewType() != TYPE_ITEM) {
            onBindViewHolder(holder, position);
        } else {
            bindViewPayloads(holder, data.get(position - headers.size()), position - headers.size(), payloads);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView view) {
        super.onAttachedToRecyclerView(view);
        recyclerView = view instanceof ByRecyclerView ? (ByRecyclerView) view : null;
    }

    void dispatchChildClick(View child, BaseByViewHolder<T> holder) {
        int position = dataPosition(holder);
        if (recyclerView != null && recyclerView.getOnItemChildClickListener() != null && position >= 0) {
            recyclerView.getOnItemChildClickListener().onItemChildClick(child, position);
        }
    }

    private int dataPosition(RecyclerView.ViewHolder holder) {
        int adapterPosition = holder.getBindingAdapterPosition();
        return adapterPosition == RecyclerView.NO_POSITION ? -1 : adapterPosition - headers.size();
    }
}
