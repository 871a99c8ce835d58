// Stand-in for the chart library (package com.cynezo.chartlibrary.d.b), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.d.b;

import com.cynezo.chartlibrary.data.Entry;

/**
 * What a chart reads from any data set.
 */
public interface IDataSet {
    String getLabel();

    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor(int index);
}
