package com.velnenor.androidapp.common.view.scroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.androidapp.common.R;

/**
 * A ViewGroup that places each child at the point (x, y) of its {@link LayoutParams}. The
 * gravity tells which point of the child lies there: its left/top edge (the default), its centre
 * or its right/bottom edge. Children may overlap like layers.
 */
public class LayerView extends ViewGroup {

    private int mWidthMeasureSpec;

    private int mHeightMeasureSpec;

    /**
     * Per-child layout information: size, position and gravity.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * The x position, in pixels.
         */
        public int x;

        /**
         * The y position, in pixels.
         */
        public int y;

        /**
         * Which point of the child is placed at (x, y), see {@link Gravity}.
         */
        public int gravity;

        /**
         * Creates params for a child centred on (x, y).
         */
        public LayoutParams(int width, int height, int x, int y) {
            this(width, height, x, y, Gravity.CENTER);
        }

        /**
         * Creates params with the given size, position and gravity.
         */
        public LayoutParams(int width, int height, int x, int y, int gravity) {
            super(width, height);
            this.x = x;
            this.y = y;
            this.gravity = gravity;
        }

        /**
         * Reads the params from the attributes of R.styleable.LayerView_Layout.
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                    R.styleable.LayerView_Layout);
            x = styledAttributes.getDimensionPixelOffset(R.styleable.LayerView_Layout_layout_x, 0);
            y = styledAttributes.getDimensionPixelOffset(R.styleable.LayerView_Layout_layout_y, 0);
            gravity = styledAttributes.getInt(R.styleable.LayerView_Layout_layout_gravity,
                    Gravity.NO_GRAVITY);
            styledAttributes.recycle();
        }

        /**
         * Copies the params; position and gravity only from another LayerView params.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                LayoutParams params = (LayoutParams) source;
                x = params.x;
                y = params.y;
                gravity = params.gravity;
            }
        }
    }

    public LayerView(Context context) {
        this(context, null);
    }

    public LayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidthMeasureSpec = widthMeasureSpec;
        mHeightMeasureSpec = heightMeasureSpec;
        int maxRight = 0;
        int maxBottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child);
                maxRight = Math.max(maxRight, getChildLeft(child) + child.getMeasuredWidth());
                maxBottom = Math.max(maxBottom, getChildTop(child) + child.getMeasuredHeight());
            }
        }
        maxRight = Math.max(maxRight + getPaddingRight(), getSuggestedMinimumWidth());
        maxBottom = Math.max(maxBottom + getPaddingBottom(), getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(maxRight, widthMeasureSpec),
                resolveSize(maxBottom, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                layoutChild(child);
            }
        }
    }

    /**
     * Measures a child against the last measure specs of this view.
     *
     * @param child the child
     */
    public void measureChild(View child) {
        measureChild(child, mWidthMeasureSpec, mHeightMeasureSpec);
    }

    /**
     * Places a measured child at the position of its params.
     *
     * @param child the child
     */
    public void layoutChild(View child) {
        int left = getChildLeft(child);
        int top = getChildTop(child);
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    /**
     * Adds a child during a layout pass without requesting another layout.
     *
     * @param child the child
     * @param params its params
     * @param preventRequestLayout true to not request a layout
     * @return true if the child was added
     */
    public boolean addViewInLayout(View child, ViewGroup.LayoutParams params,
            boolean preventRequestLayout) {
        return super.addViewInLayout(child, -1, params, preventRequestLayout);
    }

    private int getChildLeft(View child) {
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        int gravity = Gravity.getAbsoluteGravity(params.gravity, getLayoutDirection());
        int left = getPaddingLeft() + params.x;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                return left - child.getMeasuredWidth() / 2;
            case Gravity.RIGHT:
                return left - child.getMeasuredWidth();
            default:
                return left;
        }
    }

    private int getChildTop(View child) {
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        int top = getPaddingTop() + params.y;
        switch (params.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                return top - child.getMeasuredHeight() / 2;
            case Gravity.BOTTOM:
                return top - child.getMeasuredHeight();
            default:
                return top;
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, Gravity.NO_GRAVITY);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }
}
