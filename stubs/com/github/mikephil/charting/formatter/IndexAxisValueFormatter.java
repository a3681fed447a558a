// Stand-in for MPAndroidChart's IndexAxisValueFormatter, which is not served here.
package com.github.mikephil.charting.formatter;

/**
 * An axis formatter that names each axis position. The app subclasses it and gives the names in
 * its own getFormattedValue, so it adds nothing here.
 */
public abstract class IndexAxisValueFormatter extends ValueFormatter {
}
