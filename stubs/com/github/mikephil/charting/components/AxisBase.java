// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves:
// the settings of one axis that LineChart draws its grid from.
package com.github.mikephil.charting.components;

public abstract class AxisBase {
    boolean enabled = true;
    Float axisMinimum;
    Float axisMaximum;
    float granularity = 1f;
    float[] gridDash;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[]{lineLength, spaceLength, phase};
    }

    /** This chart holds no limit lines, so there are none to remove or to draw in front of or behind the data. */
    public void removeAllLimitLines() {
    }

    public void setDrawLimitLinesBehindData(boolean behind) {
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The grid values from the minimum to the maximum in steps of the granularity; none unless both are set. */
    public float[] getGridValues() {
        if (axisMinimum == null || axisMaximum == null || granularity <= 0 || axisMaximum < axisMinimum) {
            return new float[0];
        }
        // Lines fall on every granularity step from the minimum here, so 0 to 10 by 2.5 gives
        // five. MPAndroidChart places them by its label count instead and uses the granularity
        // only as the smallest step.
        int count = (int) ((axisMaximum - axisMinimum) / granularity) + 1;
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = axisMinimum + i * granularity;
        }
        return values;
    }

    public float getAxisMinimum() {
        return axisMinimum == null ? 0f : axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum == null ? 0f : axisMaximum;
    }

    public float[] getGridDash() {
        return gridDash;
    }
}
