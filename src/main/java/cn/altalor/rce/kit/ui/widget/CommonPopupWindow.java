/*
 * Wraps a PopupWindow built by PopupWindowBuilder. The builder fills in the view, the dim flag and
 * the alpha; create() then builds the window. Each show method dims the host activity's window to
 * bgDarkAlpha, and the dismiss listener sets it back to 1. Dimming happens only when it is enabled
 * and the context is an Activity.
 */
package cn.altalor.rce.kit.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup around a given view that closes on a touch outside. With a dark background the screen
 * behind is dimmed to the given alpha until the popup closes.
 */
public class CommonPopupWindow {

    private final Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private boolean backgroundDark;
    /**
     * Window alpha while shown; 0.7 leaves the screen behind at 70% opacity.
     */
    private float bgDarkAlpha = 0.7f;

    /**
     * Private, so instances come only from the builder, whose create() builds the window before
     * returning it.
     */
    private CommonPopupWindow(Context context) {
        this.context = context;
    }

    public CommonPopupWindow showAsDropDown(View anchor, int xOff, int yOff) {
        popupWindow.showAsDropDown(anchor, xOff, yOff);
        // Dims after showing; with dimming off, dim returns at once.
        dim(bgDarkAlpha);
        return this;
    }

    public CommonPopupWindow showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
        dim(bgDarkAlpha);
        return this;
    }

    public void dissmiss() {
        popupWindow.dismiss();
    }

    private void build() {
        // Focusable, so the popup takes touches and the Back key while shown.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, even a transparent one, lets touches outside close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // Runs on every way of closing, so the screen is always restored to full opacity.
        popupWindow.setOnDismissListener(() -> dim(1f));
    }

    private void dim(float alpha) {
        // A non-Activity context has no window to dim, so nothing changes.
        if (!backgroundDark || !(context instanceof Activity)) return;
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    public static class PopupWindowBuilder {
        private final CommonPopupWindow popup;

        public PopupWindowBuilder(Context context) {
            popup = new CommonPopupWindow(context);
        }

        public PopupWindowBuilder setView(View view) {
            // Must be called before create(), which builds the window around this view.
            popup.contentView = view;
            return this;
        }

        public PopupWindowBuilder enableBackgroundDark(boolean dark) {
            popup.backgroundDark = dark;
            return this;
        }

        public PopupWindowBuilder setBgDarkAlpha(float alpha) {
            popup.bgDarkAlpha = alpha;
            return this;
        }

        public CommonPopupWindow create() {
            // The view and dim flag must be set by now. The alpha is read only when the popup is
            // shown.
            popup.build();
            return popup;
        }
    }
}
