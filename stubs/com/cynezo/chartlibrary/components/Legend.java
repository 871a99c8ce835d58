// Stand-in for the chart library (package com.cynezo.chartlibrary.components), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.components;

/**
 * The legend: where it is drawn, the form of its colour marks and its sizes (dp / sp).
 */
public class Legend extends ComponentBase {
    public enum LegendPosition {
        BELOW_CHART_LEFT, ABOVE_CHART_RIGHT, RIGHT_OF_CHART
    }

    public enum LegendForm {
        SQUARE
    }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;

    private LegendForm form = LegendForm.SQUARE;

    private float yEntrySpace, textSize = 10f, formSize = 8f, xEntrySpace = 6f, yOffset = 3f;

    public void a(LegendPosition position) {
        this.position = position;
    }

    public void a(LegendForm form) {
        this.form = form;
    }

    /** Space between entries of a column. */
    public void a(float yEntrySpace) {
        this.yEntrySpace = yEntrySpace;
    }

    /** Text size in sp. */
    public void b(float textSize) {
        this.textSize = textSize;
    }

    /** Size of the colour mark. */
    public void c(float formSize) {
        this.formSize = formSize;
    }

    /** Space between entries of a row. */
    public void d(float xEntrySpace) {
        this.xEntrySpace = xEntrySpace;
    }

    /** Space between the legend and the chart's edge. */
    public void e(float yOffset) {
        this.yOffset = yOffset;
    }

    public LegendPosition getPosition() {
        return position;
    }

    public LegendForm getForm() {
        return form;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    public float getTextSize() {
        return textSize;
    }

    public float getFormSize() {
        return formSize;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public float getYOffset() {
        return yOffset;
    }
}
