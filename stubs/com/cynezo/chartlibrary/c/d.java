// Stand-in for the chart library (package com.cynezo.chartlibrary.c), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.c;

/**
 * A highlighted value: its x index in a data set.
 */
public class d {
    private int xIndex;

    private int dataSetIndex;

    public d(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
