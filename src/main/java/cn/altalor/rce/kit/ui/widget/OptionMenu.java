package cn.altalor.rce.kit.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.altalor.rce.kit.R;

/**
 * Drop-down menu of the chats tab's add button: new group, add friend, scan, new pin, campus card
 * payment. Subclasses pass another menu layout; every child with an id is an item.
 */
public class OptionMenu extends PopupWindow {

    private final ViewGroup items;

    public OptionMenu(Context context) {
        this(context, R.layout.rce_option_menu);
    }

    protected OptionMenu(Context context, int layoutId) {
        super(LayoutInflater.from(context).inflate(layoutId, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        items = (ViewGroup) getContentView();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /**
     * The listener gets the clicked item; its id tells which one.
     */
    public void setOnItemClickListener(View.OnClickListener listener) {
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item.getId() != View.NO_ID) {
                item.setOnClickListener(listener);
            }
        }
    }
}
