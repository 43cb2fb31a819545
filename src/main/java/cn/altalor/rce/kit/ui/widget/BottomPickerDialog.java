/*
 * Builds the rows of a bottom sheet picker from items in list order. It marks the row whose index
 * equals selectedIndex. A row click closes the dialog, then passes that index to the listener; the
 * cancel view only closes it.
 */
package cn.altalor.rce.kit.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.altalor.rce.kit.R;

import java.util.List;

/**
 * A list of choices at the bottom of the screen with the current one marked. Picking a row
 * closes the dialog and reports the row's index.
 */
public class BottomPickerDialog extends Dialog {

    /**
     * which is the row's position in the list given to the constructor.
     */
    public interface OnDestructTimeListener {
        void onSelected(int which);
    }

    /**
     * May be null; a row click then just closes the dialog.
     */
    private OnDestructTimeListener listener;

    /**
     * selectedIndex marks the current choice; -1 marks none.
     */
    public BottomPickerDialog(Context context, List<String> items, int selectedIndex) {
        super(context, R.style.RceDialog);
        setContentView(R.layout.rce_dialog_bottom_picker);
        Window window = getWindow();
        // Bottom gravity with full width and wrapped height makes the dialog sit as a sheet at the
        // foot of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ViewGroup container = findViewById(R.id.rce_picker_items);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < items.size(); i++) {
            TextView row = (TextView) inflater.inflate(R.layout.rce_item_bottom_picker, container, false);
            row.setText(items.get(i));
            // Only an index equal to i marks a row, so -1 or an out-of-range value marks none.
            row.setSelected(i == selectedIndex);
            // A final copy of i for the click lambda.
            final int which = i;
            row.setOnClickListener(v -> {
                // Dismissed before the callback, so the listener may open another dialog.
                dismiss();
                if (listener != null) listener.onSelected(which);
            });
            container.addView(row);
        }
        // Cancel reports nothing to the listener.
        findViewById(R.id.rce_picker_cancel).setOnClickListener(v -> dismiss());
    }

    /**
     * Read at click time, so it can be set after construction.
     */
    public void setOnDestructTimeListener(OnDestructTimeListener listener) {
        this.listener = listener;
    }
}
