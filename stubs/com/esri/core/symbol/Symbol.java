// Stand-in for the ArcGIS Runtime for Android 10.x class of the same name, written for this
// project (members the project calls only).
package com.esri.core.symbol;

/** What a graphic is drawn with. */
public interface Symbol {
}
