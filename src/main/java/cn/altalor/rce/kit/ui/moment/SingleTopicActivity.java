/*
 * Shows one topic in two tabs, each a TopicListFragment built for the topic's uid with type 0 or 1
 * and paged side by side in a ViewPager2. onCreateActionBar reads topicUid and topicName from the
 * launching intent, puts the name in the action bar and wires the publish and back buttons.
 * initViews builds the fragments from topicUid, so it depends on that field having been read by
 * then, and links tabs to pages with a TabLayoutMediator.
 */
package cn.altalor.rce.kit.ui.moment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.BaseActivity;
import cn.altalor.rce.kit.ui.utils.Utils;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class SingleTopicActivity extends BaseActivity {
    private ViewPager2 vpTopic;
    private TabLayout tabTopic;
    private String[] tabTitles = {"最新", "热门"};
    /**
     * Parallel to tabTitles: tab i shows tabTitles[i], and its fragment is created with
     * tabTitlesType[i].
     */
    private int[] tabTitlesType = {0, 1};
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentStateAdapter fragmentStateAdapter;
    private String topicUid = "";
    private String topicTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);
        setContentView(R.layout.activity_single_topic);
        initViews();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        if (getIntent() != null) {
            // The keys match those that SearchTopicActivity's top-ten click puts in; a missing
            // extra leaves the field null.
            topicUid = getIntent().getStringExtra("topicUid");
            topicTitle = getIntent().getStringExtra("topicName");
        }
        View view = actionBar.setActionBar(R.layout.rce_actionbar_moment);
        AppCompatImageButton addPublish = view.findViewById(R.id.iv_add_publish);
        AsyncImageView avatarImageView = view.findViewById(R.id.iv_portrait);
        TextView titleText = view.findViewById(R.id.tv_title);
        View portraitContainer = findViewById(R.id.portrait_container);
        portraitContainer.setVisibility(View.GONE);
        avatarImageView.setVisibility(View.GONE);
        titleText.setText(topicTitle);
        addPublish.setOnClickListener(v -> {
            startActivity(new Intent(SingleTopicActivity.this, PublishingNewsActivity.class));
        });
        view.findViewById(R.id.iv_back).setOnClickListener(v -> {
            finish();
        });
    }

    private void initViews() {
        vpTopic = findViewById(R.id.vp_topic);
        tabTopic = findViewById(R.id.tab_topic);
        // Offscreen pages are kept only as the RecyclerView cache allows.
        vpTopic.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
        for (int i = 0; i< tabTitles.length; i++) {
            // Each fragment receives topicUid at creation, so topicUid must already hold the
            // intent value when this loop runs.
            fragments.add(TopicListFragment.newInstance(tabTitlesType[i], topicUid));
        }
        fragmentStateAdapter = new FragmentStateAdapter(SingleTopicActivity.this) {
            @Override
            public Fragment createFragment(int position) {
                // Returns the prebuilt instance for each page rather than making a new one.
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        };
        vpTopic.setAdapter(fragmentStateAdapter);
        // The two false flags turn off tab auto-refresh on adapter changes and smooth scrolling
        // when a tab is tapped.
        TabLayoutMediator mediator = new TabLayoutMediator(tabTopic, vpTopic, false, false, (tab, position) -> {
            tab.setText(tabTitles[position]);
        });
        mediator.attach();
    }
}
