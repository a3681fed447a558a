// Stand-in for MPAndroidChart's BarEntry, which is not served here.
package com.github.mikephil.charting.data;

/**
 * One bar of a bar chart, at position x with height y.
 */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
