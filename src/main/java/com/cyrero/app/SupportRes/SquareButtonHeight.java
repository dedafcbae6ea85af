/*
 * Makes an ImageButton square from its height. onMeasure lets ImageButton measure normally, then
 * replaces both dimensions with the measured height.
 */
package com.cyrero.app.SupportRes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

// An ImageButton kept square: its width follows its measured height.
public class SquareButtonHeight extends ImageButton {

    public SquareButtonHeight(Context context) {
        super(context);
    }

    public SquareButtonHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super must run first, because getMeasuredHeight is only valid after measuring. For
        // example, a result 120 wide and 48 high becomes 48 by 48.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = getMeasuredHeight();
        setMeasuredDimension(size, size);
    }
}
