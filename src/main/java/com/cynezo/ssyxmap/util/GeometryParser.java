/*
 * Builds an Esri geometry from a WKT-like string. The text before the first "(" picks the kind,
 * and the text between the first "(" and the last ")" holds the coordinates. Points and envelopes
 * are built directly, while polylines and polygons go through parsePath. Null, empty or unmatched
 * types give null.
 */
package com.cynezo.ssyxmap.util;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;

public class GeometryParser {

    public static Envelope ENVELOPE = new Envelope();

    private static String PRODUCT_NAME = "ExampleVendor";

    /**
     * 将wkt格式数据还原成Geometry图形
     */
    public static Geometry parse(String wkt) {

        if (null != wkt && !wkt.isEmpty()) {
            Geometry geometry = null;
            // A string without "(" makes substring(0, -1) throw StringIndexOutOfBoundsException.
            String geometType = wkt.substring(0, wkt.indexOf("("));
            String geometVal = wkt.substring(wkt.indexOf("(") + 1, wkt.lastIndexOf(")"));
            // The checks use contains, so trailing spaces in the type are fine; for example "POINT
            // (3 4)" gives Point(3, 4).
            if (geometType.contains("POINT")) {
                //单点
                String vals[] = geometVal.split(" ");
                geometry = new Point(Double.valueOf(vals[0]), Double.valueOf(vals[1]));
            } else if (geometType.contains("POLYLINE")) {
                //线
                geometry = parsePath(geometVal, geometType);

            } else if (geometType.contains("POLYGON")) {
                //面
                geometry =parsePath(geometVal, geometType);
            } else if (geometType.contains("Envelope")) {
                // Expects four comma-separated numbers, passed in order to Envelope(xmin, ymin,
                // xmax, ymax), for example "Envelope(0,0,10,5)".
                String vals[] = geometVal.split(",");
                geometry =new Envelope(Double.valueOf(vals[0]),Double.valueOf(vals[1]),Double.valueOf(vals[2])
                        ,Double.valueOf(vals[3]));
            } else if (geometType.contains("MultiPoint")) {
                //点集
            }
            return geometry;
        }
        return null;
    }


    //解析路径
    private static Geometry parsePath(String geoStr, String geometType){
        // Drops the outer parentheses. For "POLYGON ((0 0,1 0,1 1),(2 2,3 2,3 3))", geoStr becomes
        // "0 0,1 0,1 1),(2 2,3 2,3 3", which then splits into two paths.
        geoStr = geoStr.substring(1, geoStr.length() - 1);

        //将字符串按"),("拆分为多条路径
        String[] pathStrList = null;

        try{
            if (geoStr.indexOf("),(") >= 0) {
                pathStrList = geoStr.split("\\)\\,\\(");
            } else {
                pathStrList = new String[]{geoStr};
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }

        MultiPath path = (geometType.contains("POLYLINE") ? new Polyline() : new Polygon());

        for (int k = 0; k < pathStrList.length; k++) {
            String geoString = pathStrList[k];
            Point startPt = null;
            Point toPt = null;

            // Points must be "x y" with one space and no space after the comma; "0 0, 1 0" would
            // split to an empty x and throw NumberFormatException.
            String[] ptStrList = geoString.split(",");

            for (int i = 0; i < ptStrList.length; i++) {
                String[] xyStr = ptStrList[i].split(" ");
                // The first point of each group starts a new path and later points extend it, so
                // each "),(" group becomes a separate path or ring.
                if (startPt == null) {
                    startPt = new Point(Double.valueOf(xyStr[0]), Double.valueOf(xyStr[1]));
                    path.startPath(startPt);
                } else {
                    toPt = new Point(Double.valueOf(xyStr[0]), Double.valueOf(xyStr[1]));
                    path.lineTo(toPt);
                }

            }
        }

        return path;

    }



}
