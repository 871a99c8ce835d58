package com.cynezo.sdtdtservicelayer;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.esri.android.map.Layer;
import com.esri.android.map.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import server.StubServer;
import think.sdhcmap.MapActivity.LoginActivity;
import think.sdhcmap.MapActivity.MainActivity;
import think.sdhcmap.R;
import think.sdhcmap.Stand;
import think.sdhcmap.download.OfflineMapDownloader;
import think.sdhcmap.util.PathConfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map screen's tile layers: online tiles kept in the bundle cache, offline bundles read with no server. */
@RunWith(RobolectricTestRunner.class)
public class TileLayerTest {
    /** A level-12 tile inside the stand-in's offline extent of region 370102 (Jinan, Lixia). */
    static final int LEVEL = 12, COLUMN = 3379, ROW = 606;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stand.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** MainActivity as LoginActivity starts it for a Shandong user of 370102 whose spots are downloaded. */
    public static MainActivity startMap() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putInt(LoginActivity.CITY_CODE_KEY, 370102).putInt(LoginActivity.SP1_INDEX_KEY, 1)
                .putInt("checkType", 0).putString("checkTypeStr", "全天候遥感核查").putBoolean("370102getted", true).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("nameExra", "lixia");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static List<Layer> layers(MainActivity activity) {
        List<Layer> list = new ArrayList<Layer>();
        for (Layer layer : ((MapView) activity.findViewById(R.id.map)).getLayers()) {
            list.add(layer);
        }
        return list;
    }

    static List<File> files(File dir, String name) {
        List<File> found = new ArrayList<File>();
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i].isDirectory()) {
                found.addAll(files(children[i], name));
            } else if (children[i].getName().equals(name)) {
                found.add(children[i]);
            }
        }
        return found;
    }

    /** How many files under the folder the process holds open (Linux: /proc/self/fd). */
    static int openFiles(String dir) throws Exception {
        String root = new File(dir).getCanonicalPath();
        int open = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().startsWith(root)) {
                open++;
            }
        }
        return open;
    }

    @Test
    public void onlineTileIsDownloadedOnceThenServedFromTheBundleCache() throws Exception {
        WmtsTiledLayer raster = null;
        for (Layer layer : layers(startMap())) {
            if ("sdraster".equals(layer.getName())) {
                raster = (WmtsTiledLayer) layer;
            }
        }
        byte[] first = raster.getTile(LEVEL, COLUMN, ROW);
        byte[] second = raster.getTile(LEVEL, COLUMN, ROW);
        assertEquals(1, server.tileCount.get());
        assertTrue(server.tileRequests.get(0).contains("TILEMATRIX=12&TILEROW=606&TILECOL=3379"));
        assertArrayEquals(first, second);
        assertEquals(0x4F6B3A, ImageIO.read(new ByteArrayInputStream(second)).getRGB(0, 0) & 0xFFFFFF);
        // the bundle of the 128x128 block holding the tile, in the layer's own folder under the map folder
        List<File> bundles = files(new File(PathConfig.mapRootDir), "L12R0200C0d00.bundle");
        assertEquals(1, bundles.size());
        assertTrue(bundles.get(0).getPath().contains("IMG_C/tileservice/dcjshandong_201707"));
        assertTrue(new File(bundles.get(0).getParent(), "L12R0200C0d00.bundlx").exists());

        // PrePhotoActivity's Henan annotation layer keeps its tiles in a folder of its own too
        TdtWmtsTileLayer annotation = new TdtWmtsTileLayer(PathConfig.tiandituCvaUrl, TDTMapServiceType.HNCVA_C, 6, 18,
                PathConfig.mapRootDir, PathConfig.offlineMapDir, false);
        assertArrayEquals(annotation.getTile(LEVEL, COLUMN, ROW), annotation.getTile(LEVEL, COLUMN, ROW));
        assertEquals(2, server.tileCount.get());
        assertTrue(new File(PathConfig.mapRootDir + "/vectornote/L12R0200C0d00.bundle").exists());
    }

    @Test
    public void offlineBundlesUnpackedByTheDownloadAreReadWithNoServer() throws Exception {
        MainActivity activity = startMap();
        new File(PathConfig.offlineMapPath).mkdirs();
        // MyTask's "下载离线影像" button runs this download
        new OfflineMapDownloader().startDownload("370102", PathConfig.offlineMapUrl + "370102.rar", "正在下载,请稍后....", activity);
        File rar = new File(PathConfig.offlineMapPath + "/370102.rar");
        // the archive is deleted once unpacked into the yx folder
        for (int i = 0; i < 200 && (rar.exists() || !new File(PathConfig.offlineYxMapDir).exists()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();

        // the map screen opened again finds the offline imagery and adds it as a local layer
        WmtsTiledLayer offline = null;
        for (Layer layer : layers(startMap())) {
            if (layer instanceof WmtsTiledLayer) {
                offline = (WmtsTiledLayer) layer;
            }
        }
        byte[] tile = offline.getTile(LEVEL, COLUMN, ROW);
        assertNotNull(tile);
        assertEquals(0, openFiles(PathConfig.offlineYxMapDir));
        assertEquals(0x5B8C3A, ImageIO.read(new ByteArrayInputStream(tile)).getRGB(0, 0) & 0xFFFFFF);
        // a tile of the same bundle outside the region has no entry
        assertEquals(0, offline.getTile(LEVEL, COLUMN + 3, ROW).length);
        assertEquals(0, server.tileCount.get());
    }

    @Test
    public void aLocalBundleWhoseDataFileIsMissingFallsBackToTheServer() throws Exception {
        // the index of the tile's block is there, its .bundle is not
        File index = new File(PathConfig.offlineMapDir, "L12R0200C0d00.bundlx");
        index.getParentFile().mkdirs();
        new FileOutputStream(index).close();
        TdtWmtsTileLayer local = new TdtWmtsTileLayer(PathConfig.henanSlTileUrl, TDTMapServiceType.HNVEC_C, 6, 18,
                PathConfig.mapRootDir, PathConfig.offlineMapDir, true);
        byte[] tile = local.getTile(LEVEL, COLUMN, ROW);
        assertEquals(1, server.tileCount.get());
        assertNotNull(ImageIO.read(new ByteArrayInputStream(tile)));
        assertFalse(new File(PathConfig.offlineMapDir, "L12R0200C0d00.bundle").exists());
    }
}
