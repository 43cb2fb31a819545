package cn.altalor.rce.kit.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.altalor.rce.kit.R;

/**
 * A spinner with an optional line of text, shown while work runs.
 */
public class LoadingDialog extends Dialog {

    private final TextView detailLabel;

    private LoadingDialog(Context context) {
        super(context, R.style.RceDialog);
        setContentView(R.layout.rce_dialog_loading);
        detailLabel = findViewById(R.id.rce_loading_label);
        setCanceledOnTouchOutside(false);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    /**
     * Whether Back closes the dialog.
     */
    public LoadingDialog setCancellable(boolean cancellable) {
        setCancelable(cancellable);
        return this;
    }

    public LoadingDialog setDetailLabel(String label) {
        detailLabel.setText(label);
        detailLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        return this;
    }
}
