package cn.altalor.rce.kit.secretchat.wedget;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import cn.altalor.rce.kit.R;

/**
 * Tells the user a secret chat request is waiting for the other side. Hosts the app's prompt
 * dialog in a fragment, so the screen can find and close it by tag.
 */
public class PromptDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return cn.altalor.rce.kit.ui.widget.PromptDialog.newInstance(requireContext(), "",
                getString(R.string.rce_secret_waiting_accept), getString(R.string.rce_dialog_ok), "");
    }
}
