/*
 * Builds a settings-style row as a RelativeLayout that creates its own children in code: left
 * icon, right icon, and left, center and right text views, all configured from XML attributes read
 * once in the constructor. The constructor must read the attributes before creating the paints and
 * views, since both read the fields that getAttr fills. dispatchDraw adds thin divider lines
 * according to the divider type. The public setters change the children afterwards and return
 * this, so calls can be chained. A click on the whole row is forwarded to OnViewClickListener.
 */
package cn.altalor.rce.kit.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.utils.SystemUtil;

import io.rong.imkit.utilities.RongUtils;

/**
 * 公共组件类
 */
public class CommonTextView extends RelativeLayout {

    /**
     * Values for the dividerLineType attribute, which dispatchDraw compares by equality: BOTH
     * draws top and bottom, and NONE or any other number draws neither.
     */
    public static final int TOP = 1;
    public static final int BOTTOM = 2;
    public static final int NONE = 0;
    public static final int BOTH = 3;
    /**
     * Default divider type, used when the dividerLineType attribute is absent.
     */
    private static final int DEFAULT_DIVIDER = BOTTOM;
    /**
     * These three sizes start in dp and are converted to pixels in the constructor, before they
     * serve as attribute defaults.
     */
    private int defaultTextSize = 14;
    private int defaultColor = 0xff333333;
    private int defaultMargin = 10;
    /**
     * Kept in dp and converted only in initLeftIcon, unlike defaultMargin.
     */
    private int leftIconMargin = 0;
    /**
     * Width and height in pixels (80dp after conversion) that setLeftImg gives the left icon.
     */
    private int defaultWH = 80;
    private int mDefaultDividerLineColor = 0xfff8f8f8;
    private int mDividerLineType;

    /**
     * Recomputed from mDividerLineType on every dispatchDraw, so changing the type only needs a
     * redraw.
     */
    private boolean mIsShowTopDivider, mIsShowBottomDivider;
    private Paint mBottomDividerPaint, mTopDividerPaint;

    /**
     * special attribute
     */
    private int mLeftTextSize, mRightTextSize;
    private int mCenterTextSize, mCenterTextColor;
    private int mLeftTextColor, mRightTextColor;
    private Drawable leftIconRes, rightIconRes, centerIconRes;
    /**
     * These stay null until the init methods run; getParams then creates fresh WRAP_CONTENT
     * params.
     */
    private RelativeLayout.LayoutParams leftViewParams, rightViewParams, centerViewParams;
    private RelativeLayout.LayoutParams leftImgParams, rightImgParams;

    private Context mContext;

    /**
     * 左侧图片显示
     */
    private AppCompatImageView mLeftImgView;
    /**
     * 右侧图片显示
     */
    private AppCompatImageView mRightImgView;

    private AppCompatTextView mLeftView, mRightView, mCenterView;

    private OnViewClickListener mOnViewClickListener;

    /**
     * Null when the attribute is absent; setText(null) then shows empty text.
     */
    private String mLeftTextString;
    private String mCenterTextString;
    private String mRightTextString;


    public CommonTextView(Context context) {
        this(context, null);
    }

    public CommonTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Converting before getAttr makes the fallback values pixels. A value given through
        // default_margin is read with getInteger and goes unconverted into setMargins, so it
        // counts as raw pixels.
        defaultTextSize = RongUtils.dip2px(defaultTextSize);
        defaultMargin = RongUtils.dip2px(defaultMargin);
        defaultWH = RongUtils.dip2px(defaultWH);
        getAttr(context, attrs);
        initPaint();
        initView();
    }

    /**
     * 获取attribute
     *
     * @param context
     * @param attrs
     */
    private void getAttr(Context context, AttributeSet attrs) {
        // When attrs is null (the one-argument constructor), every read below falls back to its
        // default.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonTextView);
        if (mTypedArray != null) {

            mLeftTextString = mTypedArray.getString(R.styleable.CommonTextView_left_label);
            mRightTextString = mTypedArray.getString(R.styleable.CommonTextView_right_label);
            defaultMargin = mTypedArray.getInteger(R.styleable.CommonTextView_default_margin, defaultMargin);
            // Defaults to 0 dp, which leaves no gap between the left icon and the left text beyond
            // the text's own margin.
            leftIconMargin = mTypedArray.getInteger(R.styleable.CommonTextView_leftIcon_margin, 0);
            mCenterTextString = mTypedArray.getString(R.styleable.CommonTextView_center_label);
            // Sizes arrive in pixels. The init methods pass them through SystemUtil.px2dp, because
            // setTextSize(float) reads its argument in scaled units.
            mLeftTextSize = mTypedArray.getDimensionPixelSize(R.styleable.CommonTextView_leftTextSize, defaultTextSize);
            mRightTextSize = mTypedArray.getDimensionPixelSize(R.styleable.CommonTextView_rightTextSize, defaultTextSize);
            mCenterTextSize = mTypedArray.getDimensionPixelSize(R.styleable.CommonTextView_centerTextSize, defaultTextSize);
            mLeftTextColor = mTypedArray.getColor(R.styleable.CommonTextView_leftTextColor, defaultColor);
            mCenterTextColor = mTypedArray.getColor(R.styleable.CommonTextView_centerTextColor, defaultColor);
            mRightTextColor = mTypedArray.getColor(R.styleable.CommonTextView_rightTextColor, defaultColor);
            leftIconRes = mTypedArray.getDrawable(R.styleable.CommonTextView_leftIconRes);
            centerIconRes = mTypedArray.getDrawable(R.styleable.CommonTextView_centerIconRes);
            rightIconRes = mTypedArray.getDrawable(R.styleable.CommonTextView_rightIconRes);
            // Without the attribute, only the bottom divider is drawn.
            mDividerLineType = mTypedArray.getInt(R.styleable.CommonTextView_dividerLineType, DEFAULT_DIVIDER);
        }
        mTypedArray.recycle();
    }

    /**
     * Reuses existing params. The first time each text view is built the field is null, so the
     * view gets new WRAP_CONTENT params.
     */
    private RelativeLayout.LayoutParams getParams(RelativeLayout.LayoutParams params) {
        return params == null ? new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) : params;
    }

    /**
     * Children link by id: the left text sits right of the left icon, the right text sits left of
     * the right icon, and the center text fills the space between the two texts.
     */
    private void initView() {
        this.setBackgroundColor(getContext().getResources().getColor(R.color.color_white));
        initLeftIcon();
        initRightIcon();
        initLeftTextView();
        initCenterTextView();
        initRightTextView();
    }

    private void initPaint() {
        //顶部分割线
        mTopDividerPaint = new Paint();
        mTopDividerPaint.setColor(mDefaultDividerLineColor);
        mTopDividerPaint.setAntiAlias(true);
        // A 0.5dp stroke gives a hairline divider.
        mTopDividerPaint.setStrokeWidth(RongUtils.dip2px(0.5f));
        //底部分割线
        mBottomDividerPaint = new Paint();
        mBottomDividerPaint.setColor(mDefaultDividerLineColor);
        mBottomDividerPaint.setAntiAlias(true);
        mBottomDividerPaint.setStrokeWidth(RongUtils.dip2px(0.5f));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Runs after super.dispatchDraw so the lines are painted over the children.
        mIsShowTopDivider = (TOP == mDividerLineType || BOTH == mDividerLineType);
        mIsShowBottomDivider = (BOTTOM == mDividerLineType || BOTH == mDividerLineType);
        if (mIsShowTopDivider) {
            drawTopDivider(canvas);
        }
        if (mIsShowBottomDivider) {
            drawBottomDivider(canvas);
        }
    }

    /**
     * 绘制顶部分割线
     *
     * @param canvas
     */
    private void drawTopDivider(Canvas canvas) {
        // Zero indent, start and end make the line span the full width.
        drawDivider(canvas, true, 0, 0, 0, mTopDividerPaint);
    }

    /**
     * 绘制底部分割线
     *
     * @param canvas the canvas of drawing
     */
    private void drawBottomDivider(Canvas canvas) {
        drawDivider(canvas, false, 0, 0, 0, mBottomDividerPaint);
    }

    /**
     * 绘制分割线
     *
     * @param canvas 对应的画布
     * @param top    是否为顶部分割线
     * @param left   分割线两端的缩进，非0时同时用于起点和终点
     * @param start  分割线起点
     * @param end    分割线终点
     * @param paint  对应的画笔
     */
    private void drawDivider(Canvas canvas, boolean top, int left, int start, int end, Paint paint) {
        // A nonzero left overrides both ends. With left=16 the line runs from x=16 to width-16.
        // With left=0, start=8 and end=4 it runs from 8 to width-4.
        int startX = left != 0 ? left : start;
        int endX = left != 0 ? left : end;
        // The top line lies at y=0 and the bottom line at the view's height, so both sit on the
        // edges of the view.
        canvas.drawLine(startX, top ? 0 : getHeight(), getWidth() - endX, top ? 0 : getHeight(), paint);
    }

    /**
     * 初始化左边图片
     */
    private void initLeftIcon() {
        mLeftImgView = new AppCompatImageView(getContext());
        leftImgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Converted here because leftIconMargin is in dp.
        leftImgParams.rightMargin = RongUtils.dip2px(leftIconMargin);
        leftImgParams.addRule(ALIGN_PARENT_LEFT, TRUE);
        leftImgParams.addRule(CENTER_VERTICAL, TRUE);
        mLeftImgView.setId(R.id.leftImgId);
        mLeftImgView.setLayoutParams(leftImgParams);
        // With no drawable the wrap-content image view measures to zero, so the left text starts
        // at the parent's left edge plus its margin.
        if (leftIconRes != null) {
            mLeftImgView.setImageDrawable(leftIconRes);
        }
        addView(mLeftImgView);
    }

    /**
     * 初始化右边图片
     */
    private void initRightIcon() {
        mRightImgView = new AppCompatImageView(getContext());
        rightImgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightImgParams.addRule(CENTER_VERTICAL, TRUE);
        rightImgParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        mRightImgView.setId(R.id.rightImgId);
        mRightImgView.setLayoutParams(rightImgParams);
        if (rightIconRes != null) {
            mRightImgView.setImageDrawable(rightIconRes);
        }
        addView(mRightImgView);
    }


    /**
     * 初始化左侧TextView
     */
    private void initLeftTextView() {
        mLeftView = new AppCompatTextView(getContext());
        mLeftView.setId(R.id.leftViewId);
        leftViewParams = getParams(leftViewParams);
        leftViewParams.addRule(RIGHT_OF, R.id.leftImgId);
        leftViewParams.addRule(CENTER_VERTICAL, TRUE);
        leftViewParams.setMargins(defaultMargin, 0, defaultMargin, 0);
        mLeftView.setLayoutParams(leftViewParams);
        mLeftView.setText(mLeftTextString);
        mLeftView.setTextColor(mLeftTextColor);
        mLeftView.setTextSize(SystemUtil.px2dp(getContext(), mLeftTextSize));
        //添加到当前View中
        addView(mLeftView);
    }

    /**
     * 初始化中间位置TextView
     */
    private void initCenterTextView() {
        mCenterView = new AppCompatTextView(getContext());
        mCenterView.setId(R.id.centerViewId);
        centerViewParams = getParams(centerViewParams);
        centerViewParams.addRule(CENTER_VERTICAL, TRUE);
        // Constrained on both sides, the center text takes the gap between the left and right
        // texts.
        centerViewParams.addRule(RIGHT_OF, R.id.leftViewId);
        centerViewParams.addRule(LEFT_OF, R.id.rightViewId);
        centerViewParams.setMargins(defaultMargin, 0, defaultMargin, 0);
        mCenterView.setLayoutParams(centerViewParams);
        mCenterView.setText(mCenterTextString);
        mCenterView.setTextColor(mCenterTextColor);
        mCenterView.setTextSize(SystemUtil.px2dp(getContext(), mCenterTextSize));
        // Draws the optional center icon before the text; a null drawable shows nothing.
        mCenterView.setCompoundDrawablesWithIntrinsicBounds(centerIconRes, null, null, null);
        addView(mCenterView);
    }

    /**
     * 初始化右侧TextView
     */
    private void initRightTextView() {
        mRightView = new AppCompatTextView(getContext());
        mRightView.setId(R.id.rightViewId);
        rightViewParams = getParams(rightViewParams);
        rightViewParams.addRule(CENTER_VERTICAL, TRUE);
        // The right text is anchored to the right icon, which sits at the parent's right edge.
        rightViewParams.addRule(LEFT_OF, R.id.rightImgId);
        rightViewParams.setMargins(defaultMargin, 0, defaultMargin, 0);
        mRightView.setLayoutParams(rightViewParams);
        mRightView.setText(mRightTextString);
        mRightView.setTextColor(mRightTextColor);
        mRightView.setTextSize(SystemUtil.px2dp(getContext(), mRightTextSize));
        //添加到当前View中
        addView(mRightView);
    }

    /**
     * 设置左侧字符串显示
     *
     * @param leftStr
     */
    public CommonTextView setLeftString(final CharSequence leftStr) {
        // The constructor creates all three text views, so these checks only skip the update if a
        // setter runs during construction.
        if (mLeftView != null) {
            mLeftView.setText(leftStr);
        }
        return this;
    }

    public AppCompatTextView getLeftView() {
        return mLeftView;
    }

    /**
     * 设置中间字符串显示
     *
     * @param centerStr
     */
    public CommonTextView setCenterString(final CharSequence centerStr) {
        if (mCenterView != null) {
            mCenterView.setText(centerStr);
        }
        return this;
    }

    /**
     * 设置右侧字符串显示
     *
     * @param rightStr
     */
    public CommonTextView setRightString(final CharSequence rightStr) {
        if (mRightView != null) {
            mRightView.setText(rightStr);
        }
        return this;
    }

    public CommonTextView setTextBold() {
        // Only the left text becomes bold; the center and right texts keep their typeface.
        mLeftView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        return this;
    }

    /**
     * 设置左边图片的尺寸和边距
     *
     * @param imagePath
     */
    public CommonTextView setLeftImg(String imagePath) {
        // Only resizes the left icon to a defaultWH square and sets its right margin; the image
        // itself is left unchanged.
        leftImgParams.width = defaultWH;
        leftImgParams.height = defaultWH;
        // Replaces the right margin that initLeftIcon derived from leftIconMargin with
        // defaultMargin.
        leftImgParams.setMargins(0, 0, defaultMargin, 0);
        mLeftImgView.setLayoutParams(leftImgParams);
        return this;
    }

    /**
     * 设置左边的图片
     *
     * @param drawable
     */
    public CommonTextView setLeftImg(Drawable drawable) {
        leftImgParams.width = defaultWH;
        leftImgParams.height = defaultWH;
        leftImgParams.setMargins(0, 0, defaultMargin, 0);
        mLeftImgView.setLayoutParams(leftImgParams);
        mLeftImgView.setImageDrawable(drawable);
        return this;
    }


    /**
     * 设置右侧图片。
     *
     * @param drawable
     * @return
     */
    public CommonTextView setRightImg(Drawable drawable) {
        // 50 raw pixels, not converted from dp like defaultWH, so the visible size varies with
        // screen density.
        rightImgParams.width = 50;
        rightImgParams.height = 50;
        mRightImgView.setLayoutParams(rightImgParams);
        mRightImgView.setImageDrawable(drawable);
        return this;
    }

    /**
     * 设置CommmonTextView的单击事件
     *
     * @param listener
     */
    public CommonTextView setOnViewClickListener(OnViewClickListener listener) {
        // The listener covers the whole row; passing null removes the row's click handler.
        mOnViewClickListener = listener;
        if (mOnViewClickListener != null) {
            this.setOnClickListener(v -> mOnViewClickListener.onClickListener(CommonTextView.this));
        } else {
            this.setOnClickListener(null);
        }
        return this;
    }

    /**
     * @desc: View的点击事件回调
     */
    public interface OnViewClickListener {
        /**
         * Receives the clicked row itself, so one listener can serve several rows.
         */
        void onClickListener(CommonTextView mCommonTextView);
    }
}
