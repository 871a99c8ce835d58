/*
 * Caches map tiles in pairs of files: a tile's level and 128-by-128 block pick a .bundle data file
 * and a .bundlx index, and its place inside the block picks a 5-byte index slot. loadTile builds
 * both paths into fields, reads the slot, and either returns the record stored at that offset or
 * downloads the tile from sourceUrl. writeTileData appends a 4-byte length plus the data to the
 * bundle and stores the record's start in the slot, so it works on the files chosen by the latest
 * loadTile call. initBundleFiles makes a new pair from the template before the first append, and
 * all offsets and lengths are stored little-endian.
 */
package com.cynezo.sdtdtservicelayer;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * <h1>bundle Cache规则</h1> 初始化 bundlx 文件 16（头）+128*128*5（index文件）+16（尾）=81952Bytes，
 * bundle 文件写入5字节初始值 缓存一张图片 1、创建两个文件 2、挂入图片 在bundle末尾写入图片长度和图片，
 * 并在bundlx中填入对应的offset值
 * */

public class BundleTileCache {

    /** 瓦片地址 */
    private String sourceUrl;
    /**
     * Folder that buildTilePath puts every bundle and index file in.
     */
    private String cacheRoot;
    /**
     * Path of an existing .bundlx whose 16-byte header and 16-byte tail are copied into each new
     * index.
     */
    private String templatePath;
    /**
     * Tiles per block side, so one pair of files holds 128*128 = 16384 tiles.
     */
    private int bundleSize = 0x80;
    /**
     * These five fields are set together by loadTile for the current tile and are read by
     * writeTileData.
     */
    private String tileBase;
    private String bundlePath;
    private String indexPath;
    private File bundleFile;
    private File indexFile;

    public BundleTileCache() {

    }

    public BundleTileCache(String url, String root, String tempPath) {
        this.sourceUrl = url;
        this.cacheRoot = root;
        this.templatePath = tempPath;
    }

    /*
	 * 目标格式： base/L06R1160C0f20（再加 .bundle 或 .bundlx）
	 */
    private String buildTilePath(String base, int level, int row, int column) {
        // Levels below 10 get a leading zero, so level 6 gives "L06" and level 12 gives "L12".
        String levelStr = "L" + (level > 9 ? level : "0" + level);
        // This snaps to the first index of the 128-wide block. Row 300 gives 256, which goes
        // after "R" in the file name.
        int rowIdx = bundleSize * (row / bundleSize);
        int colIdx = bundleSize * (column / bundleSize);

        // Pads the hex block start and keeps its last four digits: 256 is "100", padded to
        // "000100", then cut to "0100".
        String padded = "000" + Integer.toHexString(rowIdx);
        String rowStr = padded.substring(padded.length() - 4, padded.length());

        padded = "000" + Integer.toHexString(colIdx);
        String colStr = padded.substring(padded.length() - 4, padded.length());

        // For level 6, row 300 and column 5 under base b this gives b/L06R0100C0000.
        return base + File.separator + levelStr + "R" + rowStr + "C" + colStr;
    }

    /**
     * Appends tileData to the bundle and writes the record's start into the index at byte position
     * offset. Each file is locked exclusively in turn, bundle first, and that lock is released and
     * the file closed before the index is locked, so the two locks are never held at once.
     */
    private void writeTileData(byte[] tileData, int offset) {
        long tileOffset = 0;
        // The second test repeats the null check; together they require at least one byte.
        if (tileData != null && !(tileData != null && tileData.length < 1)) {
            try {

                RandomAccessFile idxRaf = new RandomAccessFile(this.indexFile, "rw");
                RandomAccessFile bundRaf = new RandomAccessFile(this.bundleFile, "rw");
                FileChannel idxFc = idxRaf.getChannel();
                FileChannel bundFc = bundRaf.getChannel();
                FileLock lock = null;
                try {
                    // lock waits for other processes; an overlapping lock already held inside this
                    // process throws instead, which lands in the catch below and skips the write.
                    lock = bundFc.lock(0L, Long.MAX_VALUE, false);
                    // A new bundle is 5 bytes long, so the first record starts at offset 5 and
                    // later ones further on, keeping every stored offset above the 1 that loadTile
                    // treats as empty.
                    tileOffset = bundRaf.length();// 长度
                    // skipBytes stops at the end of the file, which is where the record must go.
                    bundRaf.skipBytes((int) bundRaf.length());
                    bundRaf.write(intToBytes(tileData.length));// 写入数据长度
                    bundRaf.write(tileData);// 写入数据
                    lock.release();
                    bundFc.close();
                    bundRaf.close();
                    lock = idxFc.lock(0L, Long.MAX_VALUE, false);
                    idxRaf.seek(offset);
                    // tileOffset is where the length prefix just written begins, which is the
                    // position readTileFromBundle seeks to.
                    idxRaf.write(longToBytes(tileOffset));
                    lock.release();
                    idxFc.close();
                    idxRaf.close();
                } catch (Exception e) {
                    System.out.println("savePng时 " + "文件被锁，当前线程阻塞");
                    // Closing the files also releases a lock still held on them.
                    bundRaf.close();
                    idxRaf.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Creates the index and bundle for idx and bund and returns true, or returns false if another
     * holder has the index locked or an I/O error occurs. The index is filled with the template's
     * header, zeroed slots and the template's tail.
     */
    private boolean initBundleFiles(File idx, File bund) {
        File templateFile = new File(this.templatePath);
        try {
            FileLock lock = null;
            // 初始化文件头字节
            RandomAccessFile idxRaf = new RandomAccessFile(idx, "rw");
            RandomAccessFile bundRaf = new RandomAccessFile(bund, "rw");
            FileChannel idxFc = idxRaf.getChannel();
            FileChannel bundFc = bundRaf.getChannel();
            try {
                // tryLock does not wait: it gives null when another process holds the file and
                // throws when this process already holds it, so in both cases lock stays null.
                lock = idxFc.tryLock(0L, Long.MAX_VALUE, false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Without the lock another thread or process is writing this index, and this tile is
            // not cached.
            if (lock == null) {
                System.out.println("有其他线程正在操作该文件，当前线程循环获取");
                bundRaf.close();
                idxRaf.close();
                return false;
            }

            // The template is laid out as 16 header bytes, then 81920 index bytes (128*128*5),
            // then 16 tail bytes. Only the header and tail are copied; with no template they are zeros.
            InputStream is = templateFile.exists() ? new FileInputStream(templateFile) : new ByteArrayInputStream(new byte[81952]);
            byte[] header = new byte[16];
            is.read(header, 0, 16);
            idxRaf.seek(0L);
            idxRaf.write(header);
            // 初始化文件索引字节中间的128*128*5
            for (int i = 0; i < 0x4000; i++) {
                idxRaf.write(longToBytes(0L), 0, 5);
            }
            byte[] tail = new byte[16];
            // 跳过模板中的索引区，读取尾部16字节
            is.skip(81920L);
            is.read(tail, 0, 16);
            idxRaf.write(tail);
            bundRaf.seek(0L);
            // The bundle begins with the 5 bytes of longToBytes(0x7b), which moves the first
            // record to offset 5.
            bundRaf.write(longToBytes(0x7b));
            bundFc.close();
            bundRaf.close();
            lock.release();
            idxFc.close();
            idxRaf.close();
            is.close();

            // FileOutputStream truncates the bundle and writes the same 5 bytes again, so the
            // bundle ends up exactly 5 bytes long whatever it held before.
            OutputStream os = new FileOutputStream(bund);
            os.write(longToBytes(0x7b));
            os.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes res as 4 little-endian bytes: 0x12345 gives 45 23 01 00.
     */
    public static byte[] intToBytes(int res) {
        // 一个byte数据占一个字节，32位再开8位，能储存4个byte数据
        byte[] targets = new byte[4];
        for (int i = 0; i < targets.length; i++) {
            targets[i] = (byte) (res & 0xff);
            res = res >> 8;
        }
        return targets;
    }

    /**
     * Returns the low 5 bytes of res, least significant first, to fit a 5-byte index slot: 300
     * (0x12C) gives 2C 01 00 00 00, and bits above the 40th are dropped.
     */
    public static byte[] longToBytes(long res) {
        byte[] targets = new byte[8];
        for (int i = targets.length - 1; i > -1; i--) {
            targets[i] = (byte) (0x00000000000000ff & res);
            res = res >> 8;
        }
        byte[] targets2 = new byte[5];
        targets2[0] = targets[7];
        targets2[1] = targets[6];
        targets2[2] = targets[5];
        targets2[3] = targets[4];
        targets2[4] = targets[3];
        return targets2;
    }

    /**
     * Returns the body only for status 200 with a known Content-Length, otherwise null, and null
     * on any exception. At most Content-Length bytes are read in 512-byte chunks; a stream that
     * ends early gives a shorter array.
     */
    private byte[] downloadTile(String url) {
        byte[] outData = null;
        try {
            URL requestUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                int dataLength = conn.getContentLength();
                if (dataLength != -1) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] rData = new byte[512];
                    int len = 0;
                    int offset = 0;
                    while (offset < dataLength
                            && (len = is.read(rData, 0, Math.min(rData.length, dataLength - offset))) > 0) {
                        buffer.write(rData, 0, len);
                        offset += len;
                    }
                    outData = buffer.toByteArray();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outData;
    }

    public void setUrl(String url) {
        this.sourceUrl = url;
    }

    /**
     * An I/O error while reading the index skips to the final download, and the result is null
     * only when no record is read and every download fails.
     */
    public byte[] loadTile(int level, int row, int column) {

        byte[] tileData = null;
        this.tileBase = this.buildTilePath(this.cacheRoot, level, row, column);
        this.bundlePath = this.tileBase + ".bundle";// 目标bundle文件全称
        this.indexPath = this.tileBase + ".bundlx";
        this.bundleFile = new File(this.bundlePath);
        this.indexFile = new File(this.indexPath);
        int mod = bundleSize;// 128
        int diffRow = row % mod;
        int diffColumn = column % mod;
        // The entry is the 5-byte slot diffRow*128+diffColumn after the 16-byte header. For row
        // 300 and column 5: (44*128+5)*5+16 = 28201.
        int offset = (diffRow * mod + diffColumn) * 5 + 16;
        try {
            if (this.indexFile.exists()) {
                RandomAccessFile idxRaf = new RandomAccessFile(this.indexFile, "rw");
                // 定位到索引位置，读取5字节
                idxRaf.seek(offset);
                byte[] entryBytes = new byte[5];
                idxRaf.read(entryBytes, 0, 5);
                idxRaf.close();
                // 瓦片在bundle中的偏移
                long tileOffset = (0xFF & entryBytes[0]) + (0xFF & entryBytes[1]) * 0x100L + (0xFF & entryBytes[2]) * 0x10000L
                        + (0xFF & entryBytes[3]) * 0x1000000L + (0xFF & entryBytes[4]) * 0x100000000L;
                // An entry past the bundle's end is downloaded but not written back, so the index
                // entry stays as it is.
                if (tileOffset <= 1) {// 如果值<=1,下载图片并挂入；否则直接从bundle读取图片
                    tileData = downloadTile(sourceUrl);
                    if (tileData != null) {
                        writeTileData(tileData, offset);
                    }
                } else if (tileOffset > this.bundleFile.length()){
					System.out.println(level + " " + row + " " + column + " " + "offset>bundlefile.length()");
					tileData = downloadTile(sourceUrl);
				} else {
                    // An out-of-range record length gives null here, which leads to the download
                    // at the end.
                    tileData = this.readTileFromBundle(tileOffset, this.bundlePath);
                }
            } else {
                tileData = downloadTile(sourceUrl);
                if (tileData != null) // 下载成功
                {
                    // The parent folder is cacheRoot; it is created if missing before the files
                    // are made.
                    File tempFile = new File(bundleFile.getParent());
                    if (!tempFile.exists())
                        tempFile.mkdirs();
                    boolean inited;
                    inited = initBundleFiles(this.indexFile, this.bundleFile);
                    // When initBundleFiles returns false, the downloaded tile is returned without
                    // being cached.
                    if (inited) {
                        writeTileData(tileData, offset);// 写文件到缓存文件
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Last fallback is one more download; writeTileData skips a null result, so a tile that
        // fails again returns null.
        if (tileData == null) {
            tileData = downloadTile(sourceUrl);
            writeTileData(tileData, offset);// 写文件到缓存文件
        }
        return tileData;
    }

    /**
     * tileOffset is the position of the tile's 4-byte length prefix. A length outside 0..100000
     * gives null.
     */
    byte[] readTileFromBundle(long tileOffset, String bundle) {
        File bundleFile = new File(bundle);
        byte[] data = null;
        try {
            InputStream bundIs = new FileInputStream(bundleFile);
            bundIs.skip(tileOffset);
            byte[] lengthBytes = new byte[4];
            bundIs.read(lengthBytes, 0, 4);
            int length = (0xFF & lengthBytes[0]) + (0xFF & lengthBytes[1]) * 0x100 + (0xFF & lengthBytes[2]) * 0x10000
                    + (0xFF & lengthBytes[3]) * 0x1000000;
            if (length >= 0 && length <= 100000) {
                data = new byte[length];
                bundIs.read(data, 0, length);
                bundIs.close();
            } else {
                Log.e("BUNDLEGETSET", "从本地获取图片的比特字节长度错误！offset=" + tileOffset + "lengthBytes" + lengthBytes[0] + lengthBytes[1]
                        + lengthBytes[2] + lengthBytes[3]);
                data = null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }
}
