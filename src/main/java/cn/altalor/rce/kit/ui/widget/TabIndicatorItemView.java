package cn.altalor.rce.kit.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.altalor.rce.kit.R;

/**
 * One tab of the main screen's tab bar: an icon over a label (android:icon, android:text) and a
 * remind mark, either a dot or a count. A draggable count can be dragged away to clear it.
 */
public class TabIndicatorItemView extends FrameLayout {

    public enum RemindType {
        /** A dot without text. */
        REMIND_NORMAL,
        /** A count the user may drag away. */
        REMIND_TEXT,
        /** A count that stays put. */
        REMIND_TEXT_DISDRAGGABLE
    }

    public interface RemindDragListener {
        /** The count was dragged far enough away and released. */
        void onDragOut();
    }

    private final TextView remindText;
    private final View remindDot;
    private RemindType remindType = RemindType.REMIND_TEXT;
    private boolean remindVisible;
    private boolean draggable = true;
    private RemindDragListener dragListener;
    private float downX;
    private float downY;

    public TabIndicatorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.rce_tab_indicator_item_view, this, true);
        remindText = findViewById(R.id.rce_tab_remind_text);
        remindDot = findViewById(R.id.rce_tab_remind_dot);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TabIndicatorItemView);
        ((TextView) findViewById(R.id.rce_tab_label)).setText(array.getText(R.styleable.TabIndicatorItemView_android_text));
        Drawable icon = array.getDrawable(R.styleable.TabIndicatorItemView_android_icon);
        ImageView iconView = findViewById(R.id.rce_tab_icon);
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon == null ? GONE : VISIBLE);
        array.recycle();
        remindText.setOnTouchListener(this::dragRemind);
    }

    public void setRemindType(RemindType type) {
        remindType = type;
        updateRemind();
    }

    public void setRemindVisible(boolean visible) {
        remindVisible = visible;
        updateRemind();
    }

    public void setRemindText(String text) {
        remindText.setText(text);
    }

    /**
     * A round mark for short counts, a wider pill for "99+".
     */
    public void setUseCircleUnReadView(boolean circle) {
        remindText.setBackgroundResource(circle ? R.drawable.rce_remind_circle : R.drawable.rce_remind_round);
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setRemindDragListener(RemindDragListener listener) {
        dragListener = listener;
    }

    private void updateRemind() {
        boolean dot = remindType == RemindType.REMIND_NORMAL;
        remindDot.setVisibility(remindVisible && dot ? VISIBLE : GONE);
        remindText.setVisibility(remindVisible && !dot ? VISIBLE : GONE);
    }

    /**
     * The count follows the finger; released more than four of its heights away it is cleared,
     * otherwise it returns to its place.
     */
    @SuppressLint("ClickableViewAccessibility")
    private boolean dragRemind(View view, MotionEvent event) {
        if (remindType != RemindType.REMIND_TEXT || !draggable) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                view.setTranslationX(event.getRawX() - downX);
                view.setTranslationY(event.getRawY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean out = event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.hypot(view.getTranslationX(), view.getTranslationY()) > view.getHeight() * 4;
                view.setTranslationX(0);
                view.setTranslationY(0);
                if (out) {
                    setRemindVisible(false);
                    if (dragListener != null) dragListener.onDragOut();
                }
                return true;
            default:
                return false;
        }
    }
}
