// Stand-in for MPAndroidChart's PercentFormatter, which is not served here.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

/**
 * Shows a value as a percentage with one decimal, for example 75 as "75.0 %".
 */
public class PercentFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return String.format(Locale.US, "%.1f %%", value);
    }
}
