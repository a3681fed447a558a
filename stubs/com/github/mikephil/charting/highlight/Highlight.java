// Stand-in for MPAndroidChart's Highlight, which is not served here.
package com.github.mikephil.charting.highlight;

/**
 * A selected value of a chart: its x position and the index of its data set.
 */
public class Highlight {

    private final float x;
    private final int dataSetIndex;

    public Highlight(float x, int dataSetIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
