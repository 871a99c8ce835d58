// Stand-in for the chart library (package com.cynezo.chartlibrary.data), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices of a pie chart.
 */
public class PieDataSet extends DataSet<Entry> {
    private float sliceSpace;

    private float selectionShift = 18f;

    public PieDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /** Space between slices in dp. */
    public void a(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    /** How far (dp) a selected slice moves out. */
    public void c(float selectionShift) {
        this.selectionShift = selectionShift;
    }

    public void a(List<Integer> colors) {
        this.colors = new ArrayList<Integer>(colors);
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public float getSelectionShift() {
        return selectionShift;
    }
}
