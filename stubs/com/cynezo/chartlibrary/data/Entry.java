// Stand-in for the chart library (package com.cynezo.chartlibrary.data), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.data;

/**
 * One value (b()) at an x index (a position in the chart's x labels).
 */
public class Entry {
    private float value;

    private int xIndex;

    public Entry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }

    public float b() {
        return value;
    }

    public int getXIndex() {
        return xIndex;
    }
}
