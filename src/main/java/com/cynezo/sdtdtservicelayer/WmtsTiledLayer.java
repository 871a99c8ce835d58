/*
 * Supplies map tiles to a tiled map layer on a fixed geographic grid, either from a local bundle
 * cache folder or from one of several WMTS services. The constructors store the level range,
 * service type, folders and flags, then initLayer sets up a 21-level, 256-pixel tile scheme and
 * the extents. For each request getTile drops levels outside minLevel..maxLevel, then either reads
 * the tile with readCachedTile from dataPath, or builds a GetTile URL with buildTileUrl and asks a
 * new BundleTileCache to return it from its cache or download it. If that gives null, getTile
 * downloads the URL itself.
 */
package com.cynezo.sdtdtservicelayer;

import android.os.Environment;
import android.util.Log;

import com.esri.android.map.TiledServiceLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class WmtsTiledLayer extends TiledServiceLayer {
    /**
     * Built by initTileInfo and returned by getTileInfo.
     */
    private TileInfo tileInfo;
    private TDTMapServiceType serviceType;
    /**
     * A value of -1 leaves that end of the level range open.
     */
    private int minLevel = -1;
    private int maxLevel = -1;
    /**
     * Both constructors replace this with rootPath.
     */
    private String cacheDir = Environment.getExternalStorageDirectory() + "/dcjjctb/Map/";
    /**
     * Folder of bundle files read when useLocalCache is true.
     */
    private String dataPath = "";
    /**
     * Per-service cache folder, recomputed by getTile on each network request.
     */
    private String cacheRoot = "";
    public String serviceUrl;
    /**
     * Sent with requests only for SSYXIMG_C.
     */
    public String token = "";
    /**
     * When true, getTile reads only from dataPath and never downloads.
     */
    private Boolean useLocalCache = false;
    /**
     * Template index path handed to BundleTileCache, rebuilt in getTile.
     */
    String localCachePath = "";

    /**
     * initLayer runs last, so the tile scheme and extents exist once the constructor returns.
     */
    public WmtsTiledLayer(String url, TDTMapServiceType type, int min, int max, String rootPath, String path,
                          Boolean isLocal) {
        super(url);
        setName("WMTS");
        minLevel = min;
        maxLevel = max;
        serviceUrl = url;
        serviceType = type;
        cacheDir = rootPath;
        dataPath = path;
        useLocalCache = isLocal;

        initLayer();
    }

    /**
     * Same as the other constructor but also stores tk, which buildTileUrl sends only for
     * SSYXIMG_C.
     */
    public WmtsTiledLayer(String url, TDTMapServiceType type, int min, int max, String rootPath, String path,
                          Boolean isLocal, String tk) {
        super(url);
        setName("WMTS");
        minLevel = min;
        maxLevel = max;
        serviceUrl = url;
        serviceType = type;
        cacheDir = rootPath;
        dataPath = path;
        useLocalCache = isLocal;
        token = tk;

        initLayer();
    }

    /**
     * The path is dirPath/Lxx/RrrrrCcccc. The level is a directory here, whereas BundleTileCache
     * joins the level and block into a single file name. This returns null when the index file is
     * missing, or when the index or bundle file cannot be opened or read whole.
     */
    private byte[] readCachedTile(int level, int row, int column, String dirPath) {
        // Level 5 gives "05" and level 12 gives "012", which is cut to "12", so names are "L05" or
        // "L12".
        String sLevel = "0" + level;
        int nLen = sLevel.length();
        if (nLen > 2) {
            sLevel = sLevel.substring(nLen - 2);
        }
        sLevel = "L" + sLevel;

        // The block start is 128*(row/128), so 300 gives 256 and then "0100". Hex strings that
        // already have four or more digits are used unchanged.
        int nRow = 128 * (row / 128);
        String sRow = Integer.toHexString(nRow);
        if (sRow.length() < 4) {
            sRow = "000" + sRow;
            nLen = sRow.length();
            if (nLen > 4) {
                sRow = sRow.substring(nLen - 4);
            }
        }
        sRow = "R" + sRow;

        int nCol = 128 * (column / 128);
        String sCol = Integer.toHexString(nCol);
        if (sCol.length() < 4) {
            sCol = "000" + sCol;
            nLen = sCol.length();
            if (nLen > 4) {
                sCol = sCol.substring(nLen - 4);
            }
        }
        sCol = "C" + sCol;

        String filePath = dirPath + "/" + sLevel + "/" + sRow + sCol;

        String indexFilePath = filePath + ".bundlx";
        String bundleFilePath = filePath + ".bundle";

        File indexFile = new File(indexFilePath);
        if (!indexFile.exists()) {
            return null;
        }

        // find position in bundle
        int nRowOffset = row - nRow;
        int nColOffset = column - nCol;

        byte[] byPos = null;
        long nPos = 0;

        // Unlike BundleTileCache.loadTile, which puts the row first in the slot number, this slot
        // puts the column first.
        try {
            // The slot is nColOffset*128+nRowOffset, 5 bytes each after the 16-byte header. For
            // nColOffset 3 and nRowOffset 10: (3*128+10)*5+16 = 1986.
            int nEntryPos = (nColOffset * 128 + nRowOffset) * 5 + 0x10;
            RandomAccessFile fPos = new RandomAccessFile(indexFilePath,
                    "r");
            fPos.seek(nEntryPos);

            byPos = new byte[5];
            // readFully throws EOFException when the index is shorter than the slot, and the catch
            // returns null.
            fPos.readFully(byPos, 0, 5);
            fPos.close();
            // The entry is a 40-bit little-endian offset.
            nPos = (0xFF & byPos[0]) + (0xFF & byPos[1]) * 0x100L
                    + (0xFF & byPos[2]) * 0x10000L + (0xFF & byPos[3])
                    * 0x1000000L + (0xFF & byPos[4]) * 0x100000000L;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        byte[] tileData = null;
        try {

            RandomAccessFile fBundle = new RandomAccessFile(
                    bundleFilePath, "r");
            // nPos is the start of the record: 4 little-endian length bytes, then the tile.
            fBundle.seek(nPos);

            byPos = new byte[4];
            fBundle.readFully(byPos, 0, 4);
            int nSize = (0xFF & byPos[0]) + (0xFF & byPos[1]) * 0x100
                    + (0xFF & byPos[2]) * 0x10000 + (0xFF & byPos[3])
                    * 0x1000000;

            // A size larger than the bytes left makes readFully throw, and the catch sets tileData
            // to null.
            tileData = new byte[nSize];
            fBundle.readFully(tileData, 0, nSize);
            fBundle.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            tileData = null;
        }
        return tileData;
    }

    /**
     * Appends a fixed query for the service type, naming layer, style and matrix set, to
     * serviceUrl, then the level, row and column; note the column comes before the row here. The
     * default branch returns null.
     */
    private String buildTileUrl(int zoomLevel, int column, int row) {
        StringBuilder url = new StringBuilder("");
        switch (serviceType) {
            case VEC_C:
                url.append(this.serviceUrl
                        + "?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=sdvec"
                        + "&STYLE=default&TILEMATRIXSET=tianditu2013&TILEMATRIX=").append(zoomLevel)
                        .append("&TILEROW=").append(row).append("&TILECOL=")
                        .append(column).append("&FORMAT=tiles");
                break;
            case IMG_C:
                url.append(this.serviceUrl + "?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=0&" +
                        "STYLE=default&TILEMATRIXSET=sss&TILEMATRIX=").append(zoomLevel)
                        .append("&TILEROW=").append(row).append("&TILECOL=")
                        .append(column).append("&FORMAT=image/jpeg");
                break;
            case DCJIMG_C:
                url.append(this.serviceUrl + "?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=satImage&" +
                        "STYLE=&TILEMATRIXSET=satImage&TILEMATRIX=").append(zoomLevel - 1)
                        .append("&TILEROW=").append(row).append("&TILECOL=")
                        .append(column).append("&FORMAT=image/jpeg&ACCOUNT=YOUR_ACCOUNT&PASSWD=YOUR_PASSWORD");
                break;
            case CVA_C:
                url.append(this.serviceUrl
                        + "?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=cva"
                        + "&STYLE=default&TILEMATRIXSET=c&TILEMATRIX=").append(zoomLevel)
                        .append("&TILEROW=").append(row).append("&TILECOL=")
                        .append(column).append("&FORMAT=tiles");

                break;
            case CIA_C:
                url.append(this.serviceUrl + "?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&" +
                        "LAYER=sdcia&STYLE=default&TILEMATRIXSET=sdcia&TILEMATRIX=").append(zoomLevel)
                        .append("&TILEROW=").append(row).append("&TILECOL=")
                        .append(column).append("&FORMAT=image/png");

                break;
            case HNCVA_C:
                url.append(this.serviceUrl + "?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&" +
                        "LAYER=cva&STYLE=default&TILEMATRIXSET=c&TILEMATRIX=").append(zoomLevel)
                        .append("&TILEROW=").append(row).append("&TILECOL=")
                        .append(column).append("&FORMAT=tiles");

                break;
            case HNIMG_C:
                url.append(this.serviceUrl + "?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&" +
                        "LAYER=henanyxtile&STYLE=default&TILEMATRIXSET=TileMatrixSet_0&TILEMATRIX=")
                        .append(zoomLevel)
                        .append("&TILEROW=").append(row).append("&TILECOL=")
                        .append(column).append("&FORMAT=image/jpeg");
                break;
            case HNVEC_C:
                url.append(this.serviceUrl + "?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&" +
                        "LAYER=henansltile&STYLE=default&TILEMATRIXSET=TileMatrixSet_0&TILEMATRIX=")
                        .append(zoomLevel)
                        .append("&TILEROW=").append(row).append("&TILECOL=")
                        .append(column).append("&FORMAT=image/png");
                break;
            case HNCIA_C:
                url.append(this.serviceUrl + "?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=henanyxdmtile&" +
                        "STYLE=default&TILEMATRIXSET=TileMatrixSet_0&TILEMATRIX=")
                        .append(zoomLevel)
                        .append("&TILEROW=").append(row).append("&TILECOL=")
                        .append(column).append("&FORMAT=image/png");

                break;
            case TDTVEC_C:
                url.append(this.serviceUrl
                        + "?tk=YOUR_TIANDITU_KEY&SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=vec"
                        + "&STYLE=default&TILEMATRIXSET=c&TILEMATRIX=").append(zoomLevel)
                        .append("&TILEROW=").append(row).append("&TILECOL=")
                        .append(column).append("&FORMAT=tiles");
                break;
            case TDTCVA_C:
                url.append(this.serviceUrl
                        + "?tk=YOUR_TIANDITU_KEY&SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=cva"
                        + "&STYLE=default&TILEMATRIXSET=c&TILEMATRIX=").append(zoomLevel)
                        .append("&TILEROW=").append(row).append("&TILECOL=")
                        .append(column).append("&FORMAT=tiles");
                break;
            case TDTCIA_C:
                url.append(this.serviceUrl
                        + "?tk=YOUR_TIANDITU_KEY&SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=cia"
                        + "&STYLE=default&TILEMATRIXSET=c&TILEMATRIX=").append(zoomLevel)
                        .append("&TILEROW=").append(row).append("&TILECOL=")
                        .append(column).append("&FORMAT=tiles");
                break;
            case TDTIMG_C:
                url.append(this.serviceUrl
                        + "?tk=YOUR_TIANDITU_KEY&SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=img"
                        + "&STYLE=default&TILEMATRIXSET=c&TILEMATRIX=").append(zoomLevel)
                        .append("&TILEROW=").append(row).append("&TILECOL=")
                        .append(column).append("&FORMAT=tiles");
                break;
            case SSYXIMG_C:
                // SSYXIMG_C uses lower-case parameter names, a fixed 256-by-256 PNG request and
                // the token field.
                url.append(this.serviceUrl + "?service=WMTS&request=GetTile&version=1.0.0&layer=" +
                        "&style=&tilematrixSet=TDTCRS84Quad&format=image/png&transparent=1" +
                        "&height=256&width=256&srs=EPSG:4326&tilergb=3,2,1&transcolor=0,0,0" +
                        "&tilematrix=").append(zoomLevel)
                        .append("&token=").append(this.token)
                        .append("&tilerow=").append(row).append("&tilecol=")
                        .append(column);
                break;
            default:
                return null;
        }
        return url.toString();
    }

    /**
     * The scheme has its origin at (-180, 90), 256-by-256 tiles at 96 dpi and resolutions halving
     * each level. Level 0 at 1.40625 degrees per pixel makes one tile 1.40625*256 = 360 degrees
     * wide, the whole longitude range.
     */
    private void initTileInfo() {
        Point originPoint = new Point(-180, 90);
        double[] res = new double[]{
                1.40625,
                0.703125,
                0.3515625,
                0.17578125,
                0.087890625,
                0.0439453125,
                0.02197265625,
                0.010986328125,
                0.0054931640625,
                0.00274658203125,
                0.001373291015625,
                0.0006866455078125,
                0.00034332275390625,
                0.000171661376953125,
                8.58306884765629E-5,
                4.29153442382814E-5,
                2.14576721191407E-5,
                1.07288360595703E-5,
                5.36441802978515E-6,
                2.68220901489258E-6,
                1.34110450744629E-6
        };

        double[] scales = new double[]{
                4e8,
                2.954975985708346e8,
                1.47748799285417e8,
                7.38743996427087e7,
                3.69371998213544e7,
                1.84685999106772e7,
                9234299.95533859,
                4617149.97766929,
                2308574.98883465,
                1154287.49441732,
                577143.747208662,
                288571.873604331,
                144285.936802165,
                72142.9684010827,
                36071.4842005414,
                18035.7421002707,
                9017.87105013534,
                4508.93552506767,
                2254.467762533835,
                1127.2338812669175,
                563.61694
        };


        // Both arrays hold 21 entries, one per level, and scales.length sets the level count.
        tileInfo = new TileInfo(originPoint, scales, res, scales.length,
                96, 256, 256);
        setTileInfo(tileInfo);
    }

    /**
     * Returns null for levels out of range, and on any exception, which the outer catch swallows.
     */
    @Override
    protected byte[] getTile(int zoomLevel, int column, int row) {
        byte[] tile = null;
        try {
            // With minLevel 3 and maxLevel 18, a request for level 2 or 19 returns null without
            // any file or network access.
            if (minLevel != -1 && zoomLevel < minLevel) {
                return tile;
            }
            if (maxLevel != -1 && zoomLevel > maxLevel) {
                return tile;
            }

            if (useLocalCache) {
                // readCachedTile and loadTile take the row before the column, while buildTileUrl
                // takes the column first.
                tile = readCachedTile(zoomLevel, row, column, dataPath);
            } else {
                String url = buildTileUrl(zoomLevel, column, row);
                // Each service keeps its own cache folder: rootPath/type/service path.
                cacheRoot = cacheDir + "/" + serviceType + serviceUrl.replaceFirst("^\\w+://[^/]*", "");
                localCachePath = cacheRoot + "/R0480C1a80.bundlx";
                // A new BundleTileCache per tile means its path fields never carry over between
                // requests.
                BundleTileCache dataCache = new BundleTileCache(url, this.cacheRoot, this.localCachePath);
                dataCache.setUrl(url);
                tile = dataCache.loadTile(zoomLevel, row, column);
                // Unlike downloadTile this needs no Content-Length and reads until the stream
                // ends; an error status makes getInputStream throw, so the catch leaves tile null.
                // The result is not written to the cache.
                if(tile == null){
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Rebuilding with the same arguments gives the same address as url.
                URL imgUrl = new URL(buildTileUrl(zoomLevel, column, row));
                // 只记录不含查询参数的地址，避免密钥写入日志
                Log.e("瓦片地址:", "" + imgUrl.getProtocol() + "://" + imgUrl.getAuthority() + imgUrl.getPath());
                byte data[] = new byte[1024];
                HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
                conn.connect();
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                int len = 0;
                while ((len = bis.read(data)) > 0) {
                    baos.write(data, 0, len);
                }
                bis.close();
                conn.disconnect();
                tile = baos.toByteArray();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tile;
    }

    /**
     * Returns the scheme set by initTileInfo, which is null until initLayer has run.
     */
    @Override
    public TileInfo getTileInfo() {
        return tileInfo;
    }

    /**
     * Sets the tile scheme, a whole-globe full extent in degrees, spatial reference 4490 and the
     * starting view, and calls the superclass initLayer only after all of these are in place.
     */
    @Override
    protected void initLayer() {
        initTileInfo();
        // 初始化图层x、y最小最大值
        this.setFullExtent(new Envelope(-180, -90, 180, 90));
        // 设定坐标系
        this.setDefaultSpatialReference(SpatialReference.create(4490));
        // 设置落图范围
        this.setInitialExtent(new Envelope(110.216274242807,
                31.291495803351, 123.400530149205, 38.9048194444444));
        super.initLayer();

    }
}
