/*
 * Shows the first-level comments of one moment in a paged list, and opens a bottom sheet with the
 * second-level replies of a tapped comment, where the user can reply or delete. All data comes
 * from topic API calls made through HttpUtils, with an auth token read from SPUtils. requestData
 * feeds the main list through updateView. requestReplyList either builds the sheet, when none is
 * showing, or appends later pages to the open one. The page and refreshFlag fields drive the main
 * list, while pageNo, oneReplyId, twoReplyId and replyTwoFlag are shared between the sheet's
 * listeners and the network callbacks. Publishing or deleting posts a CommentEvent, which this
 * fragment receives itself to reload the main list from page 1.
 */
package cn.altalor.rce.kit.ui.moment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.rce.lib.CacheTask;
import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.bean.CommentBean;
import cn.altalor.rce.kit.bean.ReplyBean;
import cn.altalor.rce.kit.ui.utils.HttpUtils;
import cn.altalor.rce.kit.ui.widget.PromptDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import io.rong.callkit.util.SPUtils;
import io.rong.eventbus.EventBus;
import io.rong.imkit.utilities.RongUtils;
import io.rongcloud.moment.kit.RongMomentKit;
import io.rongcloud.moment.kit.utils.SystemUtils;
import io.rongcloud.moment.kit.utils.TimeUtils;
import io.rongcloud.moment.kit.views.AsyncImageView;
import io.rongcloud.moment.kit.views.CommentInputEditText;
import io.rongcloud.moment.kit.views.CommentInputView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jingbin.library.ByRecyclerView;
import me.jingbin.library.adapter.BaseByViewHolder;
import me.jingbin.library.adapter.BaseRecyclerAdapter;
import me.jingbin.library.decoration.SpacesItemDecoration;

public class CommentListFragment extends Fragment {

    private ByRecyclerView recyclerView;
    private BaseRecyclerAdapter<CommentBean> mAdapter;
    private BaseRecyclerAdapter<ReplyBean.RowsBean> replyAdapter;
    private BottomSheetDialog bottomSheetDialog;
    private AppCompatTextView replyEdit;
    private CommentInputView replyInput;
    /**
     * Replaced by each response of requestData, so it holds only the last page fetched; updateView
     * then hands it to the adapter, which either replaces the shown rows with it or appends it to
     * them.
     */
    private List<CommentBean> dataList = new ArrayList<>();
    /**
     * Plays the same role for the sheet: it holds the last reply page, becomes the data of the new
     * reply adapter when the sheet is built, and is appended to that adapter afterwards.
     */
    private List<ReplyBean.RowsBean> replyList = new ArrayList<>();
    private ByRecyclerView rvPopReply;
    /**
     * Token sent with every topic API call; it is read once in onCreate and stays empty if nothing
     * is stored under topicAuth.
     */
    private String auth = "";
    private String momentUid = "";
    /**
     * First-level paging counts from 1 and uses pageSize 10. Each CommentEvent resets it to 1, and
     * a failed load-more gives one page back.
     */
    private int page = 1;
    private int pageSize = 10;
    private int replyCount = 0;
    /**
     * When true, updateView replaces the main list with the response; when false, it appends the
     * response as a load-more page and updates the load-more state.
     */
    private boolean refreshFlag = true;
    private Gson gson = new Gson();
    /**
     * Chooses the target of publishComment: false replies to the parent comment oneReplyId, true
     * replies to the tapped reply twoReplyId.
     */
    private boolean replyTwoFlag = false;
    /**
     * replyUid of the comment whose sheet is open. Reply rows are compared against it to decide
     * whether they show a 回复@ prefix, and publishComment refetches its replies after a post.
     */
    private String oneReplyId = "";
    private String twoReplyId = "";
    /**
     * Sheet paging, counted from 1 and separate from page. It is reset to 1 when a sheet is
     * opened, after a successful publish and when the sheet is swiped hidden.
     */
    private int pageNo = 1;
    private int pageCount = 20;

    /**
     * Passes momentUid through the fragment arguments, where onCreate reads it; a fragment made
     * without them sends queries with an empty momentUid.
     */
    public static CommentListFragment newInstance(String momentUid) {
        Bundle args = new Bundle();
        args.putString("momentUid", momentUid);
        CommentListFragment fragment = new CommentListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, which is longer than the view's life;
        // requestData's success callback returns early when there is no view.
        EventBus.getDefault().register(this);
        if (getArguments() != null){
            momentUid = getArguments().getString("momentUid");
        }
        // Falls back to an empty token when none is stored.
        auth = (String) SPUtils.get(getContext(), "topicAuth", "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any CommentEvent, including the ones this fragment posts after publishing or deleting,
     * reloads page 1 in replace mode so that counts and removed rows are refreshed.
     */
    public void onEventMainThread(MomentEvent.CommentEvent event){
        page = 1;
        refreshFlag = true;
        requestData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_comment_list, container, false);
        recyclerView = view.findViewById(R.id.recycler_list);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initAdapter();
        requestData();
    }

    /**
     * Sets up the main list: a vertical layout with a divider decoration, the comment row binder,
     * paging, and the row and child-click handlers.
     */
    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(recyclerView.getContext(),
                SpacesItemDecoration.VERTICAL, 0);
        itemDecoration.setParam(R.color.color_list_item_hover, 1, 10f, 10f);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(itemDecoration);
        // Name, avatar and delete-button visibility are set in the async user-info callback,
        // unless the row was bound to another comment meanwhile. Content, time and reply count
        // are set at once.
        mAdapter = new BaseRecyclerAdapter<CommentBean>(R.layout.item_comment, dataList) {
            @Override
            protected void bindView(BaseByViewHolder holder, CommentBean item, int position) {
                holder.itemView.setTag(item);
                RongMomentKit.getInstance().getUserInfo(item.getUserUid(), info -> {
                    if (holder.itemView.getTag() != item) return;
                    holder.setText(R.id.tv_comment_name, info.getName());
                    // The delete control's visibility is set from whether the comment's author id
                    // equals the signed-in staff user's id.
                    holder.setGone(R.id.tv_comment_delete, TextUtils.equals(CacheTask.getInstance().getMyStaffInfo().getUserId(),
                            item.getUserUid()));
                    AsyncImageView portrait = (AsyncImageView) holder.getView(R.id.iv_item_avatar);
                    portrait.displayImage(info.getPortraitUri().toString());
                });
                holder.setText(R.id.tv_comment_content, item.getContent());
                holder.setText(R.id.tv_comment_timestamp, TimeUtils.getMomentTimeFormat(item.getCreateDt(), getContext()));
                // The reply counter's visibility follows whether reportNum is non-zero, and its
                // text shows the count; for example, reportNum 3 gives 共有3条回复.
                holder.setGone(R.id.tv_comment_reply, item.getReportNum() != 0);
                holder.setText(R.id.tv_comment_reply,  String.format("共有%s条回复", item.getReportNum()));
                // Registers both controls for setOnItemChildClickListener below, which tells them
                // apart by view id.
                holder.addOnClickListener(R.id.tv_comment_reply);
                holder.addOnClickListener(R.id.tv_comment_delete);
            }
        };
        recyclerView.setAdapter(mAdapter);
        // Each scroll to the end asks for the next page in append mode.
        recyclerView.setOnLoadMoreListener(true, () -> {
            page++;
            refreshFlag = false;
            requestData();
        });
        // Tapping a row looks up the author and posts a ReplyUserEvent carrying the author's id,
        // the author's name and the comment's replyUid; this class has no handler for that event.
        recyclerView.setOnItemClickListener((v, position) -> RongMomentKit.getInstance()
                .getUserInfo(mAdapter.getItemData(position).getUserUid(), info -> {
                    MomentEvent.ReplyUserEvent replyUserEvent = new MomentEvent.ReplyUserEvent(info.getUserId(), info.getName() ,mAdapter.getItemData(position).getReplyUid());
                    EventBus.getDefault().post(replyUserEvent);
                        }
                ));

        recyclerView.setOnItemChildClickListener((v, position) -> {
            if (v.getId() == R.id.tv_comment_reply){
                // A sheet always starts from reply page 1, and the parent id is recorded before
                // the request so that the sheet's label and the reply rows can use it.
                pageNo = 1;
                oneReplyId = mAdapter.getItemData(position).getReplyUid();
                // Passing the position lets the success callback build the sheet for this row once
                // page 1 arrives. If a sheet is already showing, the rows are appended to it
                // instead.
                requestReplyList(mAdapter.getItemData(position).getReplyUid(),position);
            }else  if (v.getId() == R.id.tv_comment_delete){
                showDeleteDialog(position, 1);

            }
        });

    }

    /**
     * level 1 deletes from the first-level adapter; any other value deletes from the reply adapter.
     * p is a position in that adapter.
     */
    private void showDeleteDialog(int p, int level) {
        PromptDialog dialog = PromptDialog.newInstance(getContext(), "", "是否删除当前评论?");
        dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                if (level == 1){
                    deleteComment(p);
                }else {
                    deleteTwoComment(p);
                }

            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
        dialog.show();
    }

    /**
     * Builds a new sheet each time it is called, with the tapped comment as a header row and
     * replyList as the reply adapter's data. Its listeners switch between the read-only 回复@ label
     * and the text input, and they set the target fields that publishComment reads.
     */
    private void showReplyBottomDialog(int position) {
        // Kept for the sheet's life: a reload of the first-level list can move or drop the row.
        String replyUid = mAdapter.getItemData(position).getReplyUid();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_reply, null);
        bottomSheetDialog = new BottomSheetDialog(getContext(), R.style.bottomDialog);
        rvPopReply = view.findViewById(R.id.rv_pop_reply);
        AppCompatTextView tvCount = view.findViewById(R.id.tv_reply_count);
        replyEdit = view.findViewById(R.id.tv_reply_edit);
        replyInput = view.findViewById(R.id.reply_input);
        // Replies are capped at 140 characters as they are typed.
        replyInput.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        view.findViewById(R.id.iv_close).setOnClickListener(v -> bottomSheetDialog.dismiss());
        tvCount.setText(String.format("%s条回复", mAdapter.getItemData(position).getReportNum()));
        // Tapping the 回复@ label opens the input and aims it at the parent comment.
        replyEdit.setOnClickListener(v -> {
            replyEdit.setVisibility(View.GONE);
            showCommentInputView();
            replyTwoFlag = false;
            oneReplyId = replyUid;
        });
        // commentText is captured before hideCommentInputView clears the field, so clearing the
        // field does not empty the text being published.
        replyInput.setOnClickListener((CommentInputView.OnClickListener) commentText -> {
            replyEdit.setVisibility(View.VISIBLE);
            hideCommentInputView();
            // 发表评论
            publishComment(commentText);

        });
        replyInput.getEditText().setOnBackPressedListener(() -> {
            hideCommentInputView();
            return false;
        });
        RongMomentKit.getInstance().getUserInfo(mAdapter.getItemData(position).getUserUid(),
                info -> replyEdit.setText(String.format("回复@%s:", info.getName())));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(rvPopReply.getContext(),
                SpacesItemDecoration.VERTICAL, 0);
        itemDecoration.setParam(R.color.color_list_item_hover, 1, 10f, 10f);
        layoutManager.setItemPrefetchEnabled(false);
        rvPopReply.setLayoutManager(layoutManager);
        rvPopReply.setHasFixedSize(true);
        rvPopReply.addItemDecoration(itemDecoration);
        replyAdapter = initReplyAdapter();
        rvPopReply.setAdapter(replyAdapter);
        // Tapping a reply row aims the next publish at that reply instead of at the parent.
        rvPopReply.setOnItemClickListener((v, p) -> {
            replyEdit.setVisibility(View.GONE);
            replyTwoFlag = true;
            twoReplyId = replyAdapter.getItemData(p).getReplyUid();
            showCommentInputView();
        });
        // Any touch on the reply list closes the input and discards its text; returning false
        // leaves the event unconsumed, so the list still scrolls and gets clicks.
        rvPopReply.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                replyEdit.setVisibility(View.VISIBLE);
                hideCommentInputView();
                return false;
            }
        });

        // Later pages query the parent comment the sheet was opened for; -1 leaves a sheet
        // closed meanwhile closed.
        rvPopReply.setOnLoadMoreListener(false, () -> {
                    pageNo++;
                    requestReplyList(replyUid, -1);
                });
        // Level 2 makes the confirmed delete act on the reply adapter.
        rvPopReply.setOnItemChildClickListener((view1, p) -> showDeleteDialog(p,2));
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_reply_header, rvPopReply, false);
        AppCompatTextView headerName = headerView.findViewById(R.id.tv_reply_name);
        AppCompatTextView headerContent = headerView.findViewById(R.id.tv_reply_content);
        AsyncImageView headerPortrait = headerView.findViewById(R.id.iv_reply_avatar);
        AppCompatTextView headerTime = headerView.findViewById(R.id.tv_reply_timestamp);
        RongMomentKit.getInstance().getUserInfo(mAdapter.getItemData(position).getUserUid(), info -> {
            headerName.setText(info.getName());
            headerPortrait.displayImage(info.getPortraitUri().toString());
        });
        headerContent.setText(mAdapter.getItemData(position).getContent());
        headerTime.setText(TimeUtils.getMomentTimeFormat(mAdapter.getItemData(position).getCreateDt(), getContext()));
        // The header becomes a row of rvPopReply above the replies and shows the parent comment's
        // author, content and time.
        rvPopReply.addHeaderView(headerView);
        bottomSheetDialog.setContentView(view);
        // The behavior belongs to the sheet container that setContentView has just placed view
        // into, so it can only be looked up after that call.
        BottomSheetBehavior mDialogBehavior = BottomSheetBehavior.from((View) view.getParent());
        // Sets the peek height to the screen height less 120 dp, and the sheet opens expanded.
        mDialogBehavior.setPeekHeight(RongUtils.getScreenHeight() - RongUtils.dip2px(120));
        mDialogBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mDialogBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Swiping the sheet away resets reply paging and dismisses the dialog, and the
                // behavior is then set back to collapsed.
                if (newState == BottomSheetBehavior.STATE_HIDDEN){
                    pageNo = 1;
                    bottomSheetDialog.dismiss();
                    mDialogBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        bottomSheetDialog.show();

    }

    /**
     * Reply rows reuse the comment row layout, but only the name, avatar, content, time and delete
     * control are bound; the reply counter is left untouched.
     */
    private BaseRecyclerAdapter<ReplyBean.RowsBean> initReplyAdapter() {
        return new BaseRecyclerAdapter<ReplyBean.RowsBean>(R.layout.item_comment, replyList) {
            @Override
            protected void bindView(BaseByViewHolder<ReplyBean.RowsBean> holder, ReplyBean.RowsBean item, int position) {
                // Lookups answered after the row was bound to another reply are dropped.
                holder.itemView.setTag(item);
                RongMomentKit.getInstance().getUserInfo(item.getUserUid(), info -> {
                    if (holder.itemView.getTag() != item) return;
                    holder.setGone(R.id.tv_comment_delete, TextUtils.equals(CacheTask.getInstance().getMyStaffInfo().getUserId(),
                            item.getUserUid()));
                    holder.setText(R.id.tv_comment_name, info.getName());
                    AsyncImageView portrait = holder.getView(R.id.iv_item_avatar);
                    portrait.displayImage(info.getPortraitUri().toString());
                });
                // A reply whose target is another reply, and not the open parent oneReplyId, gets
                // a 回复@name: prefix whose text is set after the target user's name arrives.
                // Replies to the parent, or with no target, show plain content.
                if (!TextUtils.isEmpty(item.getTargetUid()) && !TextUtils.equals(item.getTargetUid(), oneReplyId)) {
                    RongMomentKit.getInstance().getUserInfo(item.getTargetUserUid(), info -> {
                        if (holder.itemView.getTag() != item) return;
                        SpannableStringBuilder spannableString = new SpannableStringBuilder(String.format("回复@%s:%s", info.getName(), item.getContent()));
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(holder.itemView.getContext().getResources().getColor(R.color.rce_blue));
                        // Colors '@' and the name. For name "Li" and content "ok", the text
                        // "回复@Li:ok" gets the span from index 2 to 5, which covers "@Li".
                        spannableString.setSpan(foregroundColorSpan, spannableString.toString().indexOf("@"), spannableString.toString().indexOf("@") + 1 + info.getName().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        holder.setText(R.id.tv_comment_content, spannableString);
                    });
                }else {
                    holder.setText(R.id.tv_comment_content, item.getContent());
                }
                holder.addOnClickListener(R.id.tv_comment_delete);
                holder.setText(R.id.tv_comment_timestamp, TimeUtils.getMomentTimeFormat(item.getCreateDt(), getContext()));
            }
        };
    }

    /**
     * Posts a reply to the parent comment or to a tapped reply. On success the reply list is
     * cleared and refetched from page 1 if the sheet is still open. CommentEvent then reloads the
     * first-level list with its counts.
     */
    private void publishComment(String content) {
        Map<String, Object> map = new HashMap<>();
        map.put("momentsUid", momentUid);
        map.put("content", content);
        if (!replyTwoFlag){
            map.put("targetUid", oneReplyId);
        }else {
            map.put("targetUid", twoReplyId);
        }

        // The body is the map serialized with Gson, with the keys momentsUid, content and
        // targetUid.
        HttpUtils.getInstance().postTopicApi("/topic/api/reply/publish", auth, gson.toJson(map), new HttpUtils.DataCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (getView() != null) SystemUtils.showMomentToast(requireContext(), "评论成功");
                pageNo = 1;
                // The clear runs before the refetch, so page 1 lands in an empty list instead of
                // being appended after the old rows.
                replyAdapter.getData().clear();
                replyAdapter.notifyDataSetChanged();
                // -1: a sheet the user closed meanwhile is not built again.
                requestReplyList(oneReplyId, -1);
                EventBus.getDefault().post(new MomentEvent.CommentEvent());
            }

            @Override
            public void onError(int code, String errorMsg) {
                if (getView() != null) SystemUtils.showMomentToast(requireContext(), errorMsg);
            }
        });

    }

    /**
     * Requests the first-level page numbered page, of pageSize rows, for this moment; the caller
     * sets refreshFlag beforehand to choose replace or append.
     */
    private void requestData() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", page);
        map.put("pageSize", pageSize);
        map.put("momentsUid", momentUid);
        HttpUtils.getInstance().postTopicApi("/topic/api/reply/queryFirstReply", auth, gson.toJson(map), new HttpUtils.DataCallBack<List<CommentBean>>() {
            @Override
            public void onSuccess(List<CommentBean> data) {
                if (getView() == null) return;
                // A null body is treated as an empty page.
                dataList = data == null ? new ArrayList<>() : data;
                updateView();
            }

            @Override
            public void onError(int code, String errorMsg) {
                // A failed load-more gives its page back and lets the next scroll retry it.
                if (!refreshFlag) {
                    page--;
                    recyclerView.loadMoreFail();
                }
                if (getView() != null) SystemUtils.showMomentToast(requireContext(), errorMsg);
            }
        });

    }

    /**
     * Removes the first-level comment at p on the server and then locally, and posts CommentEvent
     * so the list reloads from page 1.
     */
    private void deleteComment(int p) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", mAdapter.getItemData(p).getReplyUid());
        HttpUtils.getInstance().deleteTopicApi("/topic/api/reply/remove", auth, map, new HttpUtils.DataCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (getView() != null) SystemUtils.showMomentToast(requireContext(), "删除成功");
                mAdapter.removeData(p);
                EventBus.getDefault().post(new MomentEvent.CommentEvent());
            }

            @Override
            public void onError(int code, String errorMsg) {
                if (getView() != null) SystemUtils.showMomentToast(requireContext(), errorMsg);
            }
        });
    }

    /**
     * Removes the reply at p from the server and from the sheet. The posted CommentEvent reloads
     * only the main list, which updates the parent's reply count.
     */
    private void deleteTwoComment(int p) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", replyAdapter.getItemData(p).getReplyUid());
        HttpUtils.getInstance().deleteTopicApi("/topic/api/reply/remove", auth, map, new HttpUtils.DataCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (getView() != null) SystemUtils.showMomentToast(requireContext(), "删除成功");
                replyAdapter.removeData(p);
                EventBus.getDefault().post(new MomentEvent.CommentEvent());
            }

            @Override
            public void onError(int code, String errorMsg) {
                if (getView() != null) SystemUtils.showMomentToast(requireContext(), errorMsg);
            }
        });
    }

    /**
     * While the sheet is closed, the response becomes the initial reply list and the sheet is
     * built for the comment at p (p -1: not built). While it is open, rows are appended. An empty
     * or missing page or fewer than 10 rows ends load-more.
     */
    private void requestReplyList(String replyUid, int p) {
        Map<String, Object> map = new HashMap<>();
        map.put("replyUid", replyUid);
        map.put("pageNo", pageNo);
        map.put("pageSize", pageCount);
        HttpUtils.getInstance().postTopicApi("/topic/api/reply/queryReply", auth, gson.toJson(map), new HttpUtils.DataCallBack<ReplyBean>() {
            @Override
            public void onSuccess(ReplyBean data) {
                if (getView() == null) return;
                // replyList is replaced on every success; when a sheet is built, this list becomes
                // the new adapter's data.
                replyList = data == null || data.getRows() == null ? new ArrayList<>() : data.getRows();
                // With no sheet showing, the response is page 1 for a new sheet. With one open, it
                // is a later page or the refetch that follows a publish.
                if (bottomSheetDialog == null || !bottomSheetDialog.isShowing()){
                    if (p >= 0) showReplyBottomDialog(p);
                }else {
                    if (replyList.size() == 0){
                        rvPopReply.loadMoreEnd();
                        return;
                    }
                    if (replyList.size() < 10){
                        rvPopReply.loadMoreEnd();
                    }else {
                        rvPopReply.loadMoreComplete();
                    }
                    replyAdapter.addAll(replyList);
                    replyAdapter.notifyDataSetChanged();

                }

            }
            @Override
            public void onError(int code, String errorMsg) {
                // A failed later page is given back, so the next scroll asks for it again.
                if (pageNo > 1) {
                    pageNo--;
                    rvPopReply.loadMoreFail();
                }
                if (getView() != null) SystemUtils.showMomentToast(requireContext(), errorMsg);
            }
        });
    }

    /**
     * Shows the input with its hint; focus and the soft keyboard are requested only while the
     * emoji panel is hidden.
     */
    private void showCommentInputView() {
        replyInput.setVisibility(View.VISIBLE);
        CommentInputEditText commentInputEditText = replyInput.getEditText();
        commentInputEditText.setHint("实名发言，说点好听的！");
        if (replyInput.getEmojiViewVisibility() == View.GONE) {
            commentInputEditText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(commentInputEditText, 0);
        }
    }

    /**
     * Hides the input, discards any typed text and hides the keyboard. It is called on submit, on
     * back, and on any touch of the reply list.
     */
    private void hideCommentInputView() {
        CommentInputEditText commentInputEditText = replyInput.getEditText();
        replyInput.setVisibility(View.GONE);
        commentInputEditText.setText("");
        SystemUtils.hideSoftKeyboard(getActivity(), commentInputEditText);
    }

    /**
     * Merges the last response into the main list according to page and refreshFlag.
     */
    private void updateView() {
        if ((dataList == null || dataList.size() == 0) && page == 1) {
            // An empty first page gives the adapter null data and leaves the state view setting as
            // it was.
            mAdapter.setNewData(null);
        } else {
            recyclerView.setStateViewEnabled(false);
            if (refreshFlag) {
                mAdapter.setNewData(dataList);
            } else {
                // A load-more page with fewer rows than pageSize, 10, is taken as the last one; 7
                // rows end load-more, 10 leave it open, and an empty page 3 ends it while adding
                // nothing.
                if (dataList.size() < 10) {
                    recyclerView.loadMoreEnd();
                } else {
                    recyclerView.loadMoreComplete();
                }
                mAdapter.addAll(dataList);
            }
        }
    }
}
