/*
 * Makes an ImageButton square from its width. onMeasure lets ImageButton measure normally, then
 * replaces both dimensions with the measured width.
 */
package com.cyrero.app.SupportRes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

// An ImageButton kept square: its height follows its measured width.
public class SquareButtonWidth extends ImageButton {

    public SquareButtonWidth(Context context) {
        super(context);
    }

    public SquareButtonWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super must run first, because getMeasuredWidth is only valid after measuring. For
        // example, a result 48 wide and 120 high becomes 48 by 48.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = getMeasuredWidth();
        setMeasuredDimension(size, size);
    }
}
