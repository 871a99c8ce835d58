// Stand-in for the chart library (package com.cynezo.chartlibrary.data), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.data;

import java.util.List;

/**
 * The data of a bar chart.
 */
public class a_2 extends ChartData<com.cynezo.chartlibrary.d.b.a_2> {
    public a_2(List<String> xVals, List<com.cynezo.chartlibrary.d.b.a_2> dataSets) {
        super(xVals, dataSets);
    }
}
