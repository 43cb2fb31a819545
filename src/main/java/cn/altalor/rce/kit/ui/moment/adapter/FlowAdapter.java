/*
 * Shows short text tags in one of two modes chosen by setViewType: history mode lists keyword
 * strings, the other mode lists topic names from TrendBean entries. The mode is one adapter-wide
 * field, so every row reads from the same list, and getItemCount and onBindViewHolder must agree
 * on which one. Clicks on a tag reach the listener with its adapter position.
 */
package cn.altalor.rce.kit.ui.moment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.bean.TrendBean;

import java.util.List;

public class FlowAdapter extends RecyclerView.Adapter<FlowAdapter.ViewHolder> {
    public static int VIEW_TYPE_HISTORY = 0;
    public static int VIEW_TYPE_EVERYONE = 1;

    private LayoutInflater mInflater;
    private List<TrendBean> dataList;
    private List<String> keywordList;

    private OnItemClickListener mOnItemClickListener;

    /**
     * Adapter-wide mode, not RecyclerView's per-item view type; the onCreateViewHolder parameter
     * of the same name hides it there and is not used.
     */
    private int viewType = VIEW_TYPE_HISTORY;

    public FlowAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * The setters only swap references; after changing a list or the mode the caller has to notify
     * the adapter before rows change.
     */
    public void setDataList(List<TrendBean> dataList) {
        this.dataList = dataList;
    }

    public void setKeywordList(List<String> keywordList) {
        this.keywordList = keywordList;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_flow_tag, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (viewType == VIEW_TYPE_HISTORY) {
            holder.tagTextView.setText(keywordList.get(position));
        } else {
            holder.tagTextView.setText(dataList.get(position).getTopicName());
        }

        holder.tagTextView.setOnClickListener(holder);
    }

    @Override
    public int getItemCount() {
        // With 15 keywords the count is 10, so only positions 0 to 9 are bound; with 4 it is 4. A
        // null list in the current mode gives 0 rows.
        if (viewType == VIEW_TYPE_HISTORY) {
            if (keywordList != null) {
                // history shows at most 10 keywords
                List<String> resultList = keywordList.size() >= 10 ? keywordList.subList(0, 10) : keywordList;
                return resultList.size();
            }
        } else {
            if (dataList != null) {
                return dataList.size();
            }
        }

        return 0;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatTextView tagTextView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tagTextView = itemView.findViewById(R.id.tv_tag);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener == null) {
                return;
            }

            mOnItemClickListener.onItemClick(getAbsoluteAdapterPosition());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
