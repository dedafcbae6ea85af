// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves:
// the horizontal axis (vertical grid lines).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
