/*
 * Lets the user compose and publish a moment made of typed text, up to nine chosen images, an
 * optional topic and an optional tag. The images live in mUris, which ends in an "ADD" placeholder
 * while fewer than nine are chosen. The grid adapter, the drag-to-reorder and drag-to-delete
 * callbacks, the camera and gallery results and the preview screen all edit that one list.
 * Publishing checks the network and shows a loading dialog that the user cannot cancel. If images
 * exist, they are uploaded on a worker thread; the URLs then pass through a main-looper Handler to
 * a JSON POST that dismisses the dialog and finishes the screen on success.
 */
package cn.altalor.rce.kit.ui.moment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.bean.TopicTagBean;
import cn.altalor.rce.kit.ui.BaseActivity;
import cn.altalor.rce.kit.ui.moment.adapter.ChooseImageAdapter;
import cn.altalor.rce.kit.ui.moment.adapter.FlowTagsAdapter;
import cn.altalor.rce.kit.ui.utils.GridSpacingItemDecoration;
import cn.altalor.rce.kit.ui.utils.HttpUtils;
import cn.altalor.rce.kit.ui.utils.Utils;
import cn.altalor.rce.kit.ui.widget.CommonPopupWindow;
import cn.altalor.rce.kit.ui.widget.CommonTextView;
import cn.altalor.rce.kit.ui.widget.LoadingDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.utilities.RongUtils;
import io.rongcloud.moment.kit.activity.CreatePreviewPictureActivity;
import io.rongcloud.moment.kit.listener.FeedImageItemTouchCallback;
import io.rongcloud.moment.kit.listener.FeedImageTouchHelper;
import io.rongcloud.moment.kit.listener.OnChildDrawListener;
import io.rongcloud.moment.kit.listener.OnItemMoveListener;
import io.rongcloud.moment.kit.listener.OnSelectedChangedListener;
import io.rongcloud.moment.kit.utils.CheckPermissionUtils;
import io.rongcloud.moment.kit.utils.EmojiUtil;
import io.rongcloud.moment.kit.utils.PhotoUtils;
import io.rongcloud.moment.kit.utils.SystemUtils;
import io.rongcloud.moment.kit.views.CommentInputView;
import io.rongcloud.moment.kit.views.dialogs.NormalDialog;
import io.rongcloud.moment.lib.executor.UiThreadExecutor;
import io.rongcloud.moment.lib.executor.uploadfile.UploadFileService;
import io.rongcloud.moment.lib.executor.uploadfile.UploadImageListener;
import io.rongcloud.moment.lib.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jingbin.library.decoration.SpacesItemDecoration;

/**
 * Acts as its own Handler callback, as the drag listener for the image grid and as the click
 * listener for grid cells, so all of these read and write the same fields on the main thread.
 */
@SuppressWarnings("all")
public class PublishingNewsActivity extends BaseActivity implements Handler.Callback, OnItemMoveListener, OnSelectedChangedListener, OnChildDrawListener, ChooseImageAdapter.OnItemClickListener {

    private RecyclerView mRecyclerView;
    private ChooseImageAdapter mAdapter;
    private RelativeLayout container;

    /**
     * Width in pixels of one grid cell, derived in initImages from the screen width.
     */
    private int cellSize;

    private TextView sendTextView;
    private View rlDelete;
    private TextView tvDelete;

    /**
     * Set when an image drag starts and cleared in onClearView.
     */
    private boolean isDragging;
    /**
     * Set when a drag starts and reset each time the keyboard appears.
     */
    private boolean hasDragged;

    /**
     * Last keyboard state seen by the layout listener; the listener acts only when the newly
     * measured state differs from it.
     */
    private boolean isKeyboardShow;

    private CommentInputView mCommentInputView;
    private EditText mContentEditText;
    /**
     * Image URIs in display order. While fewer than nine images are chosen, the last entry is the
     * literal "ADD", which the adapter shows as the add tile; every size check below counts that
     * placeholder.
     */
    private ArrayList<String> mUris;
    private PhotoUtils mSelectPhotoDialog;

    /**
     * Receives the upload result from UploadFileService and hands it to mHandler or, for errors,
     * to the UI thread.
     */
    private UploadImageListener uploadImageListener;
    private LoadingDialog mLoadingDialog;
    private static final String TAG = "PublishingNewsActivity";
    /**
     * Both codes are handled the same way in handleMessage; they differ only in whether msg.obj
     * carries uploaded URLs.
     */
    private static final int EVENT_SEND_ONLY_TEXT = 0; // 仅发送文字
    private static final int EVENT_SEND_CONTAIN_IMAGES = 1;  // 包含图片

    private static final int REQUEST_CODE_PREVIEW_PIC = 103;//跳转到预览界面

    private static final String KEY_CREATE_SUCCESS_FEED_ID = "key_create_success_feed_id";

    /**
     * Bound to the main looper, so handleMessage and the publish request start on the UI thread
     * whichever thread posts the message.
     */
    private Handler mHandler;
    /**
     * Maximum content length in characters, read from resources in onCreate; afterTextChanged
     * trims anything beyond it.
     */
    private int maxInputCount;

    private CommonTextView tagTextView;
    private CommonTextView topicTextView;
    private CommonPopupWindow popupWindow;
    /**
     * Tags offered in the tag sheet; empty until requestTopicTags replaces it with the first page
     * from the server.
     */
    private List<TopicTagBean.RowsBean> tagList = new ArrayList<>();

    private View llTitle;
    /**
     * Raw text from the topic popup; it is sent as a one-element array only when non-empty.
     */
    private String topics;//话题
    /**
     * Id of the tag picked in the tag sheet; the empty default means no tag is sent.
     */
    private String tagUid = "";
    private String tagName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_publish_news);
        // Images chosen on the previous screen; the extra may be absent, and initImages turns a
        // null list into an empty one.
        mUris = getIntent().getStringArrayListExtra("key_select_images");
        container = findViewById(R.id.placeholder_container);
        // Tapping the placeholder container dismisses the keyboard and the emoji panel.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndEmoji();
            }
        });
        rlDelete = findViewById(R.id.rl_delete);
        tvDelete = findViewById(R.id.tv_delete_tips);
        mRecyclerView = findViewById(R.id.recycler_review_pictures);
        mCommentInputView = findViewById(R.id.civ_input_comment);
        topicTextView = findViewById(R.id.tv_topic);
        tagTextView = findViewById(R.id.tv_label);


        // Each tap inflates a new input popup and stores it in popupWindow, which the cancel and
        // confirm buttons read when they are clicked.
        topicTextView.setOnViewClickListener(v -> {
            hideKeyboardAndEmoji();
            @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.dialog_input, null);
            EditText editText = view.findViewById(R.id.edit_text);
            View cancelTextView = view.findViewById(R.id.tv_popup_cancel);
            View publishTextView = view.findViewById(R.id.tv_popup_ok);
            cancelTextView.setOnClickListener(v1 -> popupWindow.dissmiss());
            publishTextView.setOnClickListener(v12 -> {
                popupWindow.dissmiss();
                // The raw text becomes the topic sent on publish, even when empty;
                // requestPublishTopic leaves an empty topic out.
                topics = editText.getText().toString();
                // The label shows the topic wrapped in # signs and colours from the first # to the
                // end. For input "abc" the string is "话题：#abc#", 8 chars long, so the span covers
                // indices 3 to 8.
                SpannableString spannableString = new SpannableString("话题：#" + editText.getText().toString() + "#");
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.rce_color_orange)), spannableString.toString().indexOf("#"),
                        spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                topicTextView.setLeftString(spannableString);
            });
            popupWindow = new CommonPopupWindow.PopupWindowBuilder(this)
                    .setView(view)
                    .enableBackgroundDark(true) //弹出popu时，背景是否变暗
                    .setBgDarkAlpha(0.5f) // 控制亮度
                    .create();
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        });

        // Opens a bottom sheet listing tagList; a new dialog and RecyclerView are built on every
        // tap, and only the adapter is shared.
        tagTextView.setOnViewClickListener(v -> {
            hideKeyboardAndEmoji();
            @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.pop_tags, null);
            BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this, R.style.bottomDialog);
            RecyclerView recyclerView =  view.findViewById(R.id.recycler_tags);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            SpacesItemDecoration itemDecoration = new SpacesItemDecoration(this, LinearLayoutManager.VERTICAL, 0);
            itemDecoration.setParam(R.color.color_list_item_hover, 1, 10, 10);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(itemDecoration);
            // The adapter is built once per tag list and reused each time the sheet opens.
            if (tagsAdapter == null) {
                tagsAdapter = new FlowTagsAdapter(this, tagList);
                recyclerView.setAdapter(tagsAdapter);
            } else {
                recyclerView.setAdapter(tagsAdapter);
            }
            // The listener is set again on each open, so it dismisses the dialog created by this
            // tap.
            tagsAdapter.setOnItemClickListener(position -> {
                // The chosen row's id and name are stored together; only the id is sent when
                // publishing, and the name is only shown on the label.
                tagUid = tagList.get(position).getTagUid();
                tagName = tagList.get(position).getTagName();
                tagTextView.setRightString(tagName);
                mBottomSheetDialog.dismiss();
            });
            mBottomSheetDialog.setContentView(view);
            BottomSheetBehavior mDialogBehavior = BottomSheetBehavior.from((View) view.getParent());
            int screenHeight = RongUtils.getScreenHeight();
            // Peek height is the screen height minus 100 px, and the sheet opens fully expanded.
            mDialogBehavior.setPeekHeight(screenHeight - 100);
            mDialogBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            mDialogBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Swiping the sheet away dismisses the dialog and puts the behaviour back into
                    // the collapsed state.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        mBottomSheetDialog.dismiss();
                        mDialogBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
            mBottomSheetDialog.show();
        });


        // initImages needs mRecyclerView, which is found above; it also makes mUris non-null,
        // which onBackPressed and the other handlers depend on.
        initEditView();
        initImages();
        mSelectPhotoDialog = new PhotoUtils(this);
        // The user cannot cancel it, so each publish path closes it itself: upload error, publish
        // success and publish error.
        mLoadingDialog = LoadingDialog.create(this).setCancellable(false);

        mHandler = new Handler(Looper.getMainLooper(), this);
        uploadImageListener = new UploadImageListener() {
            @Override
            public void uploadImageCallback(List<String> urls) {
                // Packs the URL list into a message so that handleMessage can send it together
                // with the current text.
                Message message = Message.obtain();
                message.what = EVENT_SEND_CONTAIN_IMAGES;
                message.obj = urls;
                if (mHandler != null) {
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onError(final int errorCode) {
                // This may be called off the UI thread. Any code other than a missing picture file
                // is reported as a network error. The loading dialog is not cancellable, so it has
                // to be dismissed here.
                runOnUiThread(() -> {
                    if (errorCode == UploadImageListener.ERROR_PICTURE_NOT_EXIST) {
                        SystemUtils.showMomentToast(PublishingNewsActivity.this,
                                PublishingNewsActivity.this.getResources().getString(R.string.rc_moment_picture_not_exist_error));
                    } else {
                        SystemUtils.showMomentToast(PublishingNewsActivity.this,
                                PublishingNewsActivity.this.getResources().getString(R.string.rc_moment_network_error));
                    }
                    mLoadingDialog.dismiss();
                });
            }
        };

        maxInputCount = getResources().getInteger(R.integer.rcm_max_chars_count_content);
        // The tag fetch starts at creation; until it answers, tagList stays empty and the sheet
        // shows no rows.
        requestTopicTags();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View view = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        view.setBackgroundColor(getResources().getColor(R.color.color_tab_indicator_bg));
        ImageButton imgbtnCustomNavBack = view.findViewById(R.id.imgbtn_custom_nav_back);
        imgbtnCustomNavBack.setOnClickListener(view1 -> finish());
        TextView tvCustomNavTitle = view.findViewById(R.id.tv_custom_nav_title);
        tvCustomNavTitle.setText("发动态");
        sendTextView = view.findViewById(R.id.tv_custom_nav_option);
        sendTextView.setGravity(Gravity.CENTER);
        sendTextView.setPadding(20, 10, 20, 10);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sendTextView.getLayoutParams();
        params.rightMargin = 40;
        sendTextView.setText("发布");
        sendTextView.setTextColor(getResources().getColor(R.color.color_white));
        sendTextView.setTextSize(15);
        // The publish button starts enabled only if mUris has entries at this point; text changes,
        // image changes and deletions update it later.
        if (mUris == null || mUris.size() == 0) {
            sendTextView.setEnabled(false);
        } else {
            sendTextView.setEnabled(true);
        }
        sendTextView.setBackgroundResource(R.drawable.publis_news_text_bg);
        // Closes the keyboard first, then hands off to publishTopic for the network check and the
        // upload or send.
        sendTextView.setOnClickListener(v -> {
            Utils.closeKeyBoard(PublishingNewsActivity.this, mContentEditText);
            publishTopic();
        });
    }

    /**
     * Shared across openings of the tag sheet; reset to null when a new tag list arrives, so that
     * the next sheet wraps that list.
     */
    FlowTagsAdapter tagsAdapter;

    /**
     * Requests the first page of up to 20 tags as a JSON POST; on success the result replaces
     * tagList.
     */
    private void requestTopicTags() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", 1);
        params.put("pageSize", 20);
        HttpUtils.getInstance().postTopicApi("/topic/api/tag/search", getAuth(),
                gson.toJson(params), new HttpUtils.DataCallBack<TopicTagBean>() {
                    @Override
                    public void onSuccess(TopicTagBean result) {
                        tagList = result.getRows();
                        // An adapter built before this answer holds the old list; the next sheet
                        // builds one over this list.
                        tagsAdapter = null;
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // On failure the previous tag list stays and the server message is shown.
                        SystemUtils.showMomentToast(PublishingNewsActivity.this, msg);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Closes the loading dialog in case a publish is still running when the screen is
        // destroyed, so the dialog is not left on a closing window.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initEditView() {
        // The input view keeps only its emoji controls; its own edit field and send button are
        // hidden, and it is attached to mContentEditText instead.
        mCommentInputView.setVisibilityFlags(CommentInputView.FLAG_HIDE_EDIT_TEXT | CommentInputView.FLAG_HIDE_SEND);
        mContentEditText = findViewById(R.id.content_edit_text);
        mCommentInputView.setExternalEditText(mContentEditText);
        mContentEditText.addTextChangedListener(new TextWatcher() {

            // Position and length of the last change, saved by onTextChanged so that
            // afterTextChanged can pick out the inserted text.
            private int start;
            private int count;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
                // Publishing is enabled when there is at least one image beyond the placeholder,
                // or any text. With one image plus its placeholder (size 2), it stays on even when
                // the text is cleared.
                sendTextView.setEnabled((mUris != null && mUris.size() > 1) || !TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Overlong input is cut back to its first maxInputCount characters, and the method
                // returns without the emoji step for that change. With a limit of 500, a 520-char
                // text loses characters 500 to 519.
                if (s.length() > maxInputCount) {
                    s.delete(maxInputCount, s.length());
                    String alertStr = getResources().getString(R.string.rc_moment_limit_chars_for_content, maxInputCount);
                    SystemUtils.showMomentToast(PublishingNewsActivity.this, alertStr);
                    return;
                }
                // The inserted text is s from start to start + count; if it is an emoji, the whole
                // text is rebuilt through EmojiUtil.ensure as a spannable.
                String bcEmojiStr = s.subSequence(start, start + count).toString();
                if (EmojiUtil.isEmoji(bcEmojiStr)) {
                    // The watcher is detached while setText runs, since setText would otherwise
                    // trigger it again on the rebuilt text; the cursor is then put back after the
                    // inserted characters.
                    mContentEditText.removeTextChangedListener(this);
                    mContentEditText.setText(EmojiUtil.ensure(s.toString()), TextView.BufferType.SPANNABLE);
                    mContentEditText.setSelection(start + count);
                    mContentEditText.addTextChangedListener(this);
                }
            }
        });
        mContentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the text field closes the emoji panel, so the panel and the keyboard
                // are not both open.
                if (hasFocus) {
                    mCommentInputView.hideEmojiLayout();
                }
            }
        });
        final View content = findViewById(R.id.rl_content);
        // Infers keyboard visibility on each layout pass by comparing the visible window frame
        // with the root view height.
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取根view的屏幕可视区域
                content.getWindowVisibleDisplayFrame(r);
                int screenHeight = content.getRootView().getHeight();
                boolean showKeyBoard = false;
                // The gap under the visible frame counts as a keyboard when it exceeds 15% of the
                // root height. With a 2000 px root and r.bottom at 1300, the gap is 700 > 300, so
                // the keyboard is shown; a 120 px bottom bar stays under the threshold.
                double keyHeight = (screenHeight - r.bottom);
                if (keyHeight > (0.15 * screenHeight)) {
                    //显示键盘时
                    showKeyBoard = true;
                }
                // Only changes of state matter; repeated layout passes with the same state return
                // here.
                if (showKeyBoard == isKeyboardShow) {
                    return;
                }
                if (showKeyBoard) {
                    isKeyboardShow = true;
                    // Each time the keyboard opens, hasDragged is cleared and the input view
                    // becomes visible.
                    hasDragged = false;
                    mCommentInputView.setVisibility(View.VISIBLE);
                } else {
                    //隐藏键盘时
                    isKeyboardShow = false;
                    // When the keyboard closes while the emoji panel is open, the input view
                    // stays; otherwise both are hidden.
                    if (!mCommentInputView.isEmojiLayoutShow()) {
                        hideKeyboardAndEmoji();
                    }
                }
            }
        });
    }

    private void initImages() {
        // A null list becomes empty, so the grid always has at least the add tile.
        if (mUris == null) {
            mUris = new ArrayList<>();
        }
        // The add tile is appended only while fewer than nine images exist; with nine images, the
        // grid has no add tile.
        if(mUris.size() < 9) {
            mUris.add("ADD");
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int paddings = getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_8);
        // cellSize is a quarter of 80% of the screen width after four paddings. On a 1080 px
        // screen with a 16 px padding, it is (864 - 64) / 4 = 200.
        float widthPer = dm.widthPixels * 0.8f;
        cellSize = (int) ((widthPer - paddings * 4) / 4);

        // Three columns; the decoration added below puts 5 dp spacing around the cells.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ChooseImageAdapter(this, mUris);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(
                new GridSpacingItemDecoration(
                        3,
                        RongUtils.dip2px(5),
                        true,
                        true));
        // Drag gestures report moves, state changes and the delete area through this activity's
        // listener methods.
        FeedImageTouchHelper helper = new FeedImageTouchHelper(new FeedImageItemTouchCallback());
        helper.setOnItemMoveListener(this);
        helper.setOnSelectedChangedListener(this);
        helper.setOnDrawChildListener(this);
        helper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Closes the keyboard and the emoji panel and sets the input view to GONE; only the layout
     * listener makes it visible again, when it next sees the keyboard.
     */
    private void hideKeyboardAndEmoji() {
        mCommentInputView.hideInputKeyBoard();
        mCommentInputView.hideEmojiLayout();
        mCommentInputView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        hideKeyboardAndEmoji();
        // A size of 1 or less means only the placeholder is left. With blank text too, there is
        // nothing to discard, so the screen closes without asking.
        int size = mUris.size();
        if (size <= 1 && TextUtils.isEmpty(mContentEditText.getText().toString().trim())) {
            finish();
        } else {
            NormalDialog dialog = new NormalDialog();
            dialog.showNormalDialog(PublishingNewsActivity.this,
                    getResources().getString(R.string.rc_moment_discard_changes),
                    getResources().getString(R.string.rc_moment_cancel),
                    getResources().getString(R.string.rc_moment_quit),
                    false,
                    new NormalDialog.DialogCallback() {
                        @Override
                        public void onOkClick() {
                            finish();
                        }
                    });
        }
    }

    /**
     * The network check runs before the dialog is shown, so a tap while offline only shows a toast
     * and leaves the form untouched.
     */
    private void publishTopic() {
        boolean isNetworkConnected = SystemUtils.isNetworkConnected(this);
        if (!isNetworkConnected) {
            String networkError = getResources().getString(R.string.rc_moment_network_error);
            SystemUtils.showMomentToast(PublishingNewsActivity.this, networkError);
            return;
        }
        mLoadingDialog.setDetailLabel("发布中...");
        mLoadingDialog.show();
        // More than one entry means at least one real image besides the placeholder; these are
        // uploaded on a new thread, and the flow continues in uploadImageListener. Otherwise a
        // text-only message goes straight to the handler, with msg.obj null.
        if (mUris != null && mUris.size() > 1) {
            new Thread(new UploadFileService(getApplicationContext(), mUris, uploadImageListener)).start();
        } else {
            mHandler.sendEmptyMessage(EVENT_SEND_ONLY_TEXT);
        }
    }

    @Override
    public boolean onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // the add tile is never moved
            if (source.getItemViewType() != target.getItemViewType() || source.getItemViewType() == ChooseImageAdapter.TYPE_ADD) {
                return false;
            } else {
                // Moves the item by swapping neighbours step by step, which shifts everything in
                // between by one place. Moving 0 to 2 swaps (0,1) and then (1,2), so [A,B,C]
                // becomes [B,C,A].
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(mUris, i, i + 1);
                    }
                }
                if (fromPosition > toPosition) {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(mUris, i, i - 1);
                    }
                }
                // The adapter is told about the single move, which matches the list after the
                // swaps; true reports that the move was applied.
                mAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }
    }

    @Override
    public void onClearView() {
         isDragging = false;
        ViewCompat.setTranslationZ(mRecyclerView, 0);
        ViewCompat.setTranslationZ(rlDelete, 0);
    }

    @Override
    public void onStateChanged(RecyclerView.ViewHolder source, int actionState) {
        // The start of a drag slides in the delete bar; a return to idle slides it out again.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            isDragging = true;
            hasDragged = true;
            showDeleteView(true);
        } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            showDeleteView(false);
        }
    }

    @Override
    public void onChildDeleted(RecyclerView.ViewHolder source) {
        // The view is hidden at once, then its entry is removed from mUris and from the adapter.
        source.itemView.setVisibility(View.GONE);
        mUris.remove(source.getAdapterPosition());
        mAdapter.notifyItemRemoved(source.getAdapterPosition());
        int size = mUris.size();
        // Eight entries after the removal with no placeholder at the end means the list held nine
        // images; the add tile is restored so that a new image can be chosen.
        if (size == 8) {
            if (!mUris.get(size - 1).equals("ADD")) {
                mUris.add("ADD");
                mAdapter.notifyItemInserted(mUris.size() - 1);
            }
        }
        int contentCount = mUris.size();
        // When only the placeholder remains and the text is blank, publishing is turned off.
        if (contentCount == 1 && TextUtils.isEmpty(mContentEditText.getText().toString().trim())) {
            sendTextView.setEnabled(false);
        }
    }

    @Override
    public void onChildDeleteState(boolean showRed) {
        final int backgroundColor = showRed ? getResources().getColor(R.color.rcm_color_bg_delete_image_selected)
                : getResources().getColor(R.color.rcm_color_bg_delete_image);
        final String tips = showRed ? getResources().getString(R.string.rc_tips_delete_image_delete)
                : getResources().getString(R.string.rc_tips_delete_image);
        rlDelete.setBackgroundColor(backgroundColor);
        tvDelete.setText(tips);
    }

    private void showDeleteView(boolean show) {
        // The bar rises by the 63 dp dimension and fades in. Hiding it moves it back and fades it
        // to zero alpha, but leaves its visibility as VISIBLE.
        int dimens = getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_63);
        if (show) {
            rlDelete.setVisibility(View.VISIBLE);
            ViewCompat.animate(rlDelete)
                    .translationZ(3.0f)
                    .translationY(-dimens)
                    .alpha(1.0f)
                    .start();
        } else {
            ViewCompat.animate(rlDelete)
                    .translationY(0)
                    .alpha(0.0f)
                    .start();
        }
    }

    @Override
    public void onItemClick(int position) {
        RLog.d(TAG, "onItemClick " + position);
        // For the add tile, the method stops here when the permission helper returns false; the
        // request code 104 is the one that onRequestPermissionsResult checks for.
        if (mUris.get(position).equals("ADD")) {
            //添加图片
            if (!CheckPermissionUtils.requestPermissions(PublishingNewsActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 104)) {
                return;
            }
            // mUris includes the placeholder here, so 9 - size + 1 is the number of free slots: 5
            // images plus the placeholder gives 9 - 6 + 1 = 4.
            mSelectPhotoDialog.setMaxCount(9 - mUris.size() + 1);
            mSelectPhotoDialog.showGetMediaDialog();
        } else {
            //跳转预览图片界面
            Intent intent = new Intent(this, CreatePreviewPictureActivity.class);
            ArrayList<String> imagesList;
            // The preview gets only real images. The placeholder is dropped, unless nine entries
            // exist and the last one is an image, in which case all nine are passed.
            if (mUris.size() == 9) {
                if (!mUris.get(8).equals("ADD")) {
                    imagesList = new ArrayList(mUris.subList(0, mUris.size()));
                } else {
                    imagesList = new ArrayList(mUris.subList(0, mUris.size() - 1));
                }
            } else {
                imagesList = new ArrayList(mUris.subList(0, mUris.size() - 1));
            }
            intent.putStringArrayListExtra("image_uri_all", imagesList);
            intent.putExtra("current_index", position);
            startActivityForResult(intent, REQUEST_CODE_PREVIEW_PIC);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The camera and the gallery picker both insert new images before the placeholder.
            case PhotoUtils.REQUEST_CODE_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    Uri takePhotoUri = mSelectPhotoDialog.getTakePhotoUri();
                    if (takePhotoUri != null) {
                        File file = new File(MediaUtils.getFilePathFromContentUri(takePhotoUri, getContentResolver()));
                        if (file.exists()) {
                            // A taken photo is added only after the media scanner finishes, and
                            // the URI stored is the one that the scanner reports.
                            MediaScannerConnection.scanFile(this,
                                    new String[]{takePhotoUri.getPath()},
                                    null,
                                    new MediaScannerConnection.OnScanCompletedListener() {

                                        public void onScanCompleted(String path, final Uri uri) {
                                            // The scan calls back off the UI thread, so the list
                                            // the adapter shows is changed on the UI thread.
                                            UiThreadExecutor.runTask(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // With only the placeholder present (size under 2),
                                                    // the photo goes first; otherwise it goes just
                                                    // before the last entry.
                                                    if (mUris.size() < 2) {
                                                        mUris.add(0, uri.toString());
                                                    } else {
                                                        mUris.add(mUris.size() - 1, uri.toString());
                                                    }
                                                    // count is the number of entries before the last
                                                    // one; once it reaches nine, entries from index
                                                    // count down to 9 are removed. Eight images, the
                                                    // placeholder and one photo make 10 entries and
                                                    // count 9, so index 9 (the placeholder) goes and
                                                    // nine images remain.
                                                    int count = mUris.size() - 1;
                                                    if (count >= 9) {
                                                        for (int i = count; i >= 9; i--) {
                                                            mUris.remove(i);
                                                        }
                                                    }
                                                    mAdapter.notifyDataSetChanged();
                                                    sendTextView.setEnabled(true);
                                                }
                                            });
                                        }
                                    }
                            );
                        }
                    }
                }
                break;
            case PhotoUtils.REQUEST_CODE_PICK_PICTURES:
                // Nothing changes when the picker returns no data or an empty list.
                if (data == null) {
                    return;
                }
                ArrayList<String> imageList = data.getStringArrayListExtra("key_select_images");
                if (imageList == null || imageList.size() <= 0) {
                    return;
                }
                // Picked images go in before the placeholder, then the list is cut to nine
                // entries. Seven images plus the placeholder, with 2 picked (the most setMaxCount
                // allows), reach 10 entries; index 9, the placeholder, is removed.
                if (mUris.size() < 2) {
                    mUris.addAll(0, imageList);
                } else {
                    mUris.addAll(mUris.size() - 1, imageList);
                }
                if (mUris.size() > 9) {
                    for (int i = mUris.size()-1; i >= 9; i--) {
                        mUris.remove(i);
                    }
                }
                mAdapter.notifyDataSetChanged();
                sendTextView.setEnabled(true);
                break;
            case REQUEST_CODE_PREVIEW_PIC://预览图片的返回。
                if(data==null)return;
                List<String> selectedImages = data.getStringArrayListExtra("selected_images");
                // The preview returns the images kept; the placeholder is added back when fewer
                // than nine remain.
                if(selectedImages.size()<9){
                    selectedImages.add("ADD");
                }
                // A returned list of the same length as mUris leaves mUris as it is, unless both
                // hold nine entries.
                if((selectedImages.size()==mUris.size())&&(mUris.size()!=9))break;
                mUris.clear();
                mUris.addAll(selectedImages);
                // Publishing turns off when only the placeholder is left and there is no text.
                if (mUris.size() == 1 && TextUtils.isEmpty(mContentEditText.getText().toString().trim())) {
                    sendTextView.setEnabled(false);
                }
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 104 is the code that the add tile passed when asking for camera and storage permissions.
        if (requestCode == 104) {
            if (!CheckPermissionUtils.allPermissionGranted(grantResults)) {
                List<String> notGrantedPermission = new ArrayList<>();
                // Collects each requested permission for which the system would not show a
                // rationale; the settings prompt appears only if at least one is found.
                for (String it : permissions) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, it)) {
                        notGrantedPermission.add(it);
                    }
                }
                if (notGrantedPermission.size() > 0) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // 去设置界面
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // The positive button opens this app's system settings page;
                                    // its result comes back to onActivityResult under 104, which
                                    // falls to the default branch.
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivityForResult(intent, requestCode);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    String message = getResources().getString(R.string.rc_moment_grant_permissions)
                            + CheckPermissionUtils.getNotGrantedPermissionMsg(this, notGrantedPermission);
                    CheckPermissionUtils.showPermissionAlert(this, message, listener);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj is the uploaded URL list for EVENT_SEND_CONTAIN_IMAGES, and null for
        // EVENT_SEND_ONLY_TEXT because that message is sent empty.
        List<String> pictureUrls = (List<String>) msg.obj;
        switch (msg.what) {
            case EVENT_SEND_ONLY_TEXT:
            case EVENT_SEND_CONTAIN_IMAGES:
                // The text is read when the message runs, after any upload, not at the moment
                // publish was tapped.
                String content = mContentEditText.getText().toString();
                requestPublishTopic(content, pictureUrls);
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    private void requestPublishTopic(String content, List<String> pictureUrls) {

        // Builds the JSON body with each field added only when it has a value, so a text-only post
        // with no topic or tag holds just "content".
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(content)) {
            params.put("content", content);
        }
        if (pictureUrls != null && pictureUrls.size() > 0) {
            // URLs and topics are sent as arrays; the topics array always has exactly one element.
            params.put("imgUrl", pictureUrls.toArray());

        }

        if (!TextUtils.isEmpty(topics)) {
            List<String> list = new ArrayList<>();
            list.add(topics);
            params.put("topics", list.toArray());
        }

        if (!TextUtils.isEmpty(tagUid)) {
            params.put("tagUid" , tagUid);
        }

        // publishTopic has already shown the loading dialog; only its label is set again here.
        mLoadingDialog.setDetailLabel("发布中...");
        HttpUtils.getInstance().postTopicApi("/topic/api/moment/publish", getAuth(),
                gson.toJson(params), new HttpUtils.DataCallBack<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        mLoadingDialog.dismiss();
                        SystemUtils.showMomentToast(PublishingNewsActivity.this, "发布成功");
                        EventBus.getDefault().post(new MomentEvent.CommentEvent());
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        mLoadingDialog.dismiss();
                        SystemUtils.showMomentToast(PublishingNewsActivity.this, msg);
                    }
                });
    }

    private void initPlaceHolder() {

    }
}
