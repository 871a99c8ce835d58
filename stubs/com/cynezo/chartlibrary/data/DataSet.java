// Stand-in for the chart library (package com.cynezo.chartlibrary.data), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.data;

import com.cynezo.chartlibrary.d.b.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries under a label, with the colours they are drawn in (repeated when fewer than entries).
 */
public class DataSet<T extends Entry> implements IDataSet {
    private List<T> entries;

    private String label;

    protected List<Integer> colors = new ArrayList<Integer>();

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(0xFF8CEAFF);
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public float getYValueSum() {
        float sum = 0;
        for (T e : entries) {
            sum += e.b();
        }
        return sum;
    }
}
