package cn.altalor.rce.kit.ui.moment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.bean.TopicBean;
import cn.altalor.rce.kit.ui.BaseActivity;
import cn.altalor.rce.kit.ui.utils.HttpUtils;
import cn.altalor.rce.kit.ui.utils.Utils;
import cn.altalor.rce.kit.ui.widget.DrawableTextView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import io.rong.eventbus.EventBus;
import io.rongcloud.moment.kit.RongMomentKit;
import io.rongcloud.moment.kit.activity.ScanPicturesActivity;
import io.rongcloud.moment.kit.utils.SystemUtils;
import io.rongcloud.moment.kit.utils.TimeUtils;
import io.rongcloud.moment.kit.views.AsyncImageView;
import io.rongcloud.moment.kit.views.CommentInputEditText;
import io.rongcloud.moment.kit.views.CommentInputView;
import io.rongcloud.moment.kit.views.NineGridImageViewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 话题详情
 */
public class TopicDetailActivity extends BaseActivity implements View.OnClickListener {
    private AsyncImageView ivAvatar;
    private AppCompatTextView tvName,tvTime,tvContent;
    private NineGridImageViewItem gridImageView;
    private TabLayout tabDetail;
    private ViewPager2 vpDetail;
    private String[] tabTitles={"评论","赞"};
    private List<Fragment> fragments=new ArrayList<>();
    private FragmentStateAdapter fragmentStateAdapter;
    private DrawableTextView commentDrawable,praiseDrawable;
    private CommentInputView commentInputView;
    private ConstraintLayout bottomLayout;
    private String momentUid="";
    private String replyId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true,this);
        Utils.setLightStatusBar(this);
        EventBus.getDefault().register(this);
        setContentView(R.layout.acticity_topic_detail);
        Intent intent = getIntent();
        if (intent!=null){
            // getStringExtra returns null when the extra is absent. That replaces the "" default,
            // and momentUid then goes into the request path and both fragments.
            momentUid=intent.getStringExtra("momentUid");
        }
        requestDetail();
        initViews();
        // initTabVp passes momentUid to the fragments, so it must run after the intent is read.
        initTabVp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setMiddleTitle("详情");
        actionBar.setOptionVisible(View.INVISIBLE);
    }

    private void initViews(){
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        tvTime = findViewById(R.id.tv_time);
        tvContent = findViewById(R.id.tv_content);
        gridImageView = findViewById(R.id.grid_picture);
        tabDetail=findViewById(R.id.tab_detail);
        vpDetail=findViewById(R.id.vp_detail);
        commentDrawable=findViewById(R.id.tv_bottom_comment);
        praiseDrawable=findViewById(R.id.tv_bottom_praise);
        commentInputView=findViewById(R.id.comment_input);
        // Comments are capped at 140 characters.
        commentInputView.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        bottomLayout=findViewById(R.id.bottom_layout);
        praiseDrawable.setOnClickListener(this);
        commentDrawable.setOnClickListener(this);
        // Any touch on the scroll area restores the bottom bar and closes the input. Returning
        // false lets the scroll view still handle the touch.
        findViewById(R.id.scroll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bottomLayout.setVisibility(View.VISIBLE);
                hideCommentInputView();
                return false;
            }
        });
        // text is passed in before hideCommentInputView clears the field, so clearing first does
        // not lose the comment.
        commentInputView.setOnClickListener((CommentInputView.OnClickListener) text -> {
            bottomLayout.setVisibility(View.VISIBLE);
            hideCommentInputView();
            publishComment(text);
        });
        commentInputView.getEditText().setOnBackPressedListener(() -> {
            hideCommentInputView();
            return false;
        });
    }
    private void initTabVp(){
        vpDetail.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
        // Swiping is off; pages change only through the tabs.
        vpDetail.setUserInputEnabled(false);
        fragments.add(CommentListFragment.newInstance(momentUid));
        fragments.add(PraiseListFragment.newInstance(momentUid));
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
        vpDetail.setAdapter(fragmentStateAdapter);
        // Position 0 is comments and 1 is likes, matching the order fragments were added.
        TabLayoutMediator layoutMediator = new TabLayoutMediator(tabDetail, vpDetail, false, false, (tab, position) -> tab.setText(tabTitles[position]));
        layoutMediator.attach();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen closes the input and discards any unsent text.
        hideCommentInputView();

    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_bottom_praise) {
            // The toggled state is what gets sent as type. On success requestDetail reloads the
            // server's like state; on failure the toggle is undone.
            praiseDrawable.setSelected(!praiseDrawable.isSelected());
            requestLikeOrUnlike(praiseDrawable.isSelected());
        } else if (id == R.id.tv_bottom_comment) {
            // An empty replyId makes the next comment top-level, because publishComment sends
            // targetUid only when replyId is non-empty.
            replyId="";
            showCommentInputView();
            bottomLayout.setVisibility(View.GONE);
        }
    }
    private void showCommentInputView() {
        commentInputView.setVisibility(View.VISIBLE);
        CommentInputEditText inputEditText = commentInputView.getEditText();
        inputEditText.setHint("实名发言，说点好听的！");
        // Focus and keyboard are requested only while the emoji panel is gone.
        if (commentInputView.getEmojiViewVisibility() == android.view.View.GONE) {
            inputEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputEditText, 0);
        }
    }

    private void hideCommentInputView() {
        CommentInputEditText inputEditText = commentInputView.getEditText();
        commentInputView.setVisibility(View.GONE);
        // Clearing here drops any draft whenever the panel closes.
        inputEditText.setText("");
        SystemUtils.hideSoftKeyboard(this, inputEditText);
    }

    private void requestDetail(){
        HttpUtils.getInstance().getTopicApi("/topic/api/moment/queryMomentsDetail/" + momentUid, getAuth(), null, new HttpUtils.DataCallBack<TopicBean.RowsBean>() {
            @Override
            public void onSuccess(TopicBean.RowsBean datas) {
                updateView(datas);
            }

            @Override
            public void onError(int errcode, String message) {
                SystemUtils.showMomentToast(TopicDetailActivity.this, message);
            }
        });
    }
    /**
     * Runs on every detail reload, including after a like or a comment, and rewrites all displayed
     * fields.
     */
    private void updateView(TopicBean.RowsBean data){
        tvTime.setText(TimeUtils.getMomentTimeFormat(data.getCreateDt(), this));
        RongMomentKit.getInstance().getUserInfo(data.getUserUid(), userInfo -> {
            tvName.setText(userInfo.getName());
            ivAvatar.displayImage(userInfo.getPortraitUri().toString());
        });
        // The first topic name is prepended as "#name# ". For topic "A" and content "hi", the text
        // is "#A# hi", and both spans cover "#A#", [0, 3).
        if (data.getTopicList()!=null && data.getTopicList().size()!=0){
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(data.getContent());
            spannableStringBuilder.insert(0,String.format("#%s# ",data.getTopicList().get(0).getTopicName()));
            ClickableSpan clickableSpan=new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Removes the underline a ClickableSpan draws by default.
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(TopicDetailActivity.this, SingleTopicActivity.class);
                    intent.putExtra("topicUid", data.getTopicList().get(0).getTopicUid());
                    intent.putExtra("topicName", data.getTopicList().get(0).getTopicName());
                    startActivity(intent);
                }
            };
            // A ClickableSpan receives taps only with LinkMovementMethod set.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            spannableStringBuilder.setSpan(clickableSpan, 0,data.getTopicList().get(0).getTopicName().length()+2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.rce_color_orange)), 0,
                    data.getTopicList().get(0).getTopicName().length()+2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvContent.setText(spannableStringBuilder);
        }else {
            tvContent.setText(data.getContent());
        }
        gridImageView.setListener((view, position, url) -> {
            Intent intent = new Intent(this, ScanPicturesActivity.class);
            // The cast requires getImgUrls to return an ArrayList; any other List throws
            // ClassCastException.
            intent.putStringArrayListExtra("image_uri_all", (ArrayList<String>) data.getImgUrls());
            intent.putExtra("image_uri_current", url);
            startActivity(intent);
        });
        gridImageView.loadUris(data.getImgUrls());
        // The comment count shown is taken from getReportNum.
        commentDrawable.setText(String.valueOf(data.getReportNum()));
        praiseDrawable.setSelected(data.isHasLiked());
        // Zero likes shows the word "赞" instead of 0.
        praiseDrawable.setText(data.getLikeNum()==0?"赞":String.valueOf(data.getLikeNum()));
    }
    private void requestLikeOrUnlike(boolean like){
        Map<String,Object> params=new HashMap<>();
        params.put("bizUid",momentUid);
        params.put("bizType",1);
        // type is true to like and false to unlike.
        params.put("type",like);
        HttpUtils.getInstance().postTopicApi("/topic/api/like/likeIt", auth, gson.toJson(params), new HttpUtils.DataCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (like)
                    SystemUtils.showMomentToast(TopicDetailActivity.this,"点赞成功");
                else
                    SystemUtils.showMomentToast(TopicDetailActivity.this,"取消点赞成功");
                // Reloads this detail (onEventMainThread) and lets a registered TopicActivity tell
                // its list fragments to refresh.
                EventBus.getDefault().post(new MomentEvent.CommentEvent());
            }

            @Override
            public void onError(int errcode, String message) {
                praiseDrawable.setSelected(!like);
                SystemUtils.showMomentToast(TopicDetailActivity.this,message);
            }
        });
    }
    private void publishComment(String comment){
        Map<String,Object> params=new HashMap<>();
        params.put("momentsUid",momentUid);
        params.put("content",comment);
        if (!TextUtils.isEmpty(replyId))
            params.put("targetUid",replyId);
        HttpUtils.getInstance().postTopicApi("/topic/api/reply/publish", getAuth(), gson.toJson(params), new HttpUtils.DataCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                SystemUtils.showMomentToast(TopicDetailActivity.this,"评论成功");
                EventBus.getDefault().post(new MomentEvent.CommentEvent());

            }

            @Override
            public void onError(int errcode, String message) {
                SystemUtils.showMomentToast(TopicDetailActivity.this,message);
            }
        });
    }
    /**
     * A comment deleted in CommentListFragment (or any other change) reloads the counts.
     */
    public void onEventMainThread(MomentEvent.CommentEvent event) {
        requestDetail();
    }
    /**
     * replyId stays set until the comment button clears it, so the next send goes as a reply to
     * this user.
     */
    public void onEventMainThread(MomentEvent.ReplyUserEvent event) {
        replyId=event.replyId;
        showCommentReplyInputView(event.name);
    }
    private void showCommentReplyInputView(String name) {
        commentInputView.setVisibility(View.VISIBLE);
        CommentInputEditText inputEditText = commentInputView.getEditText();
        inputEditText.setHint("回复"+name);
        // Places the cursor after any text already in the field.
        inputEditText.setSelection(inputEditText.length());
        if (commentInputView.getEmojiViewVisibility() == android.view.View.GONE) {
            inputEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputEditText, 0);
        }
    }
}
