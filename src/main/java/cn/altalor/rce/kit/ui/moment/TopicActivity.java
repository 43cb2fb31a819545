package cn.altalor.rce.kit.ui.moment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.bean.TopicTagBean;
import cn.altalor.rce.kit.ui.BaseActivity;
import cn.altalor.rce.kit.ui.utils.HttpUtils;
import cn.altalor.rce.kit.ui.utils.Utils;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.widget.AsyncImageView;
import io.rongcloud.moment.kit.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists topics by tag, with one tab and one TopicListFragment per tag, and a dot in the action bar
 * that shows while unread messages exist.
 */
public class TopicActivity extends BaseActivity {
    private List<String> tabTitles=new ArrayList<>();
    private List<Fragment> fragments=new ArrayList<>();
    private ViewPager2 viewPager;
    private FragmentStateAdapter fragmentStateAdapter;
    private TabLayout tabPloy;
    private LinearLayout linearSearch;
    private List<TopicTagBean.RowsBean> tagList=new ArrayList<>();
    private View readView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true,this);
        Utils.setLightStatusBar(this);
        // Registered for the whole life of the activity and released in onDestroy, so CommentEvent
        // reaches onEventMainThread while the activity exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_topic);
        initViews();
        requestTopicTags();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-queried on every resume, so the unread dot is refreshed each time the screen comes
        // back to the front.
        getReadCount();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews(){
        linearSearch = findViewById(R.id.linear_search);
        viewPager=findViewById(R.id.vp_poly);
        tabPloy=findViewById(R.id.tab_poly);
        linearSearch.setOnClickListener(v -> {
            startActivity(new Intent(TopicActivity.this,SearchTopicActivity.class));
        });
    }
    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View v = actionBar.setActionBar(R.layout.rce_actionbar_moment);
        AppCompatImageButton addBnt = v.findViewById(R.id.iv_add_publish);
        AsyncImageView imView = v.findViewById(R.id.iv_portrait);
        readView=v.findViewById(R.id.view_read);
        addBnt.setOnClickListener(v1 -> {
            startActivity(new Intent(TopicActivity.this,PublishingNewsActivity.class));
        });
        imView.setOnClickListener(v2 -> {
            startActivity(new Intent(TopicActivity.this,MyTopicActivity.class));
        });
        v.findViewById(R.id.iv_back).setOnClickListener(v3 -> {
            finish();
        });
        // readView is assigned above, before this request's callback toggles it.
        getReadCount();

    }

    private void getReadCount(){
        HttpUtils.getInstance().getTopicApi("/topic/api/message/unreadCount", getAuth(),null, new HttpUtils.DataCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                // The result is cast to Double, so any other type throws ClassCastException. A
                // count above zero shows the dot; zero or less hides it.
                Double count=(Double) o;
                RLog.e("count==",count+"");
                if (count>0){
                    readView.setVisibility(View.VISIBLE);
                }else {
                    readView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(int errcode, String message) {
                SystemUtils.showMomentToast(TopicActivity.this,message);
            }
        });
    }

    private void requestTopicTags(){
        Map<String,Object> params=new HashMap<>();
        // Only the first page of at most 20 tags is fetched, which caps the tabs at 20.
        params.put("pageNo",1);
        params.put("pageSize",20);
        HttpUtils.getInstance().postTopicApi("/topic/api/tag/query", getAuth(),gson.toJson(params), new HttpUtils.DataCallBack<TopicTagBean>() {
            @Override
            public void onSuccess(TopicTagBean topicTagBean) {
                tagList = topicTagBean.getRows();
                // A null or empty tag list never sets an adapter, so the pager and tabs stay
                // empty.
                if (tagList !=null && tagList.size()>0){
                    setTabWithVp();
                }
            }

            @Override
            public void onError(int errcode, String message) {
                SystemUtils.showMomentToast(TopicActivity.this,message);
            }
        });
    }
    /**
     * Titles and fragments are appended in the same order, so tabTitles.get(i) labels
     * fragments.get(i).
     */
    private void setTabWithVp(){
        viewPager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
        for (TopicTagBean.RowsBean tagBan: tagList){
            tabTitles.add(tagBan.getTagName());
            fragments.add(TopicListFragment.newInstance(tagBan.getTagUid()));
        }
        // Fewer than 5 tabs share the width; 5 or more scroll sideways.
        if (tabTitles.size()<5)
            tabPloy.setTabMode(TabLayout.MODE_FIXED);
        else
            tabPloy.setTabMode(TabLayout.MODE_SCROLLABLE);
        fragmentStateAdapter=new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        };

        viewPager.setAdapter(fragmentStateAdapter);
        // autoRefresh is false, so tabs are not rebuilt on adapter data changes. smoothScroll is
        // false, so tapping a tab jumps straight to the page.
        TabLayoutMediator mediator = new TabLayoutMediator(tabPloy, viewPager,false, false, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.setText(tabTitles.get(position));
            }
        });
        mediator.attach();
    }

    /**
     * Any like or comment change elsewhere sends an empty "update" result to each
     * TopicListFragment's own child manager, where it listens. Only the key carries the signal.
     */
    public void onEventMainThread(MomentEvent.CommentEvent event) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TopicListFragment) {
                Bundle result = new Bundle();
                fragment.getChildFragmentManager().setFragmentResult("update",result);
            }
        }
    }

}
