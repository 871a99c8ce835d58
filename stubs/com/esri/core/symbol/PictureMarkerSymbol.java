// Stand-in for the ArcGIS Runtime for Android 10.x class of the same name, written for this
// project (members the project calls only).
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

/** A point marker drawn as a picture. */
public class PictureMarkerSymbol implements Symbol {
    private final Drawable drawable;

    public PictureMarkerSymbol(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
