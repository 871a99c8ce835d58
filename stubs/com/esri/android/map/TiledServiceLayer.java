// Stand-in for the ArcGIS Runtime for Android 10.x class of the same name, written for this
// project (members the project calls only).
package com.esri.android.map;

import com.esri.core.geometry.Point;

/**
 * A layer of tiles that its subclass serves through getTile(level, column, row). It keeps the tile
 * grid, extents and spatial reference that the subclass sets; this stand-in draws no tiles.
 */
public abstract class TiledServiceLayer extends Layer {
    private TileInfo tileInfo;

    /** The subclass builds its tile addresses from url itself. */
    public TiledServiceLayer(String url) {
    }

    public TileInfo getTileInfo() {
        return tileInfo;
    }

    protected void setTileInfo(TileInfo tileInfo) {
        this.tileInfo = tileInfo;
    }

    /** The bytes of one tile image, or null when there is none. */
    protected abstract byte[] getTile(int level, int column, int row) throws Exception;

    /** The tile grid: origin (top left), scale and resolution of each level, dpi and tile size in pixels. */
    public static class TileInfo {
        private final Point origin;
        private final double[] scales;
        private final double[] resolutions;
        private final int levels;
        private final int dpi;
        private final int tileWidth;
        private final int tileHeight;

        public TileInfo(Point origin, double[] scales, double[] resolutions, int levels, int dpi,
                        int tileWidth, int tileHeight) {
            this.origin = origin;
            this.scales = scales;
            this.resolutions = resolutions;
            this.levels = levels;
            this.dpi = dpi;
            this.tileWidth = tileWidth;
            this.tileHeight = tileHeight;
        }
    }
}
