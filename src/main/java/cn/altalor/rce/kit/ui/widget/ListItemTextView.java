/*
 * Inflates a title and detail row into this layout and sets the title from android:text in the XML
 * attributes. Setters change either text later, and the detail view is exposed for further
 * styling.
 */
package cn.altalor.rce.kit.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.altalor.rce.kit.R;

/**
 * A profile row: a title on the left (android:text) and its value (the detail) beside it.
 */
public class ListItemTextView extends LinearLayout {

    private final TextView titleView;
    private final TextView detailView;

    public ListItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // attachToRoot true makes the inflated views children of this row, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.rce_list_item_text_view, this, true);
        titleView = findViewById(R.id.rce_list_item_title);
        detailView = findViewById(R.id.rce_list_item_detail);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ListItemTextView);
        // If android:text is missing, the title is set to null and shows empty.
        titleView.setText(array.getText(R.styleable.ListItemTextView_android_text));
        // Recycled right after the read so the attribute array is not held.
        array.recycle();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDetail(String detail) {
        detailView.setText(detail);
    }

    /**
     * Returns the detail view itself, so callers can change its colour or click handling, not just
     * its text.
     */
    public TextView getDetailTextView() {
        return detailView;
    }
}
