package cn.altalor.rce.kit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.altalor.rce.kit.R;

/**
 * A scrollable row of pieces, the root first. Each piece is a group of a point (child 0) and a
 * label (child 1) and carries a data object that a click reports.
 */
public class TabCrumbView extends HorizontalScrollView {

    /**
     * Data of a piece: its name and its id (the index of what it stands for).
     */
    public static class CrumbNode {
        public final String name;
        public final int id;

        public CrumbNode(String name, int id) {
            this.name = name;
            this.id = id;
        }
    }

    public interface OnPieceClickListener {
        void onPieceClick(Object nodeData);
    }

    private final LinearLayout pieces;
    private OnPieceClickListener listener;

    public TabCrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        pieces = new LinearLayout(context);
        pieces.setOrientation(LinearLayout.HORIZONTAL);
        addView(pieces, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes all pieces and starts again with this one.
     */
    public void setRootPiece(String name, Object data) {
        pieces.removeAllViews();
        addPiece(name, data);
    }

    public void addPiece(String name, Object data) {
        ViewGroup piece = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.rce_tab_crumb_piece, pieces, false);
        ((TextView) piece.getChildAt(1)).setText(name);
        piece.setOnClickListener(v -> {
            if (listener != null) listener.onPieceClick(data);
        });
        pieces.addView(piece);
    }

    public View getPieceView(int position) {
        return pieces.getChildAt(position);
    }

    public void setOnPieceClickListener(OnPieceClickListener listener) {
        this.listener = listener;
    }

    /**
     * Scrolls so the piece at position is centred, as far as the row allows.
     */
    public void scrollToChildByPosition(int position) {
        View piece = pieces.getChildAt(position);
        if (piece != null) {
            smoothScrollTo(piece.getLeft() - (getWidth() - piece.getWidth()) / 2, 0);
        }
    }
}
