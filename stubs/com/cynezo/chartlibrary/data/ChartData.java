// Stand-in for the chart library (package com.cynezo.chartlibrary.data), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.cynezo.chartlibrary.b.f;
import com.cynezo.chartlibrary.d.b.IDataSet;

import java.util.List;

/**
 * The x labels and data sets of a chart, and how values are written on it.
 */
public class ChartData<T extends IDataSet> {
    private List<String> xVals;

    private List<T> dataSets;

    private float valueTextSize = 9f;

    private int valueTextColor = Color.BLACK;

    private Typeface valueTypeface;

    private f valueFormatter;

    public ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    /** Value text size in sp. */
    public void a(float size) {
        valueTextSize = size;
    }

    public void a(Typeface typeface) {
        valueTypeface = typeface;
    }

    public void a(f formatter) {
        valueFormatter = formatter;
    }

    /** Value text colour. */
    public void b(int color) {
        valueTextColor = color;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }

    public f getValueFormatter() {
        return valueFormatter;
    }
}
