// Stand-in for MPAndroidChart's IBarDataSet, which is not served here.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * A data set of a bar chart, as BarData holds it.
 */
public interface IBarDataSet {

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    String getLabel();

    List<Integer> getColors();
}
