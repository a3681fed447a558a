package util;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Shows a chart value as an amount in the list's style: "$" and the value rounded to a whole
 * number, for example 1199.6 as "$1200".
 */
public class MoneyValueFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return "$" + Math.round(value);
    }
}
