/*
 * Holds metadata of one satellite image as public strings. The nine-argument constructor rewrites
 * two inputs for display: a numeric satellite code becomes a short name plus a resolution, and the
 * image time is cut to its first ten characters. toString prints every field with snake_case keys.
 */
package com.cynezo.ssyxmap.model;

public class SatelliteInfo {
    public String dataId;
    public String projection;
    public String minRect;
    public String satId;
    public String layerId;
    /**
     * Not a constructor argument; only the satId mapping sets it, so it stays null for the empty
     * constructor and for any unmatched code.
     */
    public String resolution;
    public String sensorId;
    public String imageTime;
    public String productType;
    public String dataVersion;

    public SatelliteInfo() {
    }

    public SatelliteInfo(String dataId,
                         String projection,
                         String minRect,
                         String satId,
                         String layerId,
                         String sensorId,
                         String imageTime,
                         String productType,
                         String dataVersion) {
        this.dataId = dataId;
        this.projection = projection;
        this.minRect = minRect;
        this.satId = satId;
        this.layerId = layerId;
        // For example, "1004" becomes satId "GF2" with resolution "0.8". An unlisted code such as
        // "1007" is kept as is with resolution null, and null gives "--" for both.
        if (satId == null) {
            this.resolution = "--";
            this.satId = "--";
        } else if (satId.equals("1003")) {
            this.resolution = "2";
            this.satId = "GF1";
        } else if (satId.equals("1004")) {
            this.resolution = "0.8";
            this.satId = "GF2";
        } else if (satId.equals("1005")) {
            this.resolution = "2";
            this.satId = "ZY302";
        } else if (satId.equals("1006")) {
            this.resolution = "0.5";
            this.satId = "GJ";
        } else if (satId.equals("1008")) {
            this.resolution = "2";
            this.satId = "GF1B";
        } else if (satId.equals("1009")) {
            this.resolution = "2";
            this.satId = "GF1C";
        } else if (satId.equals("1010")) {
            this.resolution = "2";
            this.satId = "GF1D";
        } else if (satId.equals("1011")) {
            this.resolution = "2";
            this.satId = "GF6";
        }
        this.sensorId = sensorId;
        // Null, empty or the literal text "null" become "--". Any other value shorter than ten
        // characters makes substring throw StringIndexOutOfBoundsException.
        if (imageTime == null || "".equals(imageTime) || "null".equals(imageTime)) {
            this.imageTime = "--";
        } else {
            this.imageTime = imageTime.substring(0, 10);
        }
        this.productType = productType;
        this.dataVersion = dataVersion;
    }

    @Override
    public String toString() {
        return "{" + "data_id='" + dataId + '\'' + ", projection='" + projection + '\'' + ", min_rect='" + minRect + '\'' + ", sat_id='" + satId + '\'' + ", resolution='" + resolution + '\'' + ", layer_id='" + layerId + '\'' + ", sensor_id='" + sensorId + '\'' + ", image_time='" + imageTime + '\'' + ", product_type='" + productType + '\'' + ", data_version='" + dataVersion + '\'' + '}';
    }
}
