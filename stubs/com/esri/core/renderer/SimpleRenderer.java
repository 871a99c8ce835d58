// Stand-in for the ArcGIS Runtime for Android 10.x class of the same name, written for this
// project (members the project calls only).
package com.esri.core.renderer;

import com.esri.core.symbol.Symbol;

/** Draws every graphic that has no symbol of its own with one symbol. */
public class SimpleRenderer {
    private final Symbol symbol;

    public SimpleRenderer(Symbol symbol) {
        this.symbol = symbol;
    }
}
