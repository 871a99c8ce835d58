// Stand-in for the chart library (package com.cynezo.chartlibrary.b), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.b;

import com.cynezo.chartlibrary.components.YAxis;

/**
 * Formats a y axis label.
 */
public interface h {
    String a(float value, YAxis yAxis);
}
