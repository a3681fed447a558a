// Stand-in for MPAndroidChart's PieEntry, which is not served here.
package com.github.mikephil.charting.data;

/**
 * One slice of a pie chart: a value with a label. The value is kept as y, and x is 0.
 */
public class PieEntry extends Entry {

    private final String label;

    /**
     * @param data extra data for the slice; the app passes null, so it is not kept.
     */
    public PieEntry(float value, String label, Object data) {
        super(0f, value);
        this.label = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }
}
