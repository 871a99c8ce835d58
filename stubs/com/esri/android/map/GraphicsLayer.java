// Stand-in for the ArcGIS Runtime for Android 10.x class of the same name, written for this
// project (members the project calls only).
package com.esri.android.map;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.SimpleRenderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** A layer of graphics, each under the id that addGraphic returns (1, 2, 3, ... in adding order). */
public class GraphicsLayer extends Layer {
    private final LinkedHashMap<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
    private int nextId = 1;
    private SimpleRenderer renderer;

    public int addGraphic(Graphic graphic) {
        graphics.put(nextId, graphic);
        return nextId++;
    }

    public int[] addGraphics(Graphic[] list) {
        int[] ids = new int[list.length];
        for (int i = 0; i < list.length; i++) {
            ids[i] = addGraphic(list[i]);
        }
        return ids;
    }

    public Graphic getGraphic(int id) {
        return graphics.get(id);
    }

    public void removeAll() {
        graphics.clear();
    }

    public void setRenderer(SimpleRenderer renderer) {
        this.renderer = renderer;
    }

    /** The envelope of all graphics; empty when there are none. */
    @Override
    public Envelope getFullExtent() {
        Envelope all = new Envelope();
        Envelope one = new Envelope();
        for (Graphic graphic : graphics.values()) {
            if (graphic.getGeometry() != null) {
                graphic.getGeometry().queryEnvelope(one);
                all.merge(one);
            }
        }
        return all;
    }

    /**
     * The ids of the graphics whose geometry lies within tolerance pixels of the screen point
     * (x, y), the top-most (last added) first. Empty while the layer is on no map with an extent.
     */
    public int[] getGraphicIDs(float x, float y, int tolerance) {
        Point point = map == null ? null : map.toMapPoint(x, y);
        if (point == null) {
            return new int[0];
        }
        double limit = tolerance * map.resolution;
        List<Integer> hits = new ArrayList<Integer>();
        for (Integer id : graphics.keySet()) {
            Geometry geometry = graphics.get(id).getGeometry();
            if (geometry != null && GeometryEngine.distance(geometry, point, map.spatialReference) <= limit) {
                hits.add(0, id);
            }
        }
        int[] ids = new int[hits.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = hits.get(i);
        }
        return ids;
    }
}
