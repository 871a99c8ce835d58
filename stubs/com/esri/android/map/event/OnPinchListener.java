// Stand-in for the ArcGIS Runtime for Android 10.x class of the same name, written for this
// project (members the project calls only).
package com.esri.android.map.event;

/**
 * Told of a two-finger pinch on the map: the two pointers in screen pixels and the factor by which
 * their distance changed since the last call.
 */
public interface OnPinchListener {
    void prePointersDown(float x1, float y1, float x2, float y2, double factor);

    void postPointersDown(float x1, float y1, float x2, float y2, double factor);

    void prePointersMove(float x1, float y1, float x2, float y2, double factor);

    void postPointersMove(float x1, float y1, float x2, float y2, double factor);

    void prePointersUp(float x1, float y1, float x2, float y2, double factor);

    void postPointersUp(float x1, float y1, float x2, float y2, double factor);
}
