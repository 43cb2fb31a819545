package me.jingbin.library.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the ByRecyclerView list's divider: a gap of the given size (dp) after every row,
 * filled with a colour and inset by left/right margins (dp), skipping a number of rows at the
 * start (headers) and at the end (footers).
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private final Context context;
    private final int orientation;
    private final float density;
    private int headerNoShowSize;
    private int footerNoShowSize;
    private int space;
    private float marginLeft;
    private float marginRight;
    private final Paint paint = new Paint();

    public SpacesItemDecoration(Context context, int orientation) {
        this(context, orientation, 0);
    }

    public SpacesItemDecoration(Context context, int orientation, int headerNoShowSize) {
        this.context = context;
        this.orientation = orientation;
        this.headerNoShowSize = headerNoShowSize;
        this.density = context.getResources().getDisplayMetrics().density;
        this.space = Math.round(density);
    }

    /**
     * Rows at the start and at the end that get no divider.
     */
    public SpacesItemDecoration setNoShowDivider(int headerNoShowSize, int footerNoShowSize) {
        this.headerNoShowSize = headerNoShowSize;
        this.footerNoShowSize = footerNoShowSize;
        return this;
    }

    /**
     * @param colorRes    colour resource of the divider
     * @param spaceDp     divider thickness in dp
     * @param marginLeft  inset at the start in dp
     * @param marginRight inset at the end in dp
     */
    public SpacesItemDecoration setParam(int colorRes, int spaceDp, float marginLeft, float marginRight) {
        paint.setColor(ContextCompat.getColor(context, colorRes));
        this.space = Math.round(spaceDp * density);
        this.marginLeft = marginLeft * density;
        this.marginRight = marginRight * density;
        return this;
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        return position != RecyclerView.NO_POSITION && position >= headerNoShowSize && position < count - footerNoShowSize;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, space);
        } else {
            outRect.set(0, 0, space, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            if (orientation == VERTICAL) {
                float top = child.getBottom();
                canvas.drawRect(parent.getPaddingLeft() + marginLeft, top,
                        parent.getWidth() - parent.getPaddingRight() - marginRight, top + space, paint);
            } else {
                float left = child.getRight();
                canvas.drawRect(left, parent.getPaddingTop() + marginLeft, left + space,
                        parent.getHeight() - parent.getPaddingBottom() - marginRight, paint);
            }
        }
    }
}
