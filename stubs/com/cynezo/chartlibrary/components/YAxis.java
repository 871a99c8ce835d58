// Stand-in for the chart library (package com.cynezo.chartlibrary.components), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.components;

import com.cynezo.chartlibrary.b.h;

/**
 * A y axis of a bar chart: shown or not, grid lines, label count and formatter, and the space
 * above the highest value (percent of the range).
 */
public class YAxis extends ComponentBase {
    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private boolean enabled = true;

    private boolean drawGridLines = true;

    private int labelCount = 6;

    private boolean forceLabels;

    private h formatter;

    private YAxisLabelPosition labelPosition = YAxisLabelPosition.OUTSIDE_CHART;

    private float spaceTop = 10f;

    /** Draw grid lines. */
    public void a(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    /** Show the axis. */
    public void b(boolean enabled) {
        this.enabled = enabled;
    }

    public void a(int labelCount, boolean force) {
        this.labelCount = labelCount;
        this.forceLabels = force;
    }

    public void a(h formatter) {
        this.formatter = formatter;
    }

    public void a(YAxisLabelPosition labelPosition) {
        this.labelPosition = labelPosition;
    }

    public void c(float spaceTopPercent) {
        this.spaceTop = spaceTopPercent;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDrawGridLines() {
        return drawGridLines;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabels() {
        return forceLabels;
    }

    public h getFormatter() {
        return formatter;
    }

    public YAxisLabelPosition getLabelPosition() {
        return labelPosition;
    }

    public float getSpaceTop() {
        return spaceTop;
    }
}
