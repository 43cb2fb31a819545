package cn.altalor.rce.kit.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.altalor.rce.kit.R;

/**
 * A message with up to two buttons. An empty title or button text hides that part. A button
 * closes the dialog and then tells the listener.
 */
public class PromptDialog extends Dialog {

    public interface OnPromptButtonClickedListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    private final TextView negativeButton;
    private OnPromptButtonClickedListener listener;

    protected PromptDialog(Context context, String title, String message, String positive, String negative) {
        super(context, R.style.RceDialog);
        setContentView(R.layout.rce_dialog_prompt);
        setTextOrHide(findViewById(R.id.rce_prompt_title), title);
        setTextOrHide(findViewById(R.id.rce_prompt_message), message);
        TextView positiveButton = findViewById(R.id.rce_prompt_positive);
        setTextOrHide(positiveButton, positive);
        negativeButton = findViewById(R.id.rce_prompt_negative);
        setTextOrHide(negativeButton, negative);
        positiveButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onPositiveButtonClicked();
        });
        negativeButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onNegativeButtonClicked();
        });
    }

    /**
     * OK and Cancel buttons.
     */
    public static PromptDialog newInstance(Context context, String title, String message) {
        return newInstance(context, title, message, context.getString(R.string.rce_dialog_ok));
    }

    public static PromptDialog newInstance(Context context, String title, String message, String positive) {
        return newInstance(context, title, message, positive, context.getString(R.string.rce_dialog_cancel));
    }

    public static PromptDialog newInstance(Context context, String title, String message, String positive, String negative) {
        return new PromptDialog(context, title, message, positive, negative);
    }

    public void setPromptButtonClickedListener(OnPromptButtonClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the negative button, so the user can only confirm.
     */
    public void disableCancel() {
        negativeButton.setVisibility(View.GONE);
    }

    private static void setTextOrHide(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
