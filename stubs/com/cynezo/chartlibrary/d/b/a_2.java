// Stand-in for the chart library (package com.cynezo.chartlibrary.d.b), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.d.b;

/**
 * A data set of bars.
 */
public interface a_2 extends IDataSet {
    /** Space between bars in percent of a bar's slot. */
    float getBarSpace();
}
