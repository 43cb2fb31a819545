/*
 * Shows a paged list of the users who liked one moment, identified by the momentUid argument.
 * onCreate reads the argument and a stored auth token and registers with EventBus. onViewCreated
 * builds the adapter and sends the first request, and each response goes from requestData into
 * updateView, which replaces or appends rows depending on refreshFlag. page and refreshFlag are
 * shared state: the load-more listener and the comment event set them before calling requestData,
 * and onError reads refreshFlag to undo a failed page step.
 */
package cn.altalor.rce.kit.ui.moment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.bean.PraiseBean;
import cn.altalor.rce.kit.ui.utils.HttpUtils;

import com.google.gson.Gson;

import io.rong.callkit.util.SPUtils;
import io.rong.eventbus.EventBus;
import io.rong.imlib.model.UserInfo;
import io.rongcloud.moment.kit.RongMomentKit;
import io.rongcloud.moment.kit.utils.SystemUtils;
import io.rongcloud.moment.kit.views.AsyncImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jingbin.library.ByRecyclerView;
import me.jingbin.library.adapter.BaseByViewHolder;
import me.jingbin.library.adapter.BaseRecyclerAdapter;
import me.jingbin.library.decoration.SpacesItemDecoration;

public class PraiseListFragment extends Fragment {
    private ByRecyclerView recyclerView;
    private BaseRecyclerAdapter<PraiseBean> mAdapter;
    private List<PraiseBean> dataList = new ArrayList<>();
    /**
     * Token read from stored preferences under topicAuth in onCreate and sent with every like-list
     * request; it stays empty if nothing is stored.
     */
    private String auth = "";
    private String momentUid = "";
    private int page = 1, pageSize = 10;
    /**
     * True when the next response should replace the list (first load or event reload), false when
     * it should be appended after a load-more.
     */
    private boolean refreshFlag = true;

    /**
     * momentUid travels in the arguments bundle, so Android hands it back when it re-creates the
     * fragment; onCreate reads it from there.
     */
    public static PraiseListFragment newInstance(String momentUid) {
        Bundle args = new Bundle();
        args.putString("momentUid", momentUid);
        PraiseListFragment fragment = new PraiseListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Gson gson = new Gson();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        if(getArguments() != null) {
            momentUid = getArguments().getString("momentUid");
        }
        auth = (String) SPUtils.get(getContext(), "topicAuth", "");
    }

    /**
     * Runs for each CommentEvent posted on EventBus while this fragment is registered, reloading
     * from page 1 and replacing the current rows.
     */
    public void onEventMainThread(MomentEvent.CommentEvent commentEvent) {
        page = 1;
        refreshFlag = true;
        requestData();
    }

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
        // The adapter has to exist before the first request, because updateView writes into
        // mAdapter.
        initAdapter();
        requestData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        SpacesItemDecoration decoration = new SpacesItemDecoration(recyclerView.getContext(),
                SpacesItemDecoration.VERTICAL, 1).setParam(R.color.color_list_item_hover, 1, 10, 10);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(decoration);
        mAdapter = new BaseRecyclerAdapter<PraiseBean>(R.layout.item_praise, dataList) {
            @Override
            protected void bindView(BaseByViewHolder holder, PraiseBean data, int postion) {
                // Name and avatar are filled in only when the user-info callback delivers the
                // UserInfo, so a row shows its layout defaults until then.
                RongMomentKit.getInstance().getUserInfo(data.getUserUid(), new RongMomentKit.MomentUserInfoProvider.Callback() {
                    @Override
                    public void onSnycUserInfo(UserInfo userInfo) {
                        holder.setText(R.id.tv_praise_name, userInfo.getName());
                        ((AsyncImageView) holder.getView(R.id.iv_praise_avatar)).displayImage(userInfo.getPortraitUri().toString());
                    }
                });
             }
        };
        recyclerView.setAdapter(mAdapter);
        // Each scroll to the end asks for the next page in append mode; onError steps page back if
        // that request fails.
        recyclerView.setOnLoadMoreListener(true, () -> {
            page += 1;
            refreshFlag = false;
            requestData();
        });
        recyclerView.setOnItemClickListener((holder, position) -> {

        });
    }

    private void requestData() {
        // The request body is JSON built by Gson, for example pageNo 2, pageSize 10 and the
        // moment's uid on the second page.
        Map map = new HashMap();
        map.put("pageNo", page);
        map.put("pageSize", pageSize);
        map.put("momentsUid", momentUid);
        HttpUtils.getInstance().postTopicApi("/topic/api/like/queryLikes", auth, gson.toJson(map), new HttpUtils.DataCallBack<List<PraiseBean>>() {
            @Override
            public void onSuccess(List<PraiseBean> data) {
                // dataList now points at the response list (an empty one when it is missing), not
                // the list the adapter was built with. updateView passes it on through setNewData
                // or addAll.
                dataList = data == null ? new ArrayList<>() : data;
                updateView();
            }
            @Override
            public void onError(int code, String msg) {
                // A failed load-more gives its page back and lets the next scroll retry it.
                if (!refreshFlag) {
                    page -= 1;
                    recyclerView.loadMoreFail();
                }
                if (getView() != null) SystemUtils.showMomentToast(requireContext(), msg);
            }
        });
    }

    private void updateView() {
        // An empty first page clears the list. An empty later page falls through, and because a
        // size of 0 is under 10 it ends load-more with nothing added.
        if (dataList == null || dataList.size() == 0) {
            if (page == 1) {
                mAdapter.setNewData(null);
                return;
            }
        }
        if (refreshFlag) {
            mAdapter.setNewData(dataList);
        } else {
            // A page of fewer than 10 rows is taken as the last one: page 3 holding 4 rows calls
            // loadMoreEnd, while a full page of 10 keeps loading enabled.
            if (dataList.size() < 10) {
                recyclerView.loadMoreEnd();
            } else {
                recyclerView.loadMoreComplete();
            }
            mAdapter.addAll(dataList);
        }
    }

}
