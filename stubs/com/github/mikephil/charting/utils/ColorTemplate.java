// Stand-in for MPAndroidChart's ColorTemplate, which is not served here.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * Predefined chart colours.
 */
public final class ColorTemplate {

    private ColorTemplate() {
    }

    /**
     * Returns the Holo blue, #33B5E5.
     */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
