package io.rongcloud.moment.kit.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message with a cancel and an OK button.
 */
public class NormalDialog {

    /**
     * Shows the message; OK calls callback.onOkClick, cancel only closes the dialog. cancelable
     * says whether back or a tap outside closes it too.
     */
    public void showNormalDialog(Context context, String message, String cancelText, String okText,
                                 boolean cancelable, DialogCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(cancelText, null)
                .setPositiveButton(okText, (d, which) -> callback.onOkClick())
                .setCancelable(cancelable)
                .create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    public interface DialogCallback {
        void onOkClick();
    }
}
