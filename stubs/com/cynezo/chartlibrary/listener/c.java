// Stand-in for the chart library (package com.cynezo.chartlibrary.listener), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.listener;

import com.cynezo.chartlibrary.data.Entry;

/**
 * Told when a value is selected by a tap (a(entry, ...)) or the selection is cleared (a()).
 */
public interface c {
    void a(Entry e, int dataSetIndex, com.cynezo.chartlibrary.c.d h);

    void a();
}
