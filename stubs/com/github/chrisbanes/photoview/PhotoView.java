// Stand-in for PhotoView (com.github.chrisbanes:PhotoView), which no registry here serves:
// an ImageView for the zoomable picture, with the constructor a layout inflates it by (no zoom gestures).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
