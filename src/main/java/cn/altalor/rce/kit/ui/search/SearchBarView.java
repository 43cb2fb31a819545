/*
 * Builds a search field and clear button in code. The field's editor action starts a search: the
 * trimmed text goes to onSearchStart when it is not empty, then onSoftSearchKeyClick runs on every
 * handled press. A text watcher shows the clear button only while there is text. Clicking it
 * empties the field and tells the listener.
 */
package cn.altalor.rce.kit.ui.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.altalor.rce.kit.R;

/**
 * One-line search field with a clear button that shows while there is text. The keyboard's search
 * key starts a search; setting the text from code does not.
 */
public class SearchBarView extends LinearLayout {

    private final EditText editText;
    private final TextView clearButton;
    private SearchBarListener listener;

    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint(R.string.rce_search_hint);
        editText.setBackground(null);
        // Makes the keyboard show a search key, which arrives as IME_ACTION_SEARCH.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Weight 1 with zero width gives the field all width the clear button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        clearButton = new TextView(context);
        clearButton.setText(R.string.rce_search_clear);
        clearButton.setPadding(16, 0, 16, 0);
        // Hidden at first because the field starts empty.
        clearButton.setVisibility(GONE);
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText.setOnEditorActionListener(this::onEditorAction);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including setText from code, so the button always follows
                // the text.
                clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
        clearButton.setOnClickListener(v -> {
            // Emptying the text hides the button through the watcher before the listener hears the
            // click.
            editText.setText(null);
            if (listener != null) {
                listener.onClearButtonClick();
            }
        });
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // && binds before ||, so this returns false for any other action or when no listener is
        // set. The key then gets its default handling. IME_NULL covers an Enter key.
        if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_NULL || listener == null) {
            return false;
        }
        // Trimmed, so "  " counts as empty and starts no search.
        String keyword = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            listener.onSearchStart(keyword);
        }
        // Called even when no search started, so the listener can close the keyboard.
        listener.onSoftSearchKeyClick();
        // True consumes the action, so the key does nothing else.
        return true;
    }

    public void setSearchBarListener(SearchBarListener listener) {
        this.listener = listener;
    }

    /**
     * Lets callers set or read text directly; that path never starts a search.
     */
    public EditText getEditText() {
        return editText;
    }
}
