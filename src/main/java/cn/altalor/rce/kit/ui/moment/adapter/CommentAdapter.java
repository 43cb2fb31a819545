package cn.altalor.rce.kit.ui.moment.adapter;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.bean.CommentBean;

import io.rongcloud.moment.kit.RongMomentKit;
import io.rongcloud.moment.kit.views.AsyncImageView;

import java.util.List;

import me.jingbin.library.adapter.BaseByViewHolder;
import me.jingbin.library.adapter.BaseRecyclerAdapter;

/**
 * Comment rows. Content and the reply click are bound at once, and the name and avatar fill in
 * when the user lookup calls back, unless the row was bound to another comment meanwhile.
 */
public class CommentAdapter extends BaseRecyclerAdapter<CommentBean> {
    private List<CommentBean> commentList;

    public CommentAdapter (List<CommentBean> dataList) {
        super(R.layout.item_comment, dataList);
    }

    @Override
    protected void bindView(BaseByViewHolder<CommentBean> holder, CommentBean item, int position) {
        // The lookup is keyed by the comment's userUid. The portrait URI must be non-null for
        // toString.
        holder.itemView.setTag(item);
        RongMomentKit.getInstance().getUserInfo(item.getUserUid(), userInfo -> {
            if (holder.itemView.getTag() != item) return;
            holder.setText(R.id.tv_comment_name, userInfo.getName());
            ((AsyncImageView) holder.getView(R.id.iv_item_avatar)).displayImage(userInfo.getPortraitUri().toString());
        });

        holder.setText(R.id.tv_comment_content, item.getContent());
        // Reply taps go to the RecyclerView's child-click listener, not the item click.
        holder.addOnClickListener(R.id.tv_comment_reply);
    }
}
