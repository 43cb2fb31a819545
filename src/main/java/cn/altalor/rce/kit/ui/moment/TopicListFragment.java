/*
 * Shows a paged list of moments fetched from the topic API, filtered by the tag or topic uid
 * passed in the arguments and ordered by the sortNew switch. onCreate reads the arguments and the
 * stored auth token, and onViewCreated builds the list and starts the first request.
 * Pull-to-refresh, load-more, the sort toggle and an "update" fragment result all lead to
 * requestTopicList after setting page and refreshFlag. The response callback stores the page in
 * topicList, and updateView uses refreshFlag and page to replace, extend or empty the adapter; row
 * clicks open the detail screen, while the praise and delete controls call the like and remove
 * endpoints and patch the affected row.
 */
package cn.altalor.rce.kit.ui.moment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.bean.TopicBean;
import cn.altalor.rce.kit.ui.moment.adapter.TopicMultiAdapter;
import cn.altalor.rce.kit.ui.utils.HttpUtils;
import cn.altalor.rce.kit.ui.widget.PromptDialog;

import com.google.gson.Gson;

import io.rong.callkit.util.SPUtils;
import io.rongcloud.moment.kit.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.jingbin.library.ByRecyclerView;
import me.jingbin.library.decoration.SpacesItemDecoration;

public class TopicListFragment extends Fragment {
    /**
     * Empty or null means that filter is not sent; getString returns null for a key that the
     * chosen newInstance did not put, and TextUtils.isEmpty accepts null.
     */
    private String tagUid = "";
    private String topicUid = "";
    /**
     * Sort switch, 0 or 1, sent only with a tag or topic filter; 0 pairs with the fab_hot icon and
     * 1 with fab_new.
     */
    private int sortNew = 0;
    private ByRecyclerView recyclerView;
    private ImageView actionImage;

    private TopicMultiAdapter mAdapter;

    /**
     * Value stored under "topicAuth", read in onCreate and passed to every request.
     */
    private String auth = "";
    private Gson gson = new Gson();
    /**
     * Page numbers start at 1. pageSize is sent as 10 and updateView also compares against the
     * literal 10, so changing one needs the other.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * True when the next response should replace the rows (first load, refresh, sort change,
     * update result), false when it should be appended after a load-more.
     */
    private boolean refreshFlag = true;
    private List<TopicBean.RowsBean> topicList = new ArrayList<>();

    /**
     * Tag mode: sortNew is absent from the bundle, so getInt gives 0 and the list starts with
     * sortNew 0.
     */
    public static TopicListFragment newInstance(String tagUid) {
        TopicListFragment fragment = new TopicListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tagUid", tagUid);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static TopicListFragment newInstance(int sortNew, String topicUid) {
        TopicListFragment fragment = new TopicListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("sortNew", sortNew);
        bundle.putString("topicUid", topicUid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            tagUid = getArguments().getString("tagUid");
            topicUid = getArguments().getString("topicUid");
            sortNew = getArguments().getInt("sortNew");
        }

        auth = (String) SPUtils.get(getContext(), "topicAuth", "");

        // Any "update" result posted to this fragment's own child FragmentManager reloads the
        // list. The listener stops with this fragment's lifecycle.
        getChildFragmentManager().setFragmentResultListener("update", this, (requestKey, result) -> reload());
    }

    /**
     * Loads the list again from page 1, replacing the rows.
     */
    private void reload() {
        page = 1;
        refreshFlag = true;
        requestTopicList();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // In topic mode tagUid is empty and the icon keeps its layout visibility. The "Hot" and
        // "New" tags hide the toggle; any other tag shows it with the icon for the current
        // sortNew.
        if (!TextUtils.isEmpty(tagUid)) {
            if (TextUtils.equals(tagUid, "Hot") || TextUtils.equals(tagUid, "New")) {
                actionImage.setVisibility(View.GONE);
            } else {
                actionImage.setVisibility(View.VISIBLE);
                if (sortNew == 0) {
                    actionImage.setBackgroundResource(R.drawable.fab_hot);
                } else {
                    actionImage.setBackgroundResource(R.drawable.fab_new);
                }
            }
        }

        // Flips sortNew between 0 and 1 together with the icon, then reloads page 1 in the new
        // order.
        actionImage.setOnClickListener(v -> {
            if (sortNew == 0) {
                actionImage.setBackgroundResource(R.drawable.fab_new);
                sortNew = 1;
            } else {
                actionImage.setBackgroundResource(R.drawable.fab_hot);
                sortNew = 0;
            }

            reload();
        });

        // The adapter must exist before the first request, because the response callback writes
        // into mAdapter.
        initAdapter();
        requestTopicList();
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.rce_fragment_message_list, container, false);
        recyclerView = view.findViewById(R.id.recycler_message);
        actionImage = view.findViewById(R.id.iv_action);
        return view;
    }

    private void initAdapter() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);

        SpacesItemDecoration decoration = new SpacesItemDecoration(getContext(), SpacesItemDecoration.VERTICAL)
                .setNoShowDivider(0, 1).setParam(R.color.color_transparent, 20, 0, 0);

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(decoration);

        mAdapter = new TopicMultiAdapter(getContext(), topicList);
        recyclerView.setAdapter(mAdapter);
        // Same reset as reload(): page 1 and replace mode.
        recyclerView.setOnRefreshListener(() -> {
            page = 1;
            refreshFlag = true;
            requestTopicList();
        });
        // Advances the page before the request; onError in requestTopicList steps it back if the
        // load fails.
        recyclerView.setOnLoadMoreListener(() -> {
            page++;
            refreshFlag = false;
            requestTopicList();
        });
        recyclerView.setOnItemClickListener((view, position) -> {
            Intent intent = new Intent(getContext(), TopicDetailActivity.class);
            intent.putExtra("momentUid", mAdapter.getItemData(position).getMomentsUid());
            startActivity(intent);
        });
        // Praise flips the view's selected state at once and sends that new state; if the server
        // fails, onError rebinds the row. Delete asks for confirmation first.
        recyclerView.setOnItemChildClickListener((view, position) -> {
            if (view.getId() == R.id.tv_praise) {
                view.setSelected(!view.isSelected());
                requestLikeOrUnlike(position, view.isSelected());
            } else if (view.getId() == R.id.iv_delete) {
                showDeleteDialog(position);
            }
        });
    }

    private void showDeleteDialog(int position) {
        // Cancelling does nothing, so the row and the server data stay as they are.
        PromptDialog dialog = PromptDialog.newInstance(getContext(), "", "是否确定删除?");
        dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                deleteTopic(position);
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
        dialog.show();
    }

    /**
     * Deletes by moment uid and removes the row only after the server succeeds. On failure the row
     * stays and the error is shown.
     */
    private void deleteTopic(int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", mAdapter.getItemData(position).getMomentsUid());
        HttpUtils.getInstance().deleteTopicApi("/topic/api/moment/remove", auth, map, new HttpUtils.DataCallBack<Object>() {
            @Override
            public void onSuccess(Object object) {
                SystemUtils.showMomentToast(recyclerView.getContext(), "删除成功");
                mAdapter.removeData(position);
            }

            @Override
            public void onError(int code, String error) {
                SystemUtils.showMomentToast(recyclerView.getContext(), error);
            }
        });
    }

    private void requestTopicList() {
        // Example: tagUid "abc" on page 2 sends
        // {"pageNo":2,"pageSize":10,"tagUid":"abc","sortNew":0}. If both uids are set, both go
        // with the one sortNew; with neither, only the paging keys go.
        HashMap<String, Object> map = new HashMap<>();
        map.put("pageNo", page);
        map.put("pageSize", pageSize);

        if (!TextUtils.isEmpty(tagUid)) {
            map.put("tagUid", tagUid);
            map.put("sortNew", sortNew);
        }

        if (!TextUtils.isEmpty(topicUid)) {
            map.put("topicUid", topicUid);
            map.put("sortNew", sortNew);
        }

        HttpUtils.getInstance().postTopicApi("/topic/api/moment/queryMoments", auth, gson.toJson(map), new HttpUtils.DataCallBack<TopicBean>() {
            @Override
            public void onSuccess(TopicBean data) {
                // topicList holds only the latest page, empty when the answer has no rows list.
                // updateView decides whether it replaces the adapter data or extends it.
                topicList = data.getRows() != null ? data.getRows() : new ArrayList<>();
                updateView();
            }

            @Override
            public void onError(int code, String error) {
                // The view's context stays usable after the user has left the screen.
                SystemUtils.showMomentToast(recyclerView.getContext(), error);
                // A failed load-more gives its page back, so the next one asks for it again.
                if (!refreshFlag) {
                    page--;
                    recyclerView.loadMoreFail();
                }
            }
        });
    }

    private void updateView() {
        // Page 1 with no rows shows the empty-state layout. An empty later page takes the else
        // path: 0 is below 10, so load-more ends and nothing is appended.
        if ((topicList == null || topicList.size() == 0) && page == 1) {
            mAdapter.setPageData(true, topicList, R.layout.state_empty_topic);
        } else {
            // Turns the state view off, so an earlier empty state goes away once rows arrive.
            recyclerView.setStateViewEnabled(false);

            if (refreshFlag) {
                mAdapter.setNewData(topicList);
            } else {
                // Example in append mode: page 3 returning 4 rows calls loadMoreEnd and adds the
                // 4; returning 10 calls loadMoreComplete so another load can follow.
                if (topicList.size() < 10) {
                    recyclerView.loadMoreEnd();
                } else {
                    recyclerView.loadMoreComplete();
                }

                mAdapter.addAll(topicList);
            }
        }
    }

    private void requestLikeOrUnlike(int position, boolean like) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("bizUid", mAdapter.getItemData(position).getMomentsUid());
        map.put("bizType", 1);
        // type carries the wanted state: true to like, false to unlike.
        map.put("type", like);

        HttpUtils.getInstance().postTopicApi("/topic/api/like/likeIt", auth, gson.toJson(map), new HttpUtils.DataCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                // The row keeps the new state, so a rebind shows it.
                mAdapter.getItemData(position).setHasLiked(like);
                // The shown count is derived from the row's likeNum plus or minus one and handed
                // to the adapter; likeNum itself is not changed here. Example: likeNum 5 and a
                // like gives 6.
                if (like) {
                    SystemUtils.showMomentToast(recyclerView.getContext(), "点赞成功");
                    mAdapter.refreshNotifyItemChanged(position, mAdapter.getItemData(position).getLikeNum() + 1);
                } else {
                    SystemUtils.showMomentToast(recyclerView.getContext(), "取消点赞成功");
                    mAdapter.refreshNotifyItemChanged(position, mAdapter.getItemData(position).getLikeNum() - 1);
                }
            }

            @Override
            public void onError(int code, String error) {
                SystemUtils.showMomentToast(recyclerView.getContext(), error);
                // The rebind puts the praise view back to the row's unchanged state.
                mAdapter.notifyItemChanged(position);
            }
        });
    }
}
