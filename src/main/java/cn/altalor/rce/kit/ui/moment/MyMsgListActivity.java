/*
 * Shows the signed-in user's moment notifications as a paged list fetched from the topic API, with
 * pull-to-refresh, load-more and a clear-all action. onCreate builds the list, binds the adapter
 * and asks for page 1. The refresh and load-more listeners set page and refreshFlag before calling
 * requestMessageList. Its success handler stores the returned rows in messageList, and updateView
 * then decides whether they replace the shown rows, are appended to them, or give way to the empty
 * state. Tapping a row opens that moment's detail screen, and the clear button deletes every
 * message on the server before emptying the list.
 */
package cn.altalor.rce.kit.ui.moment;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.rongcloud.rce.lib.CacheTask;
import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.bean.MyMessageBean;
import cn.altalor.rce.kit.ui.BaseActivity;
import cn.altalor.rce.kit.ui.utils.HttpUtils;
import cn.altalor.rce.kit.ui.utils.Utils;

import io.rongcloud.moment.kit.RongMomentKit;
import io.rongcloud.moment.kit.utils.SystemUtils;
import io.rongcloud.moment.kit.utils.TimeUtils;
import io.rongcloud.moment.kit.views.AsyncImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jingbin.library.ByRecyclerView;
import me.jingbin.library.adapter.BaseByViewHolder;
import me.jingbin.library.adapter.BaseRecyclerAdapter;
import me.jingbin.library.decoration.SpacesItemDecoration;

public class MyMsgListActivity extends BaseActivity {

    /**
     * Holds the rows of the last page received. Each successful request replaces this list rather
     * than growing it, so after a load-more it holds only the new page that updateView appends.
     */
    private List<MyMessageBean.RowsBean> messageList = new ArrayList<>();
    /**
     * 1-based page number sent as pageNo. It is raised before a load-more request and lowered
     * again if that request fails.
     */
    private int page = 1;
    private int pageSize = 10;

    private BaseRecyclerAdapter<MyMessageBean.RowsBean> mAdapter;
    /**
     * True while the pending request is a refresh (first load or pull-down), false for load-more.
     * updateView reads it to choose between replacing and appending, and onError reads it to
     * decide whether to give the page back.
     */
    private boolean refreshFlag = true;

    ByRecyclerView msgRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);
        setContentView(R.layout.activity_my_message);
        initViews();
        initAdapter();
        // The first load runs with page 1 and refreshFlag true, taken from the field defaults.
        requestMessageList();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View view = actionBar.setActionBar(R.layout.rce_actionbar_my_message);
        view.findViewById(R.id.iv_back).setOnClickListener(v-> finish());
        view.findViewById(R.id.tv_clear).setOnClickListener(v-> deleteAllMessages());
    }

    private void initViews() {
        msgRecyclerView = findViewById(R.id.recycler_message);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        msgRecyclerView.setHasFixedSize(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 添加分隔线
        SpacesItemDecoration decoration = new SpacesItemDecoration(this, SpacesItemDecoration.VERTICAL)
                .setNoShowDivider(1,1)
                .setParam(R.color.color_list_item_hover, 1, 50, 0);
        msgRecyclerView.setLayoutManager(linearLayoutManager);
        msgRecyclerView.addItemDecoration(decoration);
    }

    private void initAdapter() {
        mAdapter = new BaseRecyclerAdapter<MyMessageBean.RowsBean>(R.layout.item_my_message, messageList) {
            @Override
            protected void bindView(BaseByViewHolder<MyMessageBean.RowsBean> holder, MyMessageBean.RowsBean item, int position) {
                // User info arrives in a callback, so name and avatar are filled in only when it
                // is delivered, not during this bind pass, and only while the holder still shows
                // this item.
                holder.itemView.setTag(item);
                RongMomentKit.getInstance().getUserInfo(item.getSenderUid(), userInfo -> {
                    if (holder.itemView.getTag() != item) return;
                    holder.setText(R.id.tv_msg_name, userInfo.getName());
                    AsyncImageView userHead = holder.getView(R.id.iv_msg_avatar);
                    userHead.displayImage(userInfo.getPortraitUri().toString());
                });
                // A row whose mbUidIsd is 1 hides its text and like icon and shows only the
                // deleted-comment notice. Otherwise, type 1 shows the text and hides the like
                // icon, and any other type shows the like icon instead of the text.
                if (item.getMbUidIsd() == 1) {
                    holder.setGone(R.id.tv_msg_content, false);
                    holder.setGone(R.id.iv_msg_like, false);
                    holder.setGone(R.id.tv_msg_delete, true);
                    holder.setText(R.id.tv_msg_delete, "这条评论已删除");
                } else {
                    holder.setGone(R.id.tv_msg_content, item.getType() == 1);
                    holder.setGone(R.id.tv_msg_delete, false);
                    holder.setGone(R.id.iv_msg_like, !(item.getType() == 1));
                }
                // bizType 1 shows the message as it is. Any other value shows it as a reply to the
                // user from getUserUid, written as "我" when that id is the signed-in user's own.
                if (item.getBizType() == 1) {
                    holder.setText(R.id.tv_msg_content, item.getMessage());
                } else {
                    RongMomentKit.getInstance().getUserInfo(item.getUserUid(), userInfo -> {
                        if (holder.itemView.getTag() != item) return;
                        SpannableStringBuilder builder = new SpannableStringBuilder(String.format("回复@%s：%s", TextUtils.equals(item.getUserUid(), CacheTask.getInstance().getMyStaffInfo().getUserId()) ? "我" : userInfo.getName(), item.getMessage()));
                        // Colors from the first '@' up to, not including, the first full-width
                        // colon; e.g. "回复@我：hi" has '@' at 2 and '：' at 4, so "@我" is colored.
                        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.rce_blue)), builder.toString().indexOf("@"), builder.toString().indexOf("："),SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
                        holder.setText(R.id.tv_msg_content, builder);
                    });
                }
                AsyncImageView ivPicture = holder.getView(R.id.iv_msg_picture);
                ivPicture.displayImage(item.getUrl());
                holder.setText(R.id.tv_msg_timestamp, TimeUtils.getMomentTimeFormat(item.getCreateDt(), MyMsgListActivity.this));
            }
        };
        msgRecyclerView.setAdapter(mAdapter);
        // The tapped row's momentsUid is passed under the key momentUid, which the detail screen
        // receives.
        msgRecyclerView.setOnItemClickListener((v, position)-> {
            Intent intent = new Intent(this, TopicDetailActivity.class);
            intent.putExtra("momentUid", mAdapter.getItemData(position).getMomentsUid());
            startActivity(intent);
        });
        msgRecyclerView.setOnRefreshListener(()-> {
            // A refresh restarts from page 1 and marks the request as a refresh, so the reply
            // replaces the shown rows instead of being appended.
            page = 1;
            refreshFlag = true;
            requestMessageList();
        });
        msgRecyclerView.setOnLoadMoreListener(()-> {
            // The page is raised before the request is sent; onError lowers it again if the
            // request fails.
            page++;
            refreshFlag = false;
            requestMessageList();
        });
    }

    private void requestMessageList() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", page);
        map.put("pageSize", pageSize);
        HttpUtils.getInstance().postTopicApi("/topic/api/message/batch", getAuth(), gson.toJson(map), new HttpUtils.DataCallBack<MyMessageBean>() {
            @Override
            public void onSuccess(MyMessageBean object) {
                // An answer without a rows list counts as an empty page.
                messageList = object.getRows() != null ? object.getRows() : new ArrayList<>();
                updateView();
            }

            @Override
            public void onError(int errorCode, String message) {
                SystemUtils.showMomentToast(MyMsgListActivity.this, message);
                // A failed load-more gives its page back, so the next one asks for it again.
                if (!refreshFlag) {
                    page--;
                    msgRecyclerView.loadMoreFail();
                }
            }
        });
    }

    private void updateView() {
        // Empty rows on page 1 show the empty-state layout. An empty later page falls through to
        // the append branch, where its size of 0 is under 10 and so ends load-more.
        if ((messageList == null || messageList.size() == 0) && page == 1) {
            mAdapter.setPageData(true, messageList, R.layout.state_empty_view);
        } else {
            msgRecyclerView.setStateViewEnabled(false);
            if (refreshFlag) {
                mAdapter.setNewData(messageList);
            } else {
                // A page shorter than 10 rows is taken as the last one. For example, 7 rows call
                // loadMoreEnd, while 10 rows call loadMoreComplete so that another page can still
                // be requested.
                if (messageList.size() < 10) {
                    msgRecyclerView.loadMoreEnd();
                } else {
                    msgRecyclerView.loadMoreComplete();
                }
                mAdapter.addAll(messageList);
            }
        }
    }

    // 删除所有消息
    private void deleteAllMessages() {
        HttpUtils.getInstance().deleteTopicApi("/topic/api/message/removeAll", getAuth(), null, new HttpUtils.DataCallBack<Object>() {
            @Override
            public void onSuccess(Object object) {
                SystemUtils.showMomentToast(MyMsgListActivity.this, "清空成功");
                // Once the server confirms, the local list is emptied and page is set back to 1
                // before the empty state is shown.
                messageList.clear();
                page = 1;
                mAdapter.setPageData(true, messageList, R.layout.state_empty_view);
            }

            @Override
            public void onError(int errorCode, String message) {
                SystemUtils.showMomentToast(MyMsgListActivity.this, message);
            }
        });
    }
}
