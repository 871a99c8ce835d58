/*
 * Serves map tiles for an Esri Android tiled layer on a geographic grid whose origin is (-180,90),
 * with spatial reference 4490 and 21 levels of 256x256 tiles. For each tile in the allowed level
 * range, getTile picks a cache subfolder by map type. It then gets the bytes either from a local
 * compact bundle through readBundleTile or through a BundleTileCache built on the address from
 * buildTileUrl. When that yields null, it downloads the same address itself. The constructor
 * stores every setting before calling initLayer, and getTile rewrites the shared fields layerDir
 * and indexFilePath on each call.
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

/**
 * This layer is a tiled layer from TianDiTu WMTS services. Is a dynamic-tiled layer generated with remote WMTS services.
 * 空间坐标系为4490
 */
public class TdtWmtsTileLayer extends TiledServiceLayer {
	/**
	 * Built once in initTileInfo and handed out by getTileInfo.
	 */
	private TiledServiceLayer.TileInfo tileInfo;
	/**
	 * A value of -1 leaves that side of the level range open; getTile checks both bounds.
	 */
	private int minLevel = -1;
	private int maxLevel = -1;
	/**
	 * Default root, always replaced by the constructor argument.
	 */
	private String cacheDir = Environment.getExternalStorageDirectory()
			+ "/dcjjctb/Map/";
	private String bundleRoot = "";
	/**
	 * Set by getTile for each map type and passed to BundleTileCache; a map type with no branch in
	 * getTile keeps whatever the previous call left here, initially empty.
	 */
	private String layerDir = "";
	/**
	 * True reads tiles only from bundles under bundleRoot; false goes through BundleTileCache.
	 */
	private Boolean useLocalBundles = false; //是否有本地的bundle包文件
	String indexFilePath = "";

	// 底图服务路径
	public String serviceUrl;

	/**
	 * Chooses both the request template in buildTileUrl and the cache subfolder in getTile.
	 */
	private TDTMapServiceType mapType;

	/**
	 * initLayer runs last, once tile info, extents and spatial reference can be set; the settings
	 * stored before it are read later by getTile.
	 */
	public TdtWmtsTileLayer(String serviceUrl,TDTMapServiceType mapType, int minLevel,
							int maxLevel, String cacheDir, String bundleRoot,
							Boolean useLocalBundles) {
		super(serviceUrl);
		this.setName("WMTS");
		this.minLevel = minLevel;
		this.maxLevel = maxLevel;
		this.serviceUrl = serviceUrl;
		this.mapType = mapType;
		this.cacheDir = cacheDir;
		this.bundleRoot = bundleRoot;
		this.useLocalBundles = useLocalBundles;

		this.initLayer();
	}

	// 从本地紧凑型缓存(.bundlx 索引 + .bundle 数据)中读取瓦片
	private byte[] readBundleTile(int level, int row, int col, String bundleDir) {
		// Level is written as two decimal digits: level 5 gives "05" and level 12 gives "012",
		// then "12".
		String levelStr = "0" + level;
		int levelLength = levelStr.length();
		if (levelLength > 2)
			levelStr = levelStr.substring(levelLength - 2);
		levelStr = "L" + levelStr;
		// The row is rounded down to its block of 128, then written as hex and padded to four
		// digits. Example: row 300 gives 256, then "100", then "R0100". Hex longer than four
		// digits is left as is.
		int subrowmin = row / 128 * 128;
		String subrow = Integer.toHexString(subrowmin);
		int subrowCounts = subrow.length();
		if (subrowCounts < 4) {
			subrow = "000" + subrow;
			int subrowLength = subrow.length();
			if (subrowLength > 4)
				subrow = subrow.substring(subrowLength - 4);
		}
		subrow = "R" + subrow;
		// Columns follow the same block-and-hex rule as rows: col 130 gives 128, then "80", then
		// "00080" cut to "0080", then "C0080".
		int subcolmin = col / 128 * 128;
		String subcol = Integer.toHexString(subcolmin);
		int subcolCounts = subcol.length();
		if (subcolCounts < 4) {
			subcol = "000" + subcol;
			int subcolLength = subcol.length();
			if (subcolLength > 4)
				subcol = subcol.substring(subcolLength - 4);
		}
		subcol = "C" + subcol;
		// The index and data files share one base name, for example L05R0100C0080.bundlx and
		// L05R0100C0080.bundle.
		String bundlxpath = bundleDir + "/" + levelStr + subrow + subcol;
		String indexPath = bundlxpath + ".bundlx";
		String bundlePath = bundlxpath + ".bundle";
		byte[] bytes;
		File indexFile = new File(indexPath);
		// A missing index, or an index or data file that cannot be opened or read whole, gives null,
		// so getTile falls back to downloading.
		if (!indexFile.exists()) {
			bytes = null;
		} else {
			// Each bundle holds a 128x128 block of tiles, and its index has a 16-byte header
			// followed by one 5-byte entry per tile, one column of 128 after another. Example:
			// col 130, row 5 gives (2*128+5)*5+16 = 1321.
			int dataIndex = (((col - subcolmin) * 128) + row - subrowmin)
					* 5 + 16;
			RandomAccessFile raf;
			long dataStart = 0L;
			try {
				// If the index is shorter than dataIndex plus 5 bytes, readFully throws an
				// EOFException, which is caught below as an IOException and gives null.
				raf = new RandomAccessFile(indexPath, "r");
				raf.seek(dataIndex);
				byte[] bytesIndex = new byte[5];
				raf.readFully(bytesIndex, 0, 5);
				raf.close();
				// The 5 index bytes are a little-endian offset into the .bundle file.
				dataStart = (long) (bytesIndex[0] & 255)
						+ ((long) (bytesIndex[1] & 255)) * 256L
						+ ((long) (bytesIndex[2] & 255)) * 256L * 256L
						+ ((long) (bytesIndex[3] & 255)) * 256L * 256L * 256L
						+ ((long) (bytesIndex[4] & 255)) * 256L * 256L * 256L * 256L;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			bytes = null;
			try {
				raf = new RandomAccessFile(bundlePath, "r");
				raf.seek(dataStart);
				byte[] bytesData_count = new byte[4];
				raf.readFully(bytesData_count, 0, 4);
				// At the offset, 4 little-endian bytes give the image length and the image
				// follows. Example: 0x10, 0x27, 0, 0 gives 16 + 39*256 = 10000 bytes.
				int bytesData_countLength = (bytesData_count[0] & 255)
						+ (bytesData_count[1] & 255) * 256
						+ (bytesData_count[2] & 255) * 256 * 256
						+ (bytesData_count[3] & 255) * 256 * 256 * 256;
				// 再获取实际的图片，长度为bytesData_countLength
				bytes = new byte[bytesData_countLength];
				raf.readFully(bytes, 0, bytesData_countLength);
				raf.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				bytes = null;
			}
		}
		return bytes;
	}

	/**
	 * 按底图类型拼接生成WMTS瓦片请求地址
	 */
	private String buildTileUrl(int level, int col, int row) {
		// Each branch appends the query to serviceUrl, putting level, row and col into TILEMATRIX,
		// TILEROW and TILECOL. A map type with no case returns null, so getTile has no address to
		// fetch.
		StringBuilder tileUrlBuilder = new StringBuilder("");
		switch (mapType) {
			case VEC_C:// 天地图矢量图层
				tileUrlBuilder
						.append(serviceUrl
								+ "?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=sdvec&STYLE=default&TILEMATRIXSET=tianditu2013&TILEMATRIX=")
						.append(level).append("&TILEROW=").append(row).append("&TILECOL=")
						.append(col).append("&FORMAT=tiles");
				break;
			case CVA_C:// 天地图矢量图层注记
				tileUrlBuilder
						.append(serviceUrl
								+ "?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=cva&STYLE=default&TILEMATRIXSET=c&TILEMATRIX=")
						.append(level).append("&TILEROW=").append(row).append("&TILECOL=")
						.append(col).append("&FORMAT=tiles");
				break;
			case CIA_C:// 天地图影像图层注记
				tileUrlBuilder
						.append(serviceUrl
								+ "?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=sdcia&STYLE=default&TILEMATRIXSET=sdcia&TILEMATRIX=")
						.append(level).append("&TILEROW=").append(row).append("&TILECOL=")
						.append(col).append("&FORMAT=image/png");
				break;
			case IMG_C:// 新天地图影像图层
				tileUrlBuilder
						.append(serviceUrl
								+ "?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=0&STYLE=default&TILEMATRIXSET=sss&TILEMATRIX=")
						.append(level).append("&TILEROW=").append(row).append("&TILECOL=")
						.append(col).append("&FORMAT=image/jpeg");
				break;
			case HNVEC_C:// 河南天地图矢量图层
				tileUrlBuilder
						.append(serviceUrl
								+ "?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=henansltile&STYLE=default&TILEMATRIXSET=TileMatrixSet_0&TILEMATRIX=")
						.append(level).append("&TILEROW=").append(row).append("&TILECOL=")
						.append(col).append("&FORMAT=image/png");
				break;
			case HNCVA_C:// 河南天地图矢量图层注记
				tileUrlBuilder
						.append(serviceUrl
								+ "?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=cva&STYLE=default&TILEMATRIXSET=c&TILEMATRIX=")
						.append(level).append("&TILEROW=").append(row).append("&TILECOL=")
						.append(col).append("&FORMAT=tiles");
				break;
			case HNCIA_C:// 河南天地图影像图层注记
				tileUrlBuilder
						.append(serviceUrl
								+ "?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=henanyxdmtile&STYLE=default&TILEMATRIXSET=TileMatrixSet_0&TILEMATRIX=")
						.append(level).append("&TILEROW=").append(row).append("&TILECOL=")
						.append(col).append("&FORMAT=image/png");
				break;
			case HNIMG_C:// 河南天地图影像图层
				tileUrlBuilder
						.append(serviceUrl
								+ "?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=henanyxtile&STYLE=default&TILEMATRIXSET=TileMatrixSet_0&TILEMATRIX=")
								.append(level).append("&TILEROW=").append(row).append("&TILECOL=")
								.append(col).append("&FORMAT=image/jpeg");
				break;
			// The service is asked for one level lower: layer level 5 becomes TILEMATRIX=4. The
			// account query parameters are why getTile logs only the scheme, host and path.
			case DCJIMG_C:// 影像服务，级别比本图层少一级
				tileUrlBuilder
						.append(serviceUrl
								+ "?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=satImage&STYLE=&TILEMATRIXSET=satImage&TILEMATRIX=")
						.append(level-1).append("&TILEROW=").append(row).append("&TILECOL=")
						.append(col).append("&FORMAT=image/jpeg&ACCOUNT=YOUR_ACCOUNT&PASSWD=YOUR_PASSWORD");
				break;
			default:
				return null;
		}
		return tileUrlBuilder.toString();
	}

	private void initTileInfo() {
		// 切片左上角为 (-180,90)
		Point tileOrigin = new Point(-180, 90);

		// Degrees per pixel for each level, each half the one before. At level 0, 1.40625 * 256 =
		// 360, so one tile spans the full longitude range from the origin.
		double dwExtendLevel[]=new double[]{1.4062500000002376, 0.7031250000001188, 0.3515625000000594, 0.1757812500000297,
				0.08789062500001485, 0.043945312500007425, 0.021972656250003712, 0.010986328125001856,
				0.005493164062500928, 0.002746582031250464, 0.001373291015625232, 0.000686645507812616,
				0.000343322753906308, 0.000171661376953154, 8.5830688476577e-05, 4.29153442382885e-05,
				2.145767211914425e-05, 1.0728836059572125e-05, 5.3644180297860626e-06, 2.68220901489258e-06,
				1.34110450744629e-06};
		// Map scales paired by index with the resolutions above, each about half the previous.
		double dwScaleLevel[]={5.909951861176E08, 2.954975930588E08, 1.477487965294E08, 7.38743982647E07,
				3.693719913235E07, 1.8468599566175E07, 9.2342997830875E06, 4.61714989154375E06,
				2.308574945771875E06, 1.1542874728859374E06, 577143.7364429687, 288571.86822148436,
				144285.93411074218, 72142.96705537109, 36071.483527685545, 18035.741763842772,
				9017.870881921386, 4508.935440960693, 2254.4677204803465, 1127.2338812669175,
				563.61694};

		// 21 levels at 96 dpi with 256x256 pixel tiles; the array lengths match the level count.
		tileInfo = new TiledServiceLayer.TileInfo(tileOrigin, dwScaleLevel, dwExtendLevel, 21,
				96, 256, 256);
		this.setTileInfo(tileInfo);
	}

	/**
	 * 初始化切片信息、全图范围、坐标系(4490)及初始显示范围。
	 */
	@Override
	protected void initLayer() {
		this.initTileInfo();
		// The full extent covers the whole globe in degrees; the initial extent below is a fixed
		// box that the map first shows.
		this.setFullExtent(new Envelope(-180, -90, 180, 90));
		this.setDefaultSpatialReference(SpatialReference.create(4490));
		//设置ArcGIS地图初始的显示范围
		this.setInitialExtent(new Envelope(110.216274242807, 31.291495803351, 123.400530149205, 38.9048194444444));
		// Called after tile info, extents and spatial reference are in place.
		super.initLayer();
	}

	/**
	 * 获取瓦片：先从本地bundle包或缓存中读取，读取不到时再从服务地址下载。
	 */
	@Override
	protected byte[] getTile(int level, int col, int row) {
		byte[] bytes = null;
		try {
			// 允许级别判断
			if ((minLevel == -1 || level >= minLevel)
					&& (maxLevel == -1 || level <= maxLevel)) {
				File f = new File(cacheDir);
				if (!f.exists()) {
					f.mkdirs();
				}

				// Each branch points layerDir at a subfolder (img, imgnote, vector or vectornote)
				// and creates it. It sets indexFilePath to the same file name inside it.
				if (mapType == TDTMapServiceType.IMG_C) {
					layerDir = cacheDir + "/img";
					indexFilePath = layerDir + "/R0480C1a80.bundlx";
					f = new File(layerDir);
					if (!f.exists()) {
						f.mkdirs();
					}
				} else if (mapType == TDTMapServiceType.DCJIMG_C) {
					layerDir = cacheDir + "/img";
					indexFilePath = layerDir + "/R0480C1a80.bundlx";
					f = new File(layerDir);
					if (!f.exists()) {
						f.mkdirs();
					}
				} else if (mapType == TDTMapServiceType.CIA_C) {
					// For this type the lowest allowed level is also skipped: with minLevel 5,
					// level 5 passes the range check but returns null here.
					if (level <= minLevel) {
						return null;
					} else {
						layerDir = cacheDir + "/imgnote";
						indexFilePath = layerDir + "/R0480C1a80.bundlx";
						f = new File(layerDir);
						if (!f.exists()) {
							f.mkdirs();
						}
					}

				} else if (mapType == TDTMapServiceType.VEC_C) {
					layerDir = cacheDir + "/vector";
					indexFilePath = layerDir + "/R0480C1a80.bundlx";
					f = new File(layerDir);
					if (!f.exists()) {
						f.mkdirs();
					}
				} else if (mapType == TDTMapServiceType.HNIMG_C) {
					layerDir = cacheDir + "/img";
					indexFilePath = layerDir + "/R0480C1a80.bundlx";
					f = new File(layerDir);
					if (!f.exists()) {
						f.mkdirs();
					}
				} else if (mapType == TDTMapServiceType.HNCIA_C) {
					layerDir = cacheDir + "/imgnote";
					indexFilePath = layerDir + "/R0480C1a80.bundlx";
					f = new File(layerDir);
					if (!f.exists()) {
						f.mkdirs();
					}
				} else if (mapType == TDTMapServiceType.HNCVA_C) {
					layerDir = cacheDir + "/vectornote";
					indexFilePath = layerDir + "/R0480C1a80.bundlx";
					f = new File(layerDir);
					if (!f.exists()) {
						f.mkdirs();
					}
				} else if (mapType == TDTMapServiceType.HNVEC_C) {
					layerDir = cacheDir + "/vector";
					indexFilePath = layerDir + "/R0480C1a80.bundlx";
					f = new File(layerDir);
					if (!f.exists()) {
						f.mkdirs();
					}
				}
				// Local bundles are read from bundleRoot, not from the layerDir chosen above.
				if (useLocalBundles == true) {
					bytes = readBundleTile(level, row, col, bundleRoot);
				} else {
					String strURl = buildTileUrl(level, col, row);
					// A new cache object is made for every tile, with this tile's address, folder
					// and index path.
					BundleTileCache btc = new BundleTileCache(strURl, layerDir, indexFilePath);
					btc.setUrl(strURl);
					bytes = btc.loadTile(level, row, col);
				}
				// Fallback download, copied in 1024-byte chunks until read returns zero or less.
				if (bytes == null) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					String url = buildTileUrl(level, col, row);
					URL myFileUrl = new URL(url);
					// 只记录不含查询参数的地址，避免账号口令写入日志
					Log.e("瓦片地址:", myFileUrl.getProtocol() + "://" + myFileUrl.getAuthority() + myFileUrl.getPath());
					byte[] buffer = new byte[1024];
					HttpURLConnection conn = (HttpURLConnection) myFileUrl
							.openConnection();
					conn.connect();
					BufferedInputStream bis = new BufferedInputStream(
							conn.getInputStream());
					int count = 0;
					while ((count = bis.read(buffer)) > 0) {
						bos.write(buffer, 0, count);
					}
					bis.close();
					conn.disconnect();
					bytes = bos.toByteArray();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Returns the object built in initTileInfo; it is null until initLayer has run.
	 */
	@Override
	public TiledServiceLayer.TileInfo getTileInfo() {
		return tileInfo;
	}

}
