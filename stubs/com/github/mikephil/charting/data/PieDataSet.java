// Stand-in for MPAndroidChart's PieDataSet, which is not served here.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices of a pie chart with their label and colours.
 */
public class PieDataSet {

    private final List<PieEntry> values;
    private final String label;
    private List<Integer> colors = new ArrayList<>();

    public PieDataSet(List<PieEntry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public List<PieEntry> getValues() {
        return values;
    }

    public int getEntryCount() {
        return values.size();
    }

    public PieEntry getEntryForIndex(int index) {
        return values.get(index);
    }

    public String getLabel() {
        return label;
    }

    public void setColors(List<Integer> colors) {
        // Copies the list, unlike MPAndroidChart, which keeps the list given.
        this.colors = new ArrayList<>(colors);
    }

    public List<Integer> getColors() {
        return colors;
    }

    /**
     * These four setters keep nothing, unlike MPAndroidChart.
     */
    public void setDrawIcons(boolean enabled) {
    }

    public void setSliceSpace(float spaceDp) {
    }

    public void setIconsOffset(MPPointF offset) {
    }

    public void setSelectionShift(float shiftDp) {
    }
}
