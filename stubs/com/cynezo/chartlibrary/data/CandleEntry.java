// Stand-in for the chart library (package com.cynezo.chartlibrary.data), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.data;

/**
 * A candle's entry; a() is its high value.
 */
public class CandleEntry extends Entry {
    private float high;

    public CandleEntry(float high, int xIndex) {
        super(high, xIndex);
        this.high = high;
    }

    public float a() {
        return high;
    }
}
