// Stand-in for the chart library (package com.cynezo.chartlibrary.data), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.data;

/**
 * A bar's value at an x index.
 */
public class BarEntry extends Entry {
    public BarEntry(float value, int xIndex) {
        super(value, xIndex);
    }
}
