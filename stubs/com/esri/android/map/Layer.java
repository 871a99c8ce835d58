// Stand-in for the ArcGIS Runtime for Android 10.x class of the same name, written for this
// project (members the project calls only).
package com.esri.android.map;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;

/** A named map layer with a visibility flag, its extents and its spatial reference. */
public abstract class Layer {
    /** The map the layer is on, null when on none. */
    MapView map;
    Envelope fullExtent;
    Envelope initialExtent;
    SpatialReference spatialReference;
    private String name;
    private boolean visible = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Envelope getFullExtent() {
        return fullExtent;
    }

    protected void setFullExtent(Envelope fullExtent) {
        this.fullExtent = fullExtent;
    }

    protected void setInitialExtent(Envelope initialExtent) {
        this.initialExtent = initialExtent;
    }

    protected void setDefaultSpatialReference(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }

    /** Subclasses set their extents first; a layer without an initial extent starts at its full one. */
    protected void initLayer() {
        if (initialExtent == null) {
            initialExtent = fullExtent;
        }
    }
}
