/*
 * Makes an ImageView square from its width. onMeasure measures normally, then sets the height
 * equal to the measured width.
 */
package com.cyrero.app.SupportRes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// An ImageView kept square: its height follows its measured width.
public class SquareImage extends ImageView {

    public SquareImage(Context context) {
        super(context);
    }

    public SquareImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getMeasuredWidth is only valid once super has measured. For example, 200 wide and 80
        // high becomes 200 by 200.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = getMeasuredWidth();
        setMeasuredDimension(size, size);
    }
}
