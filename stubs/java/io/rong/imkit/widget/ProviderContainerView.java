package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Stand-in for the IM UI kit's content holder of a message row: shows the view of the provider
 * that draws the current message, keeping one view a provider class so recycled rows reuse it.
 */
public class ProviderContainerView extends FrameLayout {

    private final Map<Class<?>, View> views = new HashMap<>();

    public ProviderContainerView(Context context) {
        super(context);
    }

    public ProviderContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the provider's view, now the only child, making it on the first use.
     */
    public View inflate(IContainerItemProvider provider) {
        View view = views.get(provider.getClass());
        if (view == null) {
            view = provider.newView(getContext(), this);
            views.put(provider.getClass(), view);
        }
        if (getChildCount() != 1 || getChildAt(0) != view) {
            removeAllViews();
            addView(view);
        }
        return view;
    }

    public void containerViewLeft() {
        setChildGravity(Gravity.LEFT);
    }

    public void containerViewRight() {
        setChildGravity(Gravity.RIGHT);
    }

    public void containerViewCenter() {
        setChildGravity(Gravity.CENTER_HORIZONTAL);
    }

    private void setChildGravity(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
            params.gravity = gravity;
            getChildAt(i).setLayoutParams(params);
        }
    }
}
