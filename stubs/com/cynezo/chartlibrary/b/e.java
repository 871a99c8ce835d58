// Stand-in for the chart library (package com.cynezo.chartlibrary.b), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.b;

import com.cynezo.chartlibrary.data.Entry;

import java.text.DecimalFormat;

/**
 * Writes a percentage with one decimal and a percent sign, e.g. 12.34 -> "12.3 %".
 */
public class e implements f {
    private DecimalFormat format = new DecimalFormat("###,###,##0.0");

    @Override
    public String a(float value, Entry entry, int dataSetIndex, com.cynezo.chartlibrary.g.h viewPortHandler) {
        return format.format(value) + " %";
    }
}
