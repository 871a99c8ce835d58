// Stand-in for the chart library (package com.cynezo.chartlibrary.components), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.components;

import android.graphics.Typeface;

/**
 * What every chart part has: the typeface of its text.
 */
public class ComponentBase {
    private Typeface typeface;

    public void a(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
