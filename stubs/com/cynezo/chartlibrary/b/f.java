// Stand-in for the chart library (package com.cynezo.chartlibrary.b), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.b;

import com.cynezo.chartlibrary.data.Entry;

/**
 * Formats a value written on the chart.
 */
public interface f {
    String a(float value, Entry entry, int dataSetIndex, com.cynezo.chartlibrary.g.h viewPortHandler);
}
