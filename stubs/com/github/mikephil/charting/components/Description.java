// Stand-in for MPAndroidChart's Description, which is not served here.
package com.github.mikephil.charting.components;

/**
 * The description text of a chart. Nothing is drawn, so it keeps nothing.
 */
public class Description {

    public void setEnabled(boolean enabled) {
    }
}
