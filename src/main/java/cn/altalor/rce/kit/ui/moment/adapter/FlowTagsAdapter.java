/*
 * Lists tag names from TopicTagBean rows and reports taps on each row's container to a listener by
 * adapter position. The adapter keeps a SparseBooleanArray of checked tags that it does not read
 * or write itself; getCheckTagArray hands out that same instance, so the caller holds the
 * selection state.
 */
package cn.altalor.rce.kit.ui.moment.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.bean.TopicTagBean;

import java.util.List;

public class FlowTagsAdapter extends RecyclerView.Adapter<FlowTagsAdapter.ViewHolder> {
    /**
     * Created once and not reassigned in this class, so a reference taken from getCheckTagArray
     * stays the live one.
     */
    private SparseBooleanArray mCheckTagArray = new SparseBooleanArray();

    private LayoutInflater mInflater;
    private List<TopicTagBean.RowsBean> dataList;

    private OnItemClickListener mOnItemClickListener;

    public FlowTagsAdapter(Context context, List<TopicTagBean.RowsBean> dataList) {
        this.mInflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    public SparseBooleanArray getCheckTagArray() {
        return mCheckTagArray;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_tags, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tagTextView.setText(dataList.get(position).getTagName());
        // The listener goes on the container view from the layout, so the whole tag area responds
        // rather than just the text.
        holder.container.setOnClickListener(holder);
    }

    @Override
    public int getItemCount() {
        // dataList must not be null; the constructor stores it as given and the count reads its
        // size directly.
        return dataList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View container;
        AppCompatTextView tagTextView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            tagTextView = itemView.findViewById(R.id.tv_tag_name);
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
