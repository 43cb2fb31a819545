/*
 * Binds each post in a moments-style feed to a row of the item_topic layout: text, author,
 * counters, time, images and action icons. A post tied to at least one topic gets its first topic
 * as a coloured, clickable "#name# " prefix that opens SingleTopicActivity. The author name and
 * avatar are filled in by an asynchronous user-info lookup, guarded by the row's tag so a recycled
 * row is not overwritten. Partial rebinds carrying payloads refresh only the like counter.
 */
package cn.altalor.rce.kit.ui.moment.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import cn.rongcloud.rce.lib.CacheTask;
import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.bean.TopicBean;
import cn.altalor.rce.kit.ui.moment.SingleTopicActivity;

import io.rong.common.RLog;
import io.rongcloud.moment.kit.RongMomentKit;
import io.rongcloud.moment.kit.activity.ScanPicturesActivity;
import io.rongcloud.moment.kit.utils.TimeUtils;
import io.rongcloud.moment.kit.views.AsyncImageView;
import io.rongcloud.moment.kit.views.NineGridImageViewItem;

import java.util.ArrayList;
import java.util.List;

import me.jingbin.library.adapter.BaseByViewHolder;
import me.jingbin.library.adapter.BaseRecyclerAdapter;

public class TopicMultiAdapter extends BaseRecyclerAdapter<TopicBean.RowsBean> {
    private Context mContext;

    /**
     * The context launches the topic and picture-viewer activities and resolves the topic colour,
     * so it must be able to start activities.
     */
    public TopicMultiAdapter(Context context, List<TopicBean.RowsBean> dataList) {
        super(R.layout.item_topic, dataList);
        mContext = context;
    }

    @Override
    protected void bindView(final BaseByViewHolder<TopicBean.RowsBean> holder, final TopicBean.RowsBean bean, final int position) {
        if (bean.getTopicList() == null || bean.getTopicList().size() == 0) {
            holder.setText(R.id.tv_content, bean.getContent());
        }else{
            SpannableStringBuilder style = new SpannableStringBuilder(bean.getContent());
            // Only the first topic is shown and linked, even when the list holds several.
            String topicText = String.format("#%s# ", bean.getTopicList().get(0).getTopicName());
            style.insert(0, topicText);
            // The span covers the "#topic#" prefix only, without the trailing space
            int topicEnd = topicText.length() - 1;
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(mContext, SingleTopicActivity.class);
                    intent.putExtra("topicUid", bean.getTopicList().get(0).getTopicUid());
                    intent.putExtra("topicName", bean.getTopicList().get(0).getTopicName());
                    mContext.startActivity(intent);
                }
            };
            ((AppCompatTextView)holder.getView(R.id.tv_content)).setMovementMethod(LinkMovementMethod.getInstance());
            // For a topic named "abc" the prefix "#abc# " has length 6, so both spans cover
            // offsets 0 to 5, the "#abc#" part.
            style.setSpan(clickableSpan, 0, topicEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.rce_color_orange));
            style.setSpan(colorSpan, 0, topicEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            holder.setText(R.id.tv_content, style);
        }
        // Filled in only while the holder still shows this bean when the info arrives.
        holder.itemView.setTag(bean);
        RongMomentKit.getInstance().getUserInfo(
                (bean.getUserUid()),
                (userInfo -> {
                    if (holder.itemView.getTag() != bean) return;
                    holder.setText(R.id.tv_name, (userInfo.getName()));
                    ((AsyncImageView)holder.getView(R.id.iv_avatar)).displayImage(userInfo.getPortraitUri().toString());
                })
        );

        holder.setText(R.id.tv_comment, bean.getReportNum()==0 ? "0" : String.valueOf(bean.getReportNum()));
        // With no likes the fixed label "赞" is shown instead of a number; bindViewPayloads uses
        // the same rule.
        holder.setText(R.id.tv_praise, bean.getLikeNum()==0 ? "赞" : String.valueOf(bean.getLikeNum()));
        holder.setText(R.id.tv_time, TimeUtils.getMomentTimeFormat(bean.getCreateDt(), mContext));
        // Selected state marks whether the current user has liked this post.
        holder.getView(R.id.tv_praise).setSelected(bean.isHasLiked());
        // 显示图片

        NineGridImageViewItem nineGridImageViewItem = holder.getView(R.id.media_container);
        nineGridImageViewItem.loadUris(bean.getImgUrls());
        // Tapping any grid image opens the viewer with the full list plus the tapped uri as the
        // starting image.
        nineGridImageViewItem.setListener((v, currentPosition, uri) -> {
            Intent intent = new Intent(mContext, ScanPicturesActivity.class);
            // The cast requires the image list to be an ArrayList at runtime, otherwise it throws
            // ClassCastException.
            intent.putStringArrayListExtra("image_uri_all", (ArrayList<String>) bean.getImgUrls());
            intent.putExtra("image_uri_current", uri);
            mContext.startActivity(intent);
        });
        // Visibility of the delete icon depends on whether the post's author id equals the
        // signed-in staff user's id.
        holder.setGone(R.id.iv_delete, TextUtils.equals(bean.getUserUid(), CacheTask.getInstance().getMyStaffInfo().getUserId()));
        // Taps on the praise and delete views are handed to the adapter's child-click handling
        // rather than handled here.
        holder.addOnClickListener(R.id.tv_praise);
        holder.addOnClickListener(R.id.iv_delete);
    }

    @Override
    protected void bindViewPayloads(BaseByViewHolder<TopicBean.RowsBean> holder, TopicBean.RowsBean bean, int position, List<Object> payloads) {
        // Each payload's text is parsed as the new like count, so a non-numeric payload throws
        // NumberFormatException and the last payload wins.
        for (Object object : payloads) {
            RLog.e("onBaseBindViewPayloads", object + "");
            // Writing the count back into the bean keeps a later full bindView consistent with
            // what this partial update shows.
            bean.setLikeNum(Integer.parseInt(object.toString()));
            holder.setText(R.id.tv_praise, bean.getLikeNum()==0 ? "赞" : String.valueOf(bean.getLikeNum()));
        }
    }
}
