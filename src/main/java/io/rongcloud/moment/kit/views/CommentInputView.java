package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.altalor.rce.kit.R;

import io.rongcloud.moment.kit.utils.EmojiUtil;
import io.rongcloud.moment.kit.utils.SystemUtils;

/**
 * Input bar of comments: an edit text, an emoji button with its emoji panel, and a send button.
 * It can also serve an edit text outside it (setExternalEditText): the emoji then go there.
 */
public class CommentInputView extends LinearLayout {
    /**
     * setVisibilityFlags bits: hide the bar's own edit text, hide its send button.
     */
    public static final int FLAG_HIDE_EDIT_TEXT = 1;
    public static final int FLAG_HIDE_SEND = 2;

    private final CommentInputEditText editText;
    private final View sendButton;
    private final GridView emojiGrid;
    private EditText targetEditText;
    private OnClickListener onClickListener;

    public CommentInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.rcm_view_comment_input, this, true);
        editText = findViewById(R.id.rcm_input_edit_text);
        sendButton = findViewById(R.id.rcm_input_send);
        emojiGrid = findViewById(R.id.rcm_input_emoji_grid);
        targetEditText = editText;
        emojiGrid.setAdapter(new ArrayAdapter<>(context, R.layout.rcm_item_emoji, EmojiUtil.getPanelEmojis()));
        emojiGrid.setOnItemClickListener((parent, view, position, id) -> {
            Editable text = targetEditText.getText();
            int start = Math.max(targetEditText.getSelectionStart(), 0);
            int end = Math.max(targetEditText.getSelectionEnd(), 0);
            text.replace(Math.min(start, end), Math.max(start, end), (String) parent.getItemAtPosition(position));
        });
        findViewById(R.id.rcm_input_emoji).setOnClickListener(v -> {
            if (isEmojiLayoutShow()) {
                hideEmojiLayout();
                targetEditText.requestFocus();
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(targetEditText, 0);
            } else {
                hideInputKeyBoard();
                emojiGrid.setVisibility(VISIBLE);
            }
        });
        sendButton.setOnClickListener(v -> {
            String content = editText.getText().toString();
            if (onClickListener != null && !TextUtils.isEmpty(content.trim())) {
                onClickListener.onClick(content);
            }
        });
    }

    /**
     * Sets which parts are hidden, as FLAG_HIDE_* bits.
     */
    public void setVisibilityFlags(int flags) {
        editText.setVisibility((flags & FLAG_HIDE_EDIT_TEXT) != 0 ? GONE : VISIBLE);
        sendButton.setVisibility((flags & FLAG_HIDE_SEND) != 0 ? GONE : VISIBLE);
    }

    /**
     * Emoji and the keyboard go to this edit text instead of the bar's own.
     */
    public void setExternalEditText(EditText editText) {
        targetEditText = editText;
    }

    public CommentInputEditText getEditText() {
        return editText;
    }

    /**
     * The send button passes the text typed in the bar's own edit text.
     */
    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    public void hideEmojiLayout() {
        emojiGrid.setVisibility(GONE);
    }

    public boolean isEmojiLayoutShow() {
        return emojiGrid.getVisibility() == VISIBLE;
    }

    public int getEmojiViewVisibility() {
        return emojiGrid.getVisibility();
    }

    public void hideInputKeyBoard() {
        SystemUtils.hideSoftKeyboard(getContext(), targetEditText);
    }

    public interface OnClickListener {
        void onClick(String text);
    }
}
