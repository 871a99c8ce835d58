// Stand-in for the ArcGIS Runtime for Android 10.x class of the same name, written for this
// project (members the project calls only).
package com.esri.android.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnPinchListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

/**
 * A map host: holds its layers (first drawn at the bottom), the spatial reference of the first
 * layer that has one, and the view's centre and resolution (map units per pixel), from which it
 * turns screen points into map points and back. A tap calls the single-tap listener, a drag pans
 * and a pinch zooms, telling the pan and pinch listeners. It draws no tiles.
 */
public class MapView extends View {
    /** Screen pixels per metre at 96 dpi. */
    private static final double PIXELS_PER_METRE = 96 / 0.0254;
    /** Metres per degree along a great circle of the mean earth radius. */
    private static final double METRES_PER_DEGREE = 2 * Math.PI * 6371000 / 360;

    private final List<Layer> layers = new ArrayList<Layer>();
    SpatialReference spatialReference;
    double resolution;
    private Point center;
    /** An extent asked for before the view had its size, applied once it has. */
    private Envelope pendingExtent;
    private int pendingPadding;
    private OnSingleTapListener onSingleTapListener;
    private OnPanListener onPanListener;
    private OnPinchListener onPinchListener;
    private LocationDisplayManager locationDisplayManager;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean panning;
    private boolean pinching;
    private double pinchDistance;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int addLayer(Layer layer) {
        return addLayer(layer, layers.size());
    }

    /** The first layer with an initial extent sets the view's extent. */
    public int addLayer(Layer layer, int index) {
        layers.add(index, layer);
        layer.map = this;
        if (spatialReference == null) {
            spatialReference = layer.spatialReference;
        }
        if (center == null && layer.initialExtent != null) {
            setExtent(layer.initialExtent);
        }
        return index;
    }

    public void removeLayer(int index) {
        layers.remove(index).map = null;
    }

    public Layer[] getLayers() {
        return layers.toArray(new Layer[layers.size()]);
    }

    public Layer getLayer(int index) {
        return layers.get(index);
    }

    /** True once a layer has given the map its spatial reference. */
    public boolean isLoaded() {
        return spatialReference != null;
    }

    public void setExtent(Geometry geometry) {
        setExtent(geometry, 0);
    }

    /** Centres on the geometry's envelope and fits it in the view less padding pixels on each side. */
    public void setExtent(Geometry geometry, int padding) {
        Envelope envelope = new Envelope();
        geometry.queryEnvelope(envelope);
        if (envelope.isEmpty()) {
            return;
        }
        center = envelope.getCenter();
        int width = getWidth() - 2 * padding;
        int height = getHeight() - 2 * padding;
        if (width <= 0 || height <= 0) {
            pendingExtent = envelope;
            pendingPadding = padding;
            return;
        }
        pendingExtent = null;
        double fit = Math.max(envelope.getWidth() / width, envelope.getHeight() / height);
        // A single point has no size: it keeps the resolution.
        if (fit > 0) {
            resolution = fit;
        }
    }

    /** The visible area, null before any extent is set. */
    public Polygon getExtent() {
        if (center == null) {
            return null;
        }
        Envelope visible = pendingExtent;
        if (visible == null) {
            double halfWidth = getWidth() * resolution / 2;
            double halfHeight = getHeight() * resolution / 2;
            visible = new Envelope(center.getX() - halfWidth, center.getY() - halfHeight,
                    center.getX() + halfWidth, center.getY() + halfHeight);
        }
        Polygon polygon = new Polygon();
        polygon.addEnvelope(visible, false);
        return polygon;
    }

    public Point getCenter() {
        return center;
    }

    public void centerAt(Point point, boolean animated) {
        pendingExtent = null;
        center = new Point(point.getX(), point.getY());
    }

    /** Centres on the point and divides the resolution by factor (2 shows half as much). */
    public void zoomTo(Point point, float factor) {
        centerAt(point, false);
        resolution = resolution / factor;
    }

    public void zoomToResolution(Point point, double resolution) {
        centerAt(point, false);
        this.resolution = resolution;
    }

    /** The map scale at 96 dpi; a spatial reference of EPSG code 4001..4999 is in degrees. */
    public double getScale() {
        return resolution * PIXELS_PER_METRE * metresPerUnit();
    }

    public void setScale(double scale) {
        pendingExtent = null;
        resolution = scale / (PIXELS_PER_METRE * metresPerUnit());
    }

    private double metresPerUnit() {
        int wkid = spatialReference == null ? 0 : spatialReference.getID();
        return wkid > 4000 && wkid < 5000 ? METRES_PER_DEGREE : 1;
    }

    /** The map point under the screen point, null before any extent is set. */
    public Point toMapPoint(float x, float y) {
        if (center == null) {
            return null;
        }
        return new Point(center.getX() + (x - getWidth() / 2.0) * resolution,
                center.getY() - (y - getHeight() / 2.0) * resolution);
    }

    /** The screen point of the map point, null before any extent is set. */
    public Point toScreenPoint(Point point) {
        if (center == null || resolution == 0) {
            return null;
        }
        return new Point(getWidth() / 2.0 + (point.getX() - center.getX()) / resolution,
                getHeight() / 2.0 - (point.getY() - center.getY()) / resolution);
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        onSingleTapListener = listener;
    }

    public void setOnPanListener(OnPanListener listener) {
        onPanListener = listener;
    }

    public void setOnPinchListener(OnPinchListener listener) {
        onPinchListener = listener;
    }

    public LocationDisplayManager getLocationDisplayManager() {
        if (locationDisplayManager == null) {
            locationDisplayManager = new LocationDisplayManager(getContext());
        }
        return locationDisplayManager;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (pendingExtent != null) {
            setExtent(pendingExtent, pendingPadding);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                panning = false;
                pinching = false;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    pinching = true;
                    pinchDistance = pointerDistance(event);
                    if (onPinchListener != null) {
                        onPinchListener.prePointersDown(x, y, event.getX(1), event.getY(1), 1);
                        onPinchListener.postPointersDown(x, y, event.getX(1), event.getY(1), 1);
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    double distance = pointerDistance(event);
                    double factor = distance / pinchDistance;
                    if (onPinchListener != null) {
                        onPinchListener.prePointersMove(x, y, event.getX(1), event.getY(1), factor);
                    }
                    resolution = resolution / factor;
                    pinchDistance = distance;
                    if (onPinchListener != null) {
                        onPinchListener.postPointersMove(x, y, event.getX(1), event.getY(1), factor);
                    }
                } else if (!pinching && (panning || Math.hypot(x - downX, y - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
                    panning = true;
                    if (onPanListener != null) {
                        onPanListener.prePointerMove(lastX, lastY, x, y);
                    }
                    if (center != null) {
                        center = new Point(center.getX() - (x - lastX) * resolution,
                                center.getY() + (y - lastY) * resolution);
                    }
                    if (onPanListener != null) {
                        onPanListener.postPointerMove(lastX, lastY, x, y);
                    }
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (pinching && event.getPointerCount() == 2 && onPinchListener != null) {
                    double factor = pointerDistance(event) / pinchDistance;
                    onPinchListener.prePointersUp(x, y, event.getX(1), event.getY(1), factor);
                    onPinchListener.postPointersUp(x, y, event.getX(1), event.getY(1), factor);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (panning) {
                    if (onPanListener != null) {
                        onPanListener.prePointerUp(downX, downY, x, y);
                        onPanListener.postPointerUp(downX, downY, x, y);
                    }
                } else if (!pinching && onSingleTapListener != null) {
                    onSingleTapListener.onSingleTap(x, y);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private static double pointerDistance(MotionEvent event) {
        return Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }
}
