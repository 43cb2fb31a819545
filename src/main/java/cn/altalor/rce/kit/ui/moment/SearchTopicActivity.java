/*
 * Topic search screen with two modes on one layout: a start panel (searchContainer) holding saved
 * search history, trending keywords and a top-ten list, and a result list (topicRecyclerView) of
 * matching moments. onCreate loads history from stored preferences and requests the trending and
 * top-ten lists. Typing a search, tapping a history entry or tapping a trending keyword all hide
 * the panel, reset page to 1 and call requestSearch. Search responses go through setTopicRecycler,
 * which replaces or appends rows by refreshFlag, and the praise button on a result row sends a
 * like or unlike request and patches that row in place. History is kept as one comma-separated
 * string under topic_history.
 */
package cn.altalor.rce.kit.ui.moment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.bean.HotTopBean;
import cn.altalor.rce.kit.bean.TopicBean;
import cn.altalor.rce.kit.bean.TrendBean;
import cn.altalor.rce.kit.ui.BaseActivity;
import cn.altalor.rce.kit.ui.moment.adapter.FlowAdapter;
import cn.altalor.rce.kit.ui.moment.adapter.HotTopAdapter;
import cn.altalor.rce.kit.ui.moment.adapter.TopicMultiAdapter;
import cn.altalor.rce.kit.ui.search.SearchBarListener;
import cn.altalor.rce.kit.ui.search.SearchBarView;
import cn.altalor.rce.kit.ui.utils.HttpUtils;
import cn.altalor.rce.kit.ui.utils.Utils;
import cn.altalor.rce.kit.ui.widget.PromptDialog;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import io.rong.callkit.util.SPUtils;
import io.rongcloud.moment.kit.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jingbin.library.ByRecyclerView;
import me.jingbin.library.decoration.SpacesItemDecoration;

public class SearchTopicActivity extends BaseActivity implements SearchBarListener {

    private SearchBarView searchBar;
    private AppCompatImageView deleteImage;
    private RecyclerView historyRecyclerView;
    private RecyclerView everyoneRecyclerView;
    private View searchContainer;
    private RecyclerView topRecyclerView;
    private ByRecyclerView topicRecyclerView;
    private List<HotTopBean> topList = new ArrayList<>();
    private List<TrendBean> trendList = new ArrayList<>();
    private List<TopicBean.RowsBean> topicList = new ArrayList<>();
    private TopicMultiAdapter mAdapter;
    private String keyword = "";
    /**
     * page is the 1-based number sent as pageNo; refreshFlag true makes the next search response
     * replace the rows, false appends them.
     */
    private int page = 1, pageSize = 10;
    private boolean refreshFlag = true;
    private FlowAdapter historyAdapter;
    private AppCompatTextView historyText;
    /**
     * Stays null until a non-empty history has been read; getSearchHistory rebuilds it from the
     * stored string, and history taps index into it.
     */
    private List<String> historyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);
        setContentView(R.layout.acticity_search_topic);
        initView();
        // false only reads the stored history; the adapter already exists from initView, so the
        // saved entries show at once.
        getSearchHistory(false);
        requestHttpData();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View view = actionBar.setActionBar(R.layout.rce_actionbar_search);
        TextView cancelText = view.findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(v -> {
            Utils.closeKeyBoard(this, searchBar);
            finish();
        });
        searchBar = view.findViewById(R.id.search_bar);
        searchBar.setBackground(getResources().getDrawable(R.drawable.rce_search_round_bg));
        searchBar.setSearchBarListener(this);
    }

    private void initView() {
        deleteImage = findViewById(R.id.iv_search_delete);
        historyRecyclerView = findViewById(R.id.recycler_history);
        everyoneRecyclerView = findViewById(R.id.recycler_everyone);
        searchContainer = findViewById(R.id.layout_search_container);
        topRecyclerView = findViewById(R.id.recycler_top);
        topicRecyclerView = findViewById(R.id.recycler_topic);
        // The screen opens in start-panel mode; the result list appears only once a search runs.
        searchContainer.setVisibility(View.VISIBLE);
        topicRecyclerView.setVisibility(View.GONE);
        deleteImage.setOnClickListener(v -> {
            showDeleteDialog();
        });
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        historyRecyclerView.setHasFixedSize(true);
        historyRecyclerView.setNestedScrollingEnabled(false);
        historyRecyclerView.setLayoutManager(flexboxLayoutManager);
        historyAdapter = new FlowAdapter(this);
        historyAdapter.setViewType(FlowAdapter.VIEW_TYPE_HISTORY);
        historyAdapter.setKeywordList(null);
        historyRecyclerView.setAdapter(historyAdapter);
        // A history tap reruns that keyword as a fresh page-1 search and does not call
        // saveSearchHistory, since the entry is already stored.
        historyAdapter.setOnItemClickListener(position -> {
            topicRecyclerView.setVisibility(View.VISIBLE);
            searchContainer.setVisibility(View.GONE);
            searchBar.getEditText().setText(historyList.get(position));
            page = 1;
            refreshFlag = true;
            requestSearch(historyList.get(position));
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        SpacesItemDecoration decoration = new SpacesItemDecoration(this, SpacesItemDecoration.VERTICAL).setNoShowDivider(0, 1)
                .setParam(R.color.color_list_item_hover, 20, 0, 0);
        topicRecyclerView.setHasFixedSize(true);
        topicRecyclerView.setNestedScrollingEnabled(false);
        topicRecyclerView.setLayoutManager(layoutManager);
        topicRecyclerView.addItemDecoration(decoration);
    }

    private void showDeleteDialog() {
        PromptDialog dialog = PromptDialog.newInstance(this,
                "", "是否全部删除历史记录?");
        dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                // Passing true clears both the in-memory list and the stored string, then pushes
                // the empty list to the adapter.
                getSearchHistory(true);
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
        dialog.show();
    }

    private void requestHttpData() {
        // The trending and top-ten requests run independently; each fills its own list and builds
        // its own RecyclerView when its answer arrives.
        HttpUtils.getInstance().getTopicApi("/topic/api/topic/trending", getAuth(), null, new HttpUtils.DataCallBack<List<TrendBean>>() {
            @Override
            public void onSuccess(List<TrendBean> data) {
                trendList = data;
                setEveryoneRecycler();
            }

            @Override
            public void onError(int code, String msg) {
                SystemUtils.showMomentToast(SearchTopicActivity.this, msg);
            }
        });
        HttpUtils.getInstance().getTopicApi("/topic/api/topic/top10", getAuth(), null, new HttpUtils.DataCallBack<List<HotTopBean>>() {
            @Override
            public void onSuccess(List<HotTopBean> data) {
                topList = data;
                setTopRecycler();
            }
            @Override
            public void onError(int code, String msg) {
                SystemUtils.showMomentToast(SearchTopicActivity.this, msg);
            }
        });
    }

    /**
     * Sets up the top-ten list from scratch on each call, with a new item decoration and a new
     * adapter over topList.
     */
    private void setTopRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        topRecyclerView.setHasFixedSize(true);
        topRecyclerView.setNestedScrollingEnabled(false);
        SpacesItemDecoration decoration = new SpacesItemDecoration(this, SpacesItemDecoration.VERTICAL).setNoShowDivider(0, 1)
                .setParam(R.color.color_transparent, 20, 0, 0);
        topRecyclerView.setLayoutManager(layoutManager);
        topRecyclerView.addItemDecoration(decoration);
        HotTopAdapter topAdapter = new HotTopAdapter(R.layout.item_hot_top, topList);
        topRecyclerView.setAdapter(topAdapter);
        topAdapter.setOnItemClickListener(position -> {
            Intent intent = new Intent(this, SingleTopicActivity.class);
            // The code reads topList at position - 1, so a click position of 1 opens the first
            // entry; its uid and name go to SingleTopicActivity as extras.
            intent.putExtra("topicUid", topList.get(position - 1).getTopicUid());
            intent.putExtra("topicName", topList.get(position - 1).getTopicName());
            startActivity(intent);
        });
    }

    private void setEveryoneRecycler() {
        // With no trending data, everyoneRecyclerView is left without an adapter.
        if (trendList == null || trendList.size() == 0) {
            return;
        }
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        flexboxLayoutManager.setAlignItems(AlignItems.CENTER);
        everyoneRecyclerView.setHasFixedSize(true);
        everyoneRecyclerView.setNestedScrollingEnabled(false);
        everyoneRecyclerView.setLayoutManager(flexboxLayoutManager);
        FlowAdapter adapter = new FlowAdapter(this);
        adapter.setViewType(FlowAdapter.VIEW_TYPE_EVERYONE);
        adapter.setDataList(trendList);
        everyoneRecyclerView.setAdapter(adapter);
        // Unlike a history tap, a trending tap also saves the keyword to history before the page-1
        // search.
        adapter.setOnItemClickListener(position -> {
            topicRecyclerView.setVisibility(View.VISIBLE);
            searchContainer.setVisibility(View.GONE);
            searchBar.getEditText().setText(trendList.get(position).getTopicName());
            saveSearchHistory(trendList.get(position).getTopicName());
            page = 1;
            refreshFlag = true;
            requestSearch(trendList.get(position).getTopicName());
        });
    }

    private void saveSearchHistory(String keyword) {
        String history = (String) SPUtils.get(this, "topic_history", "");
        // An empty keyword returns without saving anything or refreshing the history list.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        StringBuilder historyBuild = new StringBuilder(history);
        // New keywords go to the front, so the stored string reads newest first: saving c over
        // a,b, gives c,a,b,.
        historyBuild.insert(0, keyword + ",");
        // A keyword already stored as a whole entry is not added again.
        if (!("," + history).contains("," + keyword + ",")) {
            // The leading comma lets the first entry match too: with a,b, stored, ,a,b, contains
            // ,a, so a is skipped, while ab is not found and gets stored.
            SPUtils.put(this, "topic_history", historyBuild.toString());
        }
        // Reloads historyList from the stored string so the history panel shows the new entry.
        getSearchHistory(false);
    }

    private void getSearchHistory(boolean delete) {
        String history = (String) SPUtils.get(this, "topic_history", "");
        // With nothing stored, the method returns before touching historyList or the adapter, so a
        // delete on an empty history does nothing.
        if (TextUtils.isEmpty(history)) {
            return;
        }
        // String.split drops trailing empty strings, so c,a,b, yields three entries: c, a and b.
        historyList = new ArrayList<>(Arrays.asList(history.split(",")));
        if (delete) {
            historyList.clear();
            SPUtils.put(this, "topic_history", "");
        }
        // historyAdapter is null only before initView has run.
        if (historyAdapter != null) {
            historyAdapter.setKeywordList(historyList);
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSearchStart(String keyword) {
        this.keyword = keyword;
        topicRecyclerView.setVisibility(View.VISIBLE);
        searchContainer.setVisibility(View.GONE);
        Utils.closeKeyBoard(this, searchBar);
        // A new search starts at page 1 and replaces the results. Saving runs after the request
        // and also refreshes the history list.
        page = 1;
        refreshFlag = true;
        requestSearch(keyword);
        saveSearchHistory(keyword);
    }

    @Override
    public void onClearButtonClick() {
        // Clearing the search box returns to the start panel; the last results stay in the
        // adapter, hidden.
        topicRecyclerView.setVisibility(View.GONE);
        searchContainer.setVisibility(View.VISIBLE);
        Utils.closeKeyBoard(this, searchBar);
    }

    private void requestSearch(String keyword) {
        // The body is sent as JSON, for example pageNo 1, pageSize 10 and keyWord set to the
        // searched text.
        Map map = new HashMap();
        map.put("pageNo", page);
        map.put("pageSize", pageSize);
        map.put("keyWord", keyword);
        HttpUtils.getInstance().postTopicApi("/topic/api/moment/queryMoments", getAuth(), gson.toJson(map), new HttpUtils.DataCallBack<TopicBean>() {
            @Override
            public void onSuccess(TopicBean data) {
                // An answer without a rows list counts as an empty page.
                topicList = data.getRows() != null ? data.getRows() : new ArrayList<>();
                // keyword is passed on so the refresh and load-more listeners built there repeat
                // this same search.
                setTopicRecycler(keyword);
            }
            @Override
            public void onError(int code, String msg) {
                SystemUtils.showMomentToast(SearchTopicActivity.this, msg);
                // A failed load-more gives its page back, so the next one asks for it again.
                if (!refreshFlag) {
                    page--;
                    topicRecyclerView.loadMoreFail();
                }
            }
        });
    }

    private void setTopicRecycler(String key) {
        // The adapter is built once, on the first response, with no data; later calls reuse it.
        if (mAdapter == null) {
            mAdapter = new TopicMultiAdapter(this, null);
            topicRecyclerView.setAdapter(mAdapter);
        }
        // The listeners are set again on every response, so the latest set, holding the latest
        // key, is the one in use.
        topicRecyclerView.setOnItemClickListener((holder, position) -> {
            Intent intent = new Intent(this, TopicDetailActivity.class);
            intent.putExtra("momentUid", mAdapter.getItemData(position).getMomentsUid());
            startActivity(intent);
        });
        topicRecyclerView.setOnItemChildClickListener((itemChildView, position) -> {
            if (itemChildView.getId() == R.id.tv_praise) {
                // The selected state flips before the request so the praise view reacts at once;
                // the new state becomes type, true to like and false to unlike.
                itemChildView.setSelected(!itemChildView.isSelected());
                requestLikeOrUnlike(position, itemChildView.isSelected());
            } else if (itemChildView.getId() == R.id.iv_delete) {

            }
        });
        topicRecyclerView.setOnRefreshListener(() -> {
            page = 1;
            refreshFlag = true;
            requestSearch(key);
        });
        topicRecyclerView.setOnLoadMoreListener(() -> {
            page += 1;
            refreshFlag = false;
            requestSearch(key);
        });
        // An empty page 1 shows the empty-state layout and returns; an empty later page falls
        // through to loadMoreEnd.
        if (topicList == null || topicList.size() == 0) {
            if (page == 1) {
                mAdapter.setPageData(true, topicList, R.layout.state_empty_view);
                return;
            }
        }
        // Non-empty results turn the state view off so the rows are visible.
        topicRecyclerView.setStateViewEnabled(false);
        if (refreshFlag) {
            mAdapter.setNewData(topicList);
        } else {
            // Fewer than 10 rows marks the last page: a page of 7 calls loadMoreEnd, while a page
            // of 10 keeps load-more on.
            if (topicList.size() < 10) {
                topicRecyclerView.loadMoreEnd();
            } else {
                topicRecyclerView.loadMoreComplete();
            }
            mAdapter.addAll(topicList);
        }
    }

    private void requestLikeOrUnlike(int position, boolean type) {
        Map map = new HashMap();
        // The body pairs the moment's uid at that position with bizType 1 and the boolean type.
        map.put("bizUid", mAdapter.getItemData(position).getMomentsUid());
        map.put("bizType", 1);
        map.put("type", type);
        HttpUtils.getInstance().postTopicApi("/topic/api/like/likeIt", auth, gson.toJson(map), new HttpUtils.DataCallBack<Object>() {

            @Override
            public void onSuccess(Object data) {
                // The row keeps the new state, so a rebind shows it.
                mAdapter.getItemData(position).setHasLiked(type);
                if (type) {
                    SystemUtils.showMomentToast(SearchTopicActivity.this, "点赞成功");
                    // The count passed is the row's likeNum plus one: a row at 5 likes is
                    // refreshed with 6.
                    mAdapter.refreshNotifyItemChanged(position, mAdapter.getItemData(position).getLikeNum() + 1);
                } else {
                    SystemUtils.showMomentToast(SearchTopicActivity.this, "取消点赞成功");
                    // The count passed is the row's likeNum minus one: a row at 5 likes is
                    // refreshed with 4.
                    mAdapter.refreshNotifyItemChanged(position, mAdapter.getItemData(position).getLikeNum() - 1);
                }
            }

            @Override
            public void onError(int code, String msg) {
                SystemUtils.showMomentToast(SearchTopicActivity.this, msg);
                // The rebind puts the praise view back to the row's unchanged state.
                mAdapter.notifyItemChanged(position);
            }
        });
    }

    @Override
    public void onSoftSearchKeyClick() {

    }
}
