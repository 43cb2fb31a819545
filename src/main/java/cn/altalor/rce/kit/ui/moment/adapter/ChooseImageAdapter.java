/*
 * Binds a list of strings to image cells, where an entry equal to ITEM_ADD shows the add-picture
 * drawable and any other entry is loaded as an image from its string. Clicks on the image view go
 * through the holder to the listener with the row's adapter position.
 */
package cn.altalor.rce.kit.ui.moment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.altalor.rce.kit.R;

import io.rongcloud.moment.kit.views.AsyncImageView;

import java.util.List;

public class ChooseImageAdapter extends RecyclerView.Adapter<ChooseImageAdapter.ViewHolder> {
    /**
     * Marker entry placed in the data list itself; both binding and getItemViewType compare
     * entries against it with equals, so an entry that is exactly "ADD" renders as the add cell.
     */
    public static final String ITEM_ADD = "ADD";

    public static final int TYPE_IMAGE = 100;
    public static final int TYPE_ADD = 101;

    private LayoutInflater mInflater;
    private List<String> data;
    private boolean showAdd;

    private OnItemClickListener mOnItemClickListener;

    public ChooseImageAdapter(Context context, List<String> data) {
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type inflates the same layout; the add and image cases differ only in what
        // onBindViewHolder puts into the image view.
        View view = mInflater.inflate(R.layout.choose_item_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (data.get(position).equals(ITEM_ADD)) {
            holder.mImageView.setImageResource(R.drawable.rcm_create_feed_add_pic);
        } else {
            holder.mImageView.displayImage(data.get(position));
        }

        holder.mImageView.setOnClickListener(holder);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (!data.get(position).equals(ITEM_ADD)) {
            return TYPE_IMAGE;
        }
        return TYPE_ADD;
    }

    public void showAdd(boolean showAdd) {
        this.showAdd = showAdd;
    }

    /**
     * Replaces the list reference only and does not notify, so the caller must trigger a refresh
     * for the new entries to show.
     */
    public void setEntities(List<String> data) {
        this.data = data;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AsyncImageView mImageView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.item_image);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener == null) {
                return;
            }

            // getAbsoluteAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is
            // being removed or a layout is pending, and that value is passed on unchanged.
            mOnItemClickListener.onItemClick(getAbsoluteAdapterPosition());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
