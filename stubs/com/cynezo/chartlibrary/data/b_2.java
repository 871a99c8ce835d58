// Stand-in for the chart library (package com.cynezo.chartlibrary.data), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.data;

import java.util.List;

/**
 * A data set of bars.
 */
public class b_2 extends DataSet<BarEntry> implements com.cynezo.chartlibrary.d.b.a_2 {
    private float barSpace = 15f;

    public b_2(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    /** Space between bars in percent of a bar's slot. */
    public void a(float barSpacePercent) {
        barSpace = barSpacePercent;
    }

    @Override
    public float getBarSpace() {
        return barSpace;
    }
}
