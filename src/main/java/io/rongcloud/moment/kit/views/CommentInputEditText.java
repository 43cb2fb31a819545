package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text of the comment input that reports the back key pressed while the keyboard shows.
 */
public class CommentInputEditText extends AppCompatEditText {
    private OnBackPressedListener onBackPressedListener;

    public CommentInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        onBackPressedListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onBackPressedListener != null && onBackPressedListener.onBackPressed()) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnBackPressedListener {
        /**
         * Returns true to consume the back key, false to let it go on.
         */
        boolean onBackPressed();
    }
}
