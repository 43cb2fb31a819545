package io.rong.imkit.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * Stand-in for the IM UI kit's debounced click listener: a click that follows the previous one
 * on the same listener within the interval is dropped.
 */
public abstract class DebouncedOnClickListener implements View.OnClickListener {

    private static final long INTERVAL = 500;
    private long lastClickTime;

    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL) {
            return;
        }
        lastClickTime = now;
        onDebouncedClick(v);
    }
}
