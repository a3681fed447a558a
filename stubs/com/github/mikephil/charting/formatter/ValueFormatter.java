// Stand-in for MPAndroidChart's ValueFormatter, which is not served here.
package com.github.mikephil.charting.formatter;

/**
 * Turns a chart value into the text shown for it.
 */
public abstract class ValueFormatter {

    public abstract String getFormattedValue(float value);
}
