// Stand-in for the ArcGIS Runtime for Android 10.x class of the same name, written for this
// project (members the project calls only).
package com.esri.core.symbol;

/** A solid line of one colour and width (pixels). */
public class SimpleLineSymbol implements Symbol {
    private final int color;
    private final float width;

    public SimpleLineSymbol(int color, float width) {
        this.color = color;
        this.width = width;
    }

    public int getColor() {
        return color;
    }
}
