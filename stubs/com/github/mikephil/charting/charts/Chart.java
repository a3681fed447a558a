// Stand-in for MPAndroidChart's Chart base class, which is not served here.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * A chart view that holds the data it is given. Nothing is drawn, so setters that only change
 * drawing do nothing.
 */
public abstract class Chart<T> extends View {

    private final Description description = new Description();
    private T data;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
    }

    public Description getDescription() {
        return description;
    }
}
