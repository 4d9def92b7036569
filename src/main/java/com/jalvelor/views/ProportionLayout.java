/*
 * A FrameLayout that forces its size to a height-to-width ratio read from layout attributes, then
 * measures its children inside that box. When a nonzero ratio is set, it takes the side its parent
 * allows, the width for designBy 0 or the height for designBy 1, and derives the other side from
 * it; a ratio of 0 leaves measuring untouched.
 */
package com.jalvelor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jalvelor.activity.R;

/**
 * 强制按照指定比例摆放子view的FrameLayout
 */
public class ProportionLayout extends FrameLayout {
    //无意义
    public static final float DEFAULT_ASPECT_RATIO = 0;
    //默认参照宽设计
    public static final int DEFAULT_DESIGN_BY = 0;

    //宽高比
    float aspectRatio;
    //是否参照宽进行设计，0参照宽1参照高
    int designBy;

    public ProportionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read from the FreeImageView styleable: the ratio and the design axis.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FreeImageView);
        aspectRatio = typedArray.getFloat(R.styleable.FreeImageView_aspectRatio, DEFAULT_ASPECT_RATIO);
        designBy = typedArray.getInt(R.styleable.FreeImageView_designBy, DEFAULT_DESIGN_BY);
        typedArray.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //无意义则not change
        if (aspectRatio != DEFAULT_ASPECT_RATIO) {
            // With size 0 as the default, an unspecified spec gives 0 here, so the derived side is
            // 0 too.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            if (designBy == 0) {
                int childWidthSize = getMeasuredWidth();
                //高度根据使用的宽度比例计算设置
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
                // A width of 300 and a ratio of 0.5 give an exact height of 150.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (childWidthSize * aspectRatio), MeasureSpec.EXACTLY);
            } else if (designBy == 1) {
                int childHeightSize = getMeasuredHeight();
                //在高度确定的前提下，宽度根据比例调整
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) ((1f * childHeightSize) / aspectRatio), MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
            }
        }
        // Children are measured against the exact specs built above, while any designBy other than
        // 0 or 1 passes the parent's specs through.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
