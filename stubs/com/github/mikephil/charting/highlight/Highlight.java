// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves:
// the touched point a marker is shown for.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
