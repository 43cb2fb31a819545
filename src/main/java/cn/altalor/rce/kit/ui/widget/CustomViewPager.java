/*
 * ViewPager whose height the caller can force. setCurrentPositionHeight stores a pixel height and
 * asks for a new layout, and onMeasure then swaps in an EXACTLY spec of that height.
 */
package cn.altalor.rce.kit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // At zero, the default, the spec from the parent is kept.
        if (height != 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int height;

    public void setCurrentPositionHeight(int height) {
        this.height = height;
        requestLayout();
    }
}
