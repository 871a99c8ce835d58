/*
 * Converts between Esri geometries and a WKT-like text form. fromWkt reads the type name before
 * the first '(' and matches it case-sensitively, then parses POINT, POLYLINE, POLYGON or Envelope
 * bodies. toWkt writes points, multipaths and envelopes back out, and it merges every multipath
 * vertex into the static bounds, which this class does not reset.
 */
package think.sdhcmap.geotools;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;

public class GeometryWkt {
    /**
     * Shared mutable extent that grows with every polyline or polygon passed to toWkt.
     */
    public static Envelope bounds = new Envelope();
    private static String tag = "GeoDo";
    /**
     * Returns null for null, empty or unknown-type input. For example, 'POINT(1 2)' yields type
     * POINT and body '1 2'.
     */
    public static Geometry fromWkt(String wkt) {
        if (wkt == null || wkt.isEmpty()) {
            return null;
        } else {
            //解析wkt
            //跳出POLYGON ((
            String geoType = wkt.substring(0, wkt.indexOf("("));
            // Keeps what lies between the first '(' and the last ')', so 'POLYGON((0 0,1 0))'
            // leaves '(0 0,1 0)' with the inner brackets still present.
            wkt = wkt.substring(wkt.indexOf("(")+1, wkt.lastIndexOf(")"));
            Geometry esriGeo = null;
            if (geoType.equals("POINT")) {
                // x and y must be separated by exactly one space.
                String point[] = wkt.split(" ");
                esriGeo = new Point(Double.valueOf(point[0]), Double.valueOf(point[1]));
            } else if (geoType.equals("POLYLINE") || geoType.equals("POLYGON")) {
                esriGeo = parsePath(wkt, geoType);
            } else if (geoType.equals("Envelope")) {
                // The body order is xmin,ymin,xmax,ymax, the same order toWkt writes.
                String point[] = wkt.split(",");
                esriGeo = new Envelope(Double.valueOf(point[0]), Double.valueOf(point[1]), Double.valueOf(point[2]), Double.valueOf(point[3]));
            } else if (geoType.equals("MultiPoint")) {

            }
            return esriGeo;
        }
    }
    private static Geometry parsePath(String wkt, String type) {
        // Drops the outer brackets left by fromWkt, so '(0 0,1 1),(2 2,3 3)' becomes '0 0,1 1),(2
        // 2,3 3'.
        wkt = wkt.substring(1, wkt.length()-1);
        String pathList[] = null;
        try {
            // Parts are separated by '),(' with no spaces, so that example splits into '0 0,1 1'
            // and '2 2,3 3'.
            if (wkt.indexOf("),(")>=0) {
                pathList = wkt.split("\\)\\,\\(");
            } else {
                pathList = new String[] {wkt};
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        MultiPath esriPath;
        // Any type other than POLYLINE builds a Polygon.
        if (type.equals("POLYLINE")) {
            esriPath = new Polyline();
        } else {
            esriPath = new Polygon();
        }
        for (int i=0;i<pathList.length;i++) {
            String single[] = pathList[i].split(",");
            Point first = null;
            for (int j=0;j<single.length;j++) {
                String pointPair[] = single[j].split(" ");
                // The first vertex of each part starts a new path, and later vertices extend it
                // with lineTo.
                if (first==null) {
                    first = new Point(Double.valueOf(pointPair[0]), Double.valueOf(pointPair[1]));
                    esriPath.startPath(first);
                } else {
                    esriPath.lineTo(new Point(Double.valueOf(pointPair[0]), Double.valueOf(pointPair[1])));
                }
            }
        }
        return esriPath;
    }
    public static String toWkt(Geometry geometry) {
        if(geometry == null)
            return null;
        String wkt = "";
        StringBuilder sb = new StringBuilder();
        Geometry.Type t = geometry.getType();
        String name = t.name().toUpperCase();

        // Output uses the enum names in upper case, e.g. "POINT(1.0 2.0)", which fromWkt reads back
        // for points, polylines and polygons.
        if ("POINT".equals(name)) {
            Point point = (Point)geometry;
            wkt = name+ "(" + point.getX() + " " + point.getY()+ ")";
        } else if ("POLYGON".equals(name) || "POLYLINE".equals(name)) {
            MultiPath path = (MultiPath)geometry;
            sb.append(name).append("(");
            int pathCount = path.getPathCount();
            // getPoint takes an index over the whole multipath, so pointIndex keeps counting
            // across parts.
            int pointIndex = 0;
            for (int i=0;i<pathCount;i++) {
                sb.append("(");
                int pointCount = path.getPathSize(i);
                for (int j=0;j<pointCount;j++) {
                    Point point = path.getPoint(pointIndex);
                    pointIndex++;
                    sb.append(point.getX()).append(" ").append(point.getY()).append(",");
                    bounds.merge(point);
                }
                // Removes the comma after the part's last point.
                sb.deleteCharAt(sb.length()-1);
                sb.append(")").append(",");//一个线串
            }
            // Removes the comma after the last part, giving e.g. 'POLYLINE((0.0 0.0,1.0 1.0))'.
            sb.deleteCharAt(sb.length()-1);//多个线串
            sb.append(")");
            wkt = sb.toString();
        } else if ("ENVELOPE".equals(name)) {
            Envelope envelope = (Envelope)geometry;
            wkt = name + "(" + envelope.getXMin() + "," +envelope.getYMin() + "," +envelope.getXMax() + "," +envelope.getYMax() + ")";
        } else if ("MultiPoint".equals(t.name())) {

        } else {
            // Types not listed above produce null.
            wkt = null;
        }
        return wkt;
    }
}
