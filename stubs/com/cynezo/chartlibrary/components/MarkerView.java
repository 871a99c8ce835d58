// Stand-in for the chart library (package com.cynezo.chartlibrary.components), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.cynezo.chartlibrary.c.d;
import com.cynezo.chartlibrary.data.Entry;

/**
 * A view drawn over the selected value: the layout given is inflated into it; subclasses fill it
 * for an entry and say where it sits relative to the touched point.
 */
public abstract class MarkerView extends RelativeLayout {
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public abstract void refreshContent(Entry e, d highlight);

    public abstract int getXOffset(float xpos);

    public abstract int getYOffset(float ypos);
}
