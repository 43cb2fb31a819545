/*
 * Shows a ranked list of hot topics behind a fixed header row: position 0 is the header and
 * position n shows dataList entry n-1. Content rows use the layout id given to the constructor,
 * while the header always inflates its own layout. The first three topics get the highlight
 * colour, the flame icon and the selected background, the rest the normal look, and a tap on a
 * row's container reports the adapter position to the listener.
 */
package cn.altalor.rce.kit.ui.moment.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.bean.HotTopBean;

import java.util.List;

public class HotTopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;

    /**
     * Layout for the content rows; it must contain the four ids that HotTopViewHolder looks up.
     */
    private int layoutId;
    private List<HotTopBean> dataList;

    private OnItemClickListener mOnItemClickListener;

    public HotTopAdapter(int layoutId, List<HotTopBean> dataList) {
        this.layoutId = layoutId;
        this.dataList = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER) {
            return new HeaderViewHolder(parent);
        } else {
            return new HotTopViewHolder(parent, layoutId);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            // nothing to do
        } else if (holder instanceof HotTopViewHolder) {
            // Undoes the header offset: position 1 gives dataIndex 0 and the label "1 ", position
            // 4 gives dataIndex 3, the first row styled as normal.
            int dataIndex = position - 1;

            // Both branches set every styled property, so a recycled holder does not keep the
            // highlight of its previous row.
            if (dataIndex <= 2) {
                ((HotTopViewHolder) holder).numberTextView.setText(String.format("%s ", dataIndex + 1));
                ((HotTopViewHolder) holder).numberTextView.setTextColor(Color.parseColor("#F5695F"));
                ((HotTopViewHolder) holder).hotImageView.setVisibility(View.VISIBLE);
                ((HotTopViewHolder) holder).container.setBackgroundResource(R.drawable.hot_top_selected);
            } else {
                ((HotTopViewHolder) holder).numberTextView.setText(String.format("%s ", dataIndex + 1));
                ((HotTopViewHolder) holder).numberTextView.setTextColor(Color.parseColor("#FE8E0D"));
                ((HotTopViewHolder) holder).hotImageView.setVisibility(View.GONE);
                ((HotTopViewHolder) holder).container.setBackgroundResource(R.drawable.hot_top_normal);
            }

            ((HotTopViewHolder) holder).nameTextView.setText(dataList.get(dataIndex).getTopicName());

            ((HotTopViewHolder) holder).container.setOnClickListener((HotTopViewHolder) holder);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing, not even the header; an empty list shows the header alone as
        // one row.
        return dataList == null ? 0 : dataList.size() + 1; // 增加一个 ITEM_TYPE_HEADER
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(ViewGroup parent) {
            this(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hop_header, parent, false));
        }

        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    class HotTopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View container;
        AppCompatTextView numberTextView;
        AppCompatTextView nameTextView;
        AppCompatImageView hotImageView;

        public HotTopViewHolder(ViewGroup parent, int layoutId) {
            this(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }

        HotTopViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.layout_container);
            numberTextView = itemView.findViewById(R.id.tv_top_number);
            nameTextView = itemView.findViewById(R.id.tv_top_name);
            hotImageView = itemView.findViewById(R.id.iv_top_hot);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener == null) {
                return;
            }

            // The position includes the header, so the first topic arrives as 1 and the listener
            // has to subtract 1 to index dataList.
            mOnItemClickListener.onItemClick(getAbsoluteAdapterPosition());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; this must stay in step with the minus one in
        // onBindViewHolder.
        if (position == 0) {
            return ITEM_TYPE_HEADER;
        } else {
            return ITEM_TYPE_CONTENT;
        }
    }
}
