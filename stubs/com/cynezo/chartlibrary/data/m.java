// Stand-in for the chart library (package com.cynezo.chartlibrary.data), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.data;

import java.util.Collections;
import java.util.List;

/**
 * The data of a pie chart: one data set, one slice per x label.
 */
public class m extends ChartData<PieDataSet> {
    public m(List<String> xVals, PieDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }
}
