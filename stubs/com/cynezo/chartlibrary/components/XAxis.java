// Stand-in for the chart library (package com.cynezo.chartlibrary.components), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.components;

/**
 * The x axis of a bar chart: where its labels are drawn and the space kept between them
 * (in characters).
 */
public class XAxis extends ComponentBase {
    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.BOTTOM;

    private int spaceBetweenLabels = 4;

    public void a(XAxisPosition position) {
        this.position = position;
    }

    public void a(int spaceBetweenLabels) {
        this.spaceBetweenLabels = spaceBetweenLabels;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }
}
