/*
 * Lists the signed-in user's own moments page by page from the topic API and lets them open, like,
 * unlike or delete each one. A red dot in the action bar appears while unread notifications exist.
 * onCreate lays out the list and requests page 1; refresh and load-more set page and refreshFlag,
 * requestData posts them together with the user's id, and updateView replaces rows, appends them
 * or shows the empty state. Each row renders a clickable leading #topic# tag, author info from a
 * callback, counts and an image grid. Taps on a row's praise and delete views go, by adapter
 * position, to requestLikeOrUnlike and showDeleteDialog.
 */
package cn.altalor.rce.kit.ui.moment;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.rongcloud.rce.lib.CacheTask;
import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.bean.TopicBean;
import cn.altalor.rce.kit.ui.BaseActivity;
import cn.altalor.rce.kit.ui.utils.HttpUtils;
import cn.altalor.rce.kit.ui.utils.Utils;
import cn.altalor.rce.kit.ui.widget.PromptDialog;

import io.rongcloud.moment.kit.RongMomentKit;
import io.rongcloud.moment.kit.activity.ScanPicturesActivity;
import io.rongcloud.moment.kit.utils.SystemUtils;
import io.rongcloud.moment.kit.utils.TimeUtils;
import io.rongcloud.moment.kit.views.AsyncImageView;
import io.rongcloud.moment.kit.views.NineGridImageViewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jingbin.library.ByRecyclerView;
import me.jingbin.library.adapter.BaseByViewHolder;
import me.jingbin.library.adapter.BaseRecyclerAdapter;
import me.jingbin.library.decoration.SpacesItemDecoration;

public class MyTopicActivity extends BaseActivity {

    private ByRecyclerView recyclerTopic;

    /**
     * Holds the rows from the most recent successful page and is replaced on each reply.
     * updateView reads it to fill or extend the adapter.
     */
    private List<TopicBean.RowsBean> topicList = new ArrayList<>();
    private int page = 1;
    private int pageSize = 10;

    private BaseRecyclerAdapter<TopicBean.RowsBean> mAdapter;
    private boolean refreshFlag = true;

    private View readView; // 消息提醒小红点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);
        setContentView(R.layout.activity_my_topic);
        initViews();
        initAdapter();
        requestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example after the message list has been opened,
        // so the dot follows the current unread count.
        getReadCount();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View view = actionBar.setActionBar(R.layout.rce_actionbar_my_topic);
        AppCompatImageView ivMessage = view.findViewById(R.id.iv_message);
        readView = view.findViewById(R.id.view_read);
        ivMessage.setOnClickListener(v -> startActivity(new Intent(MyTopicActivity.this, MyMsgListActivity.class)));
        view.findViewById(R.id.iv_back).setOnClickListener(v-> finish());
        // readView is assigned just above, and getReadCount writes its visibility once the count
        // arrives.
        getReadCount();
    }

    // 获取是否有新消息
    private void getReadCount() {
        HttpUtils.getInstance().getTopicApi("/topic/api/message/unreadCount", getAuth(), null, new HttpUtils.DataCallBack<Object>() {
            @Override
            public void onSuccess(Object object) {
                // The count arrives as an untyped Object and is cast to Double. Any count above 0
                // shows the dot, and 0 hides it.
                Double count = (Double) object;
                readView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(int errorCode, String message) {
                SystemUtils.showMomentToast(MyTopicActivity.this, message);
            }
        });
    }

    private void initViews() {
        recyclerTopic = findViewById(R.id.recycler_topic);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        SpacesItemDecoration decoration = new SpacesItemDecoration(this, SpacesItemDecoration.VERTICAL)
                .setNoShowDivider(0,1)
                .setParam(R.color.color_transparent, 20, 0, 0);
        recyclerTopic.setLayoutManager(linearLayoutManager);
        recyclerTopic.setHasFixedSize(true);
        recyclerTopic.addItemDecoration(decoration);
    }

    private void initAdapter() {
        mAdapter = new BaseRecyclerAdapter<TopicBean.RowsBean>(R.layout.item_topic,topicList) {
            @Override
            protected void bindView(BaseByViewHolder<TopicBean.RowsBean> holder, TopicBean.RowsBean item, int position) {
                // Only the first entry of a non-empty topic list becomes a tag. A null or empty
                // list leaves the content as plain text.
                if (item.getTopicList() != null && item.getTopicList().size() != 0) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(item.getContent());
                    // With content "hi" and topic "abc" the text becomes "#abc# hi"; the second "#"
                    // is at 4, so both spans cover "#abc#", whatever "#" the content holds.
                    builder.insert(0, String.format("#%s# ", item.getTopicList().get(0).getTopicName()));
                    ClickableSpan topicClickSpan = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Drops the underline that the default clickable style draws, so the
                            // tag looks like plain colored text.
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            // 点击了话题
                            Intent intent = new Intent(MyTopicActivity.this, SingleTopicActivity.class);
                            intent.putExtra("topicUid", item.getTopicList().get(0).getTopicUid());
                            intent.putExtra("topicName", item.getTopicList().get(0).getTopicName());
                            startActivity(intent);
                        }
                    };
                    AppCompatTextView tvContent = holder.getView(R.id.tv_content);
                    // LinkMovementMethod lets the text view pass taps on to the ClickableSpan;
                    // without it the tag does not react to clicks.
                    tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                    builder.setSpan(topicClickSpan, 0, builder.toString().indexOf("#", 1)+1, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.rce_color_orange)), 0, builder.toString().indexOf("#", 1)+1, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.setText(R.id.tv_content, builder);
                } else {
                    // Plain text is set here as well, so a recycled holder loses any tag span left
                    // over from a previous row.
                    holder.setText(R.id.tv_content, item.getContent());
                }
                // Filled in only while the holder still shows this item when the info arrives.
                holder.itemView.setTag(item);
                RongMomentKit.getInstance().getUserInfo(item.getUserUid(), userInfo -> {
                    if (holder.itemView.getTag() != item) return;
                    holder.setText(R.id.tv_name, userInfo.getName());
                    AsyncImageView userHead = holder.getView(R.id.iv_avatar);
                    userHead.displayImage(userInfo.getPortraitUri().toString());
                });
                // The comment count comes from reportNum, with 0 written as "0". The praise label
                // shows a fixed word instead of a 0 like count.
                holder.setText(R.id.tv_comment, item.getReportNum() == 0 ? "0" : String.valueOf(item.getReportNum()));
                holder.setText(R.id.tv_praise, item.getLikeNum() == 0 ? "赞" :String.valueOf(item.getLikeNum()));
                holder.setText(R.id.tv_time, TimeUtils.getMomentTimeFormat(item.getCreateDt(), MyTopicActivity.this));
                // The selected state marks whether the user has liked this row. The praise click
                // handler flips it and sends the flipped value.
                holder.getView(R.id.tv_praise).setSelected(item.isHasLiked());
                NineGridImageViewItem mediaContainer = holder.getView(R.id.media_container);
                mediaContainer.loadUris(item.getImgUrls());
                mediaContainer.setListener((v, index, uri) -> {
                    Intent intent = new Intent(MyTopicActivity.this, ScanPicturesActivity.class);
                    // getImgUrls must hold an ArrayList for this cast to succeed. The full list
                    // and the tapped uri are passed so the viewer can open at that picture.
                    intent.putStringArrayListExtra("image_uri_all", (ArrayList<String>) item.getImgUrls());
                    intent.putExtra("image_uri_current", uri);
                    startActivity(intent);
                });
                // Registers these child views, so that taps on them reach the item-child listener
                // below along with the row's position.
                holder.addOnClickListener(R.id.iv_delete);
                holder.addOnClickListener(R.id.tv_praise);
            }
        };
        recyclerTopic.setAdapter(mAdapter);
        recyclerTopic.setOnRefreshListener(()-> {
            // A refresh restarts from page 1 and marks the request as a refresh, so the reply
            // replaces the shown rows.
            page = 1;
            refreshFlag = true;
            requestData();
        });
        recyclerTopic.setOnLoadMoreListener(()-> {
            // The page is raised before the request is sent; onError lowers it again if the
            // request fails.
            page++;
            refreshFlag = false;
            requestData();
        });
        recyclerTopic.setOnItemClickListener((v, position)-> {
            Intent intent = new Intent(this, TopicDetailActivity.class);
            intent.putExtra("momentUid", mAdapter.getItemData(position).getMomentsUid());
            startActivity(intent);
        });
        recyclerTopic.setOnItemChildClickListener((v, position)-> {
            if (v.getId() == R.id.tv_praise) {
                // The view is toggled before the request, so it shows the new state at once.
                // requestLikeOrUnlike receives that new state, where true means like and false
                // means unlike.
                v.setSelected(!v.isSelected());
                requestLikeOrUnlike(position, v.isSelected());
            } else if (v.getId() == R.id.iv_delete) {
                showDeleteDialog(position);
            }
        });
    }

    private void requestData() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", page);
        map.put("pageSize", pageSize);
        // Sends the signed-in user's id along with the page number and page size.
        map.put("userId", CacheTask.getInstance().getMyStaffInfo().getUserId());
        HttpUtils.getInstance().postTopicApi("/topic/api/moment/queryUserMoments", getAuth(), gson.toJson(map), new HttpUtils.DataCallBack<TopicBean>() {
            @Override
            public void onSuccess(TopicBean object) {
                // An answer without a rows list counts as an empty page.
                topicList = object.getRows() != null ? object.getRows() : new ArrayList<>();
                updateView();
            }

            @Override
            public void onError(int errorCode, String message) {
                SystemUtils.showMomentToast(MyTopicActivity.this, message);
                // A failed load-more gives its page back, so the next one asks for it again.
                if (!refreshFlag) {
                    page--;
                    recyclerTopic.loadMoreFail();
                }
            }
        });
    }

    private void getReadMsgNum() {
        HttpUtils.getInstance().getTopicApi("/topic/api/message/unreadCount", getAuth(), null, new HttpUtils.DataCallBack<Object>() {

            @Override
            public void onSuccess(Object object) {

            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    private void requestLikeOrUnlike(int position, boolean like) {
        Map<String, Object> map = new HashMap<>();
        map.put("bizUid", mAdapter.getItemData(position).getMomentsUid());
        // bizType 1 together with the moment's uid identifies the target, and type carries true to
        // like or false to unlike.
        map.put("bizType", 1);
        map.put("type", like);
        HttpUtils.getInstance().postTopicApi("/topic/api/like/likeIt", auth, gson.toJson(map), new HttpUtils.DataCallBack<Object>() {
            @Override
            public void onSuccess(Object object) {
                // The row keeps the new state and count, so a rebind shows them.
                TopicBean.RowsBean item = mAdapter.getItemData(position);
                item.setHasLiked(like);
                // For example, a likeNum of 3 becomes 4 on a like and 2 on an unlike, and the
                // rebind then shows the new number on the praise label.
                item.setLikeNum(item.getLikeNum() + (like ? 1 : -1));
                mAdapter.notifyItemChanged(position);
                if (like) {
                    SystemUtils.showMomentToast(MyTopicActivity.this, "点赞成功");
                } else {
                    SystemUtils.showMomentToast(MyTopicActivity.this, "取消点赞成功");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                SystemUtils.showMomentToast(MyTopicActivity.this, message);
                // The rebind puts the praise view back to the row's unchanged state.
                mAdapter.notifyItemChanged(position);
            }
        });
    }

    private void showDeleteDialog(int position) {
        PromptDialog promptDialog = PromptDialog.newInstance(this, "", "是否确定删除?");
        promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                // Only the positive button deletes; the negative button does nothing here.
                deleteTopic(position);
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
        promptDialog.show();
    }

private void deleteTopic(int position) {
    HashMap<String, String> map = new HashMap<>();
    // Sends the moment's uid as uid. The row is removed locally only after the server confirms the
    // deletion.
    map.put("uid", mAdapter.getItemData(position).getMomentsUid());
    HttpUtils.getInstance().deleteTopicApi("/topic/api/moment/remove", getAuth(), map, new HttpUtils.DataCallBack<Object>() {
        @Override
        public void onSuccess(Object object) {
            SystemUtils.showMomentToast(MyTopicActivity.this, "删除成功");
            // removeData uses the position captured when the delete icon was tapped.
            mAdapter.removeData(position);
        }

        @Override
        public void onError(int errorCode, String message) {
            SystemUtils.showMomentToast(MyTopicActivity.this, message);
        }
    });
}


    private void updateView() {
        // Empty rows on page 1 show the empty-state layout. An empty later page falls through to
        // the append branch, where its size of 0 ends load-more.
        if ((topicList == null || topicList.size() == 0) && page == 1) {
            mAdapter.setPageData(true, topicList, R.layout.state_empty_view);
        } else {
            recyclerTopic.setStateViewEnabled(false);
            if (refreshFlag) {
                mAdapter.setNewData(topicList);
            } else {
                // A page shorter than 10 rows is taken as the last one. For example, 4 rows call
                // loadMoreEnd, while 10 rows call loadMoreComplete so the next page can still be
                // requested.
                if (topicList.size() < 10) {
                    recyclerTopic.loadMoreEnd();
                } else {
                    recyclerTopic.loadMoreComplete();
                }
                mAdapter.addAll(topicList);
            }
        }
    }
}
