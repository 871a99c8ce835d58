// Stand-in for the ArcGIS Runtime for Android 10.x class of the same name, written for this
// project (members the project calls only).
package com.esri.android.map.event;

/** Told of a tap (touch down and up without a move) on the map, in screen pixels. */
public interface OnSingleTapListener {
    void onSingleTap(float x, float y);
}
