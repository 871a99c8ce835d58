// Stand-in for the chart library (package com.cynezo.chartlibrary.g), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.g;

import android.graphics.RectF;

/**
 * The area of the view that a chart draws its data in (handed to value formatters).
 */
public class h {
    private RectF contentRect;

    public h(RectF contentRect) {
        this.contentRect = contentRect;
    }

    public RectF getContentRect() {
        return contentRect;
    }
}
