// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves:
// a point with a high value (the marker shows it).
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    private final float high;

    public CandleEntry(float x, float shadowH, float shadowL, float open, float close) {
        super(x, (shadowH + shadowL) / 2f);
        // Only the high is kept here, while MPAndroidChart also keeps the low, open and close with
        // getters.
        this.high = shadowH;
    }

    public float getHigh() {
        return high;
    }
}
