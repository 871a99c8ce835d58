package com.cynezo.ssyxmap.model;

/**
 * One imagery entry of a GetMeta answer. Only the values the panel shows or loads are kept.
 */
public class ImageryItem {
    public String startTime;
    public String endTime;
    public String resolution;
    public String layerId;
    public String url;

    public ImageryItem(String type, String startTime, String endTime, String startLevel, String endLevel,
                       String resolution, String camera, String name, String layerId, String url) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.resolution = resolution;
        this.layerId = layerId;
        this.url = url;
    }
}
