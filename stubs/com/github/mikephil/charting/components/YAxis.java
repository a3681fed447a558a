// Stand-in for MPAndroidChart's YAxis, which is not served here.
package com.github.mikephil.charting.components;

/**
 * A y axis of a chart, left or right. It adds nothing to AxisBase.
 */
public class YAxis extends AxisBase {
}
