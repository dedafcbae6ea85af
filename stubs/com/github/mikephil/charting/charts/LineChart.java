// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves:
// a plain View that draws the grid of its axes (dashed when asked) between their set minimum and maximum, and
// the lines of its data over them (the no-data text until it has data). Touch, zoom and the marker are not done.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.rgb(140, 234, 255));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Touch would highlight an entry; there are none. */
    public void setTouchEnabled(boolean enabled) {
    }

    /** Pinch zoom would scale the data; there is none. */
    public void setPinchZoom(boolean enabled) {
    }

    /** The marker is shown over a highlighted entry; there are none. */
    public void setMarker(MarkerView marker) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        if (xAxis.isEnabled()) {
            for (float value : xAxis.getGridValues()) {
                float x = width * fraction(xAxis, value);
                dash(xAxis);
                canvas.drawLine(x, 0, x, height, gridPaint);
            }
        }
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled()) {
                continue;
            }
            for (float value : axis.getGridValues()) {
                float y = height - height * fraction(axis, value);
                dash(axis);
                canvas.drawLine(0, y, width, y, gridPaint);
            }
            if (axis.isDrawZeroLineEnabled() && axis.getAxisMinimum() <= 0 && axis.getAxisMaximum() > 0) {
                float y = height - height * fraction(axis, 0);
                gridPaint.setPathEffect(null);
                canvas.drawLine(0, y, width, y, gridPaint);
            }
        }
        // The grid above is drawn even when there is no data, whereas MPAndroidChart shows only
        // the no-data text then.
        if (data == null) {
            canvas.drawText("No chart data available.", width / 2, height / 2, textPaint);
            return;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = data.getDataSetByIndex(i);
            // Only straight segments between successive entries are drawn. MPAndroidChart by
            // default also draws circles at the entries, value labels, axis labels, a legend and a
            // description.
            for (int j = 1; j < set.getEntryCount(); j++) {
                Entry a = set.getEntryForIndex(j - 1);
                Entry b = set.getEntryForIndex(j);
                canvas.drawLine(width * fraction(xAxis, a.getX()), height - height * fraction(axisLeft, a.getY()),
                        width * fraction(xAxis, b.getX()), height - height * fraction(axisLeft, b.getY()), linePaint);
            }
        }
    }

    /**
     * An unset minimum or maximum reads as 0 here, so with neither set every point falls at
     * fraction 0, on the left or bottom edge. MPAndroidChart instead derives the missing bounds
     * from the data.
     */
    private static float fraction(AxisBase axis, float value) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return range == 0 ? 0 : (value - axis.getAxisMinimum()) / range;
    }

    private void dash(AxisBase axis) {
        float[] dash = axis.getGridDash();
        gridPaint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
    }
}
