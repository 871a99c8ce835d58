/*
 * Stand-in for the app's web services, written for this project: the SOAP login and review
 * service, the task and spot lists, the zip upload handler, the offline map archives, the update
 * check, the imagery services (GetMeta, seis) and the WMTS tile services. It runs on 127.0.0.1
 * (com.sun.net.httpserver), answers every call from data.json beside this file and records what
 * it receives.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer implements HttpHandler {
    static final String NS = "http://tempuri.org/";

    /** Every request as "METHOD path?query". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** SOAP calls as "Method {param=value, ...}", oldest first. */
    public final List<String> soapCalls = Collections.synchronizedList(new ArrayList<String>());
    /** Zip files saved from uploads, and the query string of each upload. */
    public final List<File> uploads = Collections.synchronizedList(new ArrayList<File>());
    public final List<String> uploadQueries = Collections.synchronizedList(new ArrayList<String>());
    /** Tile requests served, and their URLs. */
    public final AtomicInteger tileCount = new AtomicInteger();
    public final List<String> tileRequests = Collections.synchronizedList(new ArrayList<String>());
    public final File uploadDir;

    private final JsonObject data;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final Map<Integer, byte[]> pngs = new HashMap<Integer, byte[]>();
    private final byte[] apk;
    private HttpServer http;
    private ExecutorService executor;

    StubServer(JsonObject data) throws IOException {
        this.data = data;
        uploadDir = Files.createTempDirectory("stub-uploads").toFile();
        apk = makeApk(data.getAsJsonObject("version").get("ver").getAsString());
    }

    public static StubServer start(int port) throws Exception {
        StubServer s = new StubServer(loadData());
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s);
        s.executor = Executors.newCachedThreadPool();
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String base() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.base());
    }

    /** data.json: system property stubserver.data, else stubs/server/data.json under the working folder, else the class path. */
    static JsonObject loadData() throws Exception {
        File f = new File(System.getProperty("stubserver.data", "stubs/server/data.json"));
        InputStream in = f.exists() ? Files.newInputStream(f.toPath()) : StubServer.class.getResourceAsStream("data.json");
        if (in == null) throw new IOException("data.json not found: " + f.getAbsolutePath());
        Reader r = new InputStreamReader(in, "UTF-8");
        try { return JsonParser.parseReader(r).getAsJsonObject(); } finally { r.close(); }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String target = ex.getRequestURI().toString(); // not getRawPath: "//dcjofflinemap/.." would parse as a host
            String path = target.replaceAll("[?#].*", "").replaceAll("/{2,}", "/");
            String rawQuery = ex.getRequestURI().getRawQuery();
            requests.add(ex.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> q = params(rawQuery);
            if ("gettile".equalsIgnoreCase(find(q, "request"))) {
                tile(ex, path, q);
            } else if (path.endsWith("/Service1.asmx") && ex.getRequestMethod().equals("POST")) {
                soap(ex, body);
            } else if (path.equals("/dcjtask/tasks")) {
                send(ex, 200, "application/json; charset=utf-8", tasks(q.get("xzqdm")).toString().getBytes("UTF-8"));
            } else if (path.equals("/dcjtask/spots")) {
                send(ex, 200, "application/json; charset=utf-8", spots(q.get("task"), q.get("xzqdm")).toString().getBytes("UTF-8"));
            } else if (path.endsWith("/UploadZipHandler.ashx")) {
                upload(ex, body, rawQuery);
            } else if (path.startsWith("/dcjofflinemap/") && path.endsWith(".rar")) {
                byte[] rar = offlineMap(path.substring(15, path.length() - 4));
                if (rar == null) send(ex, 404, "text/plain", "no map".getBytes());
                else send(ex, 200, "application/octet-stream", rar);
            } else if (path.endsWith("/CheckVersion_sdhc.htm")) {
                JsonObject v = data.getAsJsonObject("version");
                send(ex, 200, "text/plain; charset=gb2312", (v.get("ver").getAsString() + ";" + v.get("desc").getAsString()).getBytes("GB2312"));
            } else if (path.endsWith("/BsgdMap.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk);
            } else if (path.endsWith("/GetMeta")) {
                send(ex, 200, "application/json; charset=utf-8", meta(params(new String(body, "UTF-8"))).toString().getBytes("UTF-8"));
            } else if (path.endsWith("/api/ssl_login")) {
                send(ex, 200, "application/json; charset=utf-8", seisLogin(new String(body, "UTF-8")).toString().getBytes("UTF-8"));
            } else if (path.endsWith("/api/image_query_ex")) {
                send(ex, 200, "application/json; charset=utf-8", seisQuery(q.get("token"), new String(body, "UTF-8")).toString().getBytes("UTF-8"));
            } else {
                send(ex, 404, "text/plain", ("not found: " + path).getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    // ---- SOAP 1.1 (.NET style) ----

    void soap(HttpExchange ex, byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        Element call = firstElement(firstElement(env, "Body"), null);
        String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        Map<String, String> p = new LinkedHashMap<String, String>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent().trim());
        }
        String method = call.getLocalName();
        soapCalls.add(method + " " + p);
        String result;
        if (!action.equals(NS + method) || !NS.equals(call.getNamespaceURI())) {
            result = null;
        } else if (method.equals("ValidateUser")) {
            result = "false";
            for (JsonElement u : data.getAsJsonArray("users")) {
                JsonObject o = u.getAsJsonObject();
                if (o.get("xzqdm").getAsString().equals(p.get("xzqdm")) && o.get("name").getAsString().equals(p.get("username"))
                        && o.get("pwd").getAsString().equals(p.get("pwd"))) result = o.get("id").getAsString();
            }
        } else if (method.equals("GetSHResult")) {
            JsonArray a = new JsonArray();
            for (JsonElement r : data.getAsJsonArray("reviews")) {
                JsonObject o = r.getAsJsonObject();
                if (o.get("hcr").getAsString().equals(p.get("hcr")) && o.get("type").getAsString().equals(p.get("type"))) {
                    JsonObject row = new JsonObject();
                    row.add("TBBH", o.get("TBBH"));
                    row.add("SHSTATE", o.get("SHSTATE"));
                    a.add(row);
                }
            }
            result = a.toString();
        } else {
            result = null;
        }
        String head = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>";
        String tail = "</soap:Body></soap:Envelope>";
        if (result == null) {
            send(ex, 500, "text/xml; charset=utf-8", (head + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Server did not recognize the value of HTTP Header SOAPAction: "
                    + xml(action) + ".</faultstring></soap:Fault>" + tail).getBytes("UTF-8"));
        } else {
            send(ex, 200, "text/xml; charset=utf-8", (head + "<" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>" + xml(result)
                    + "</" + method + "Result></" + method + "Response>" + tail).getBytes("UTF-8"));
        }
    }

    static Element firstElement(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        }
        throw new IllegalArgumentException("no element " + localName + " in " + parent.getLocalName());
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- tasks and spots ----

    /** A spot matches a region code when one lies inside the other: 370100 (city) holds 370102, 370102001 (town) lies in 370102. */
    static boolean within(String code, String region) {
        if (code == null) return false;
        String c = code;
        while (c.length() > 2 && c.endsWith("00")) c = c.substring(0, c.length() - 2);
        return region.startsWith(c) || code.startsWith(region);
    }

    JsonArray tasks(String xzqdm) {
        JsonArray a = new JsonArray();
        for (JsonElement t : data.getAsJsonArray("tasks")) {
            JsonObject o = t.getAsJsonObject();
            String region = o.get("xzqdm").getAsString();
            if (!region.equals(xzqdm)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("TASKNAME", o.get("name").getAsString());
            row.addProperty("TASKURL", base() + "/dcjtask/spots?task=" + o.get("id").getAsString() + "&xzqdm=" + region + "&");
            row.addProperty("XZQDM", region);
            row.addProperty("TASKTYPE", o.get("type").getAsInt());
            a.add(row);
        }
        return a;
    }

    JsonArray spots(String task, String xzqdm) {
        JsonArray a = new JsonArray();
        for (JsonElement t : data.getAsJsonArray("tasks")) {
            JsonObject o = t.getAsJsonObject();
            if (!o.get("id").getAsString().equals(task)) continue;
            for (JsonElement s : o.getAsJsonArray("spots")) {
                JsonObject row = s.getAsJsonObject().deepCopy();
                if (!row.has("XZQDM")) row.add("XZQDM", o.get("xzqdm"));
                if (!within(xzqdm, row.get("XZQDM").getAsString())) continue;
                row.addProperty("TYPE", o.get("type").getAsInt());
                a.add(row);
            }
        }
        return a;
    }

    // ---- upload (multipart/form-data, field "file") ----

    void upload(HttpExchange ex, byte[] body, String rawQuery) throws IOException {
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = ct.indexOf("boundary=");
        String saved = null;
        if (b >= 0) {
            String text = new String(body, "ISO-8859-1");
            String delim = "--" + ct.substring(b + 9).replace("\"", "").trim();
            int at = text.indexOf(delim);
            while (at >= 0 && saved == null) {
                int headEnd = text.indexOf("\r\n\r\n", at);
                int next = text.indexOf("\r\n" + delim, headEnd + 4);
                if (headEnd < 0 || next < 0) break;
                String head = text.substring(at, headEnd);
                if (head.contains("name=\"file\"")) {
                    int fn = head.indexOf("filename=\"");
                    String name = fn < 0 ? "upload.zip" : head.substring(fn + 10, head.indexOf('"', fn + 10));
                    File out = new File(uploadDir, uploads.size() + "_" + new File(name).getName());
                    FileOutputStream fos = new FileOutputStream(out);
                    fos.write(body, headEnd + 4, next - headEnd - 4);
                    fos.close();
                    uploads.add(out);
                    uploadQueries.add(rawQuery == null ? "" : URLDecoder.decode(rawQuery, "UTF-8"));
                    saved = out.getPath();
                }
                at = next + 2;
            }
        }
        send(ex, 200, "text/plain; charset=utf-8", (saved != null ? "True" : "False").getBytes("UTF-8"));
    }

    // ---- offline map: the region's compact tile cache (Lxx/RrrrrCcccc.bundlx + .bundle) as a RAR4 archive ----

    byte[] offlineMap(String code) throws IOException {
        JsonObject region = null;
        for (JsonElement r : data.getAsJsonArray("regions")) {
            if (r.getAsJsonObject().get("xzqdm").getAsString().equals(code)) region = r.getAsJsonObject();
        }
        if (region == null || !region.has("offlineMap")) return null;
        JsonObject m = region.getAsJsonObject("offlineMap");
        JsonArray ext = m.getAsJsonArray("extent");
        int color = Integer.parseInt(m.get("color").getAsString().substring(1), 16);
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        entries.put(code, null);
        for (int level = m.get("minLevel").getAsInt(); level <= m.get("maxLevel").getAsInt(); level++) {
            double span = 360.0 / (1 << level);
            int c0 = (int) ((ext.get(0).getAsDouble() + 180) / span), c1 = (int) ((ext.get(2).getAsDouble() + 180) / span);
            int r0 = (int) ((90 - ext.get(3).getAsDouble()) / span), r1 = (int) ((90 - ext.get(1).getAsDouble()) / span);
            String dir = code + "\\L" + (level < 10 ? "0" : "") + level;
            entries.put(dir, null);
            Map<String, byte[][]> bundles = new LinkedHashMap<String, byte[][]>();
            for (int row = r0; row <= r1; row++) {
                for (int col = c0; col <= c1; col++) {
                    String name = dir + "\\R" + hex4(row / 128 * 128) + "C" + hex4(col / 128 * 128);
                    if (!bundles.containsKey(name)) bundles.put(name, new byte[128 * 128][]);
                    bundles.get(name)[(col % 128) * 128 + row % 128] = png(color);
                }
            }
            for (Map.Entry<String, byte[][]> e : bundles.entrySet()) {
                ByteArrayOutputStream index = new ByteArrayOutputStream(), bundle = new ByteArrayOutputStream();
                index.write(new byte[16]);
                bundle.write(new byte[60]);
                for (byte[] tile : e.getValue()) {
                    long offset = tile == null ? 0 : bundle.size();
                    for (int i = 0; i < 5; i++) index.write((int) (offset >> (8 * i)));
                    if (tile != null) {
                        for (int i = 0; i < 4; i++) bundle.write(tile.length >> (8 * i));
                        bundle.write(tile);
                    }
                }
                index.write(new byte[16]);
                entries.put(e.getKey() + ".bundlx", index.toByteArray());
                entries.put(e.getKey() + ".bundle", bundle.toByteArray());
            }
        }
        return rar(entries);
    }

    static String hex4(int v) {
        String s = "000" + Integer.toHexString(v);
        return s.substring(s.length() - 4);
    }

    /** RAR 4 archive with stored (method 0x30) entries; a null value is a directory. */
    static byte[] rar(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00});
        rarBlock(out, 0x73, 0, new byte[6], null);
        Calendar c = Calendar.getInstance();
        int dosTime = ((c.get(Calendar.YEAR) - 1980) << 25) | ((c.get(Calendar.MONTH) + 1) << 21) | (c.get(Calendar.DAY_OF_MONTH) << 16)
                | (c.get(Calendar.HOUR_OF_DAY) << 11) | (c.get(Calendar.MINUTE) << 5) | (c.get(Calendar.SECOND) / 2);
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            byte[] d = e.getValue() == null ? new byte[0] : e.getValue();
            byte[] name = e.getKey().getBytes("UTF-8");
            CRC32 crc = new CRC32();
            crc.update(d);
            ByteArrayOutputStream h = new ByteArrayOutputStream();
            le(h, d.length, 4);                  // packed size
            le(h, d.length, 4);                  // unpacked size
            h.write(2);                          // host OS: Win32
            le(h, crc.getValue(), 4);            // file CRC32
            le(h, dosTime, 4);
            h.write(20);                         // version needed: 2.0
            h.write(0x30);                       // method: store
            le(h, name.length, 2);
            le(h, e.getValue() == null ? 0x10 : 0x20, 4);
            h.write(name);
            rarBlock(out, 0x74, 0x8000 | (e.getValue() == null ? 0xE0 : 0), h.toByteArray(), d);
        }
        rarBlock(out, 0x7B, 0x4000, new byte[0], null);
        return out.toByteArray();
    }

    static void rarBlock(ByteArrayOutputStream out, int type, int flags, byte[] fields, byte[] data) throws IOException {
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        h.write(type);
        le(h, flags, 2);
        le(h, 7 + fields.length, 2);
        h.write(fields);
        CRC32 crc = new CRC32();
        crc.update(h.toByteArray());
        le(out, crc.getValue() & 0xFFFF, 2);
        out.write(h.toByteArray());
        if (data != null) out.write(data);
    }

    static void le(ByteArrayOutputStream out, long v, int n) {
        for (int i = 0; i < n; i++) out.write((int) (v >> (8 * i)) & 0xFF);
    }

    // ---- imagery ----

    /** GetMeta: the items whose extent holds the point and whose level range (sl..el) holds the level. */
    JsonArray meta(Map<String, String> form) {
        String[] xy = String.valueOf(form.get("wktpoint")).replaceAll("[^0-9.\\- ]", "").trim().split("\\s+");
        double x = Double.parseDouble(xy[0]), y = Double.parseDouble(xy[1]);
        int level = Integer.parseInt(form.get("level"));
        JsonArray a = new JsonArray();
        for (JsonElement e : data.getAsJsonObject("imagery").getAsJsonArray("meta")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            JsonArray ext = o.remove("extent").getAsJsonArray();
            if (x < ext.get(0).getAsDouble() || x > ext.get(2).getAsDouble() || y < ext.get(1).getAsDouble() || y > ext.get(3).getAsDouble()
                    || level < o.get("sl").getAsDouble() || level > o.get("el").getAsDouble()) continue;
            o.addProperty("url", base() + o.get("url").getAsString());
            a.add(o);
        }
        return a;
    }

    JsonObject seisLogin(String body) throws Exception {
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        JsonObject res = new JsonObject();
        for (JsonElement u : data.getAsJsonObject("imagery").getAsJsonArray("seisUsers")) {
            JsonObject o = u.getAsJsonObject();
            String name = o.get("user_name").getAsString();
            if (name.equals(req.get("user_name").getAsString())
                    && md5(name + "_" + md5(o.get("password").getAsString())).equals(req.get("password").getAsString())) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.add(token);
                res.addProperty("result", token);
                return res;
            }
        }
        res.addProperty("status", 401);
        res.addProperty("message", "login failed");
        return res;
    }

    /** image_query_ex: the items whose min_rect box meets the box of the queried polygon. */
    JsonObject seisQuery(String token, String body) {
        JsonObject res = new JsonObject();
        if (token == null || !tokens.contains(token)) {
            res.addProperty("status", 401);
            res.addProperty("message", "invalid token");
            return res;
        }
        JsonElement poly = JsonParser.parseString(body).getAsJsonObject().get("polygon");
        double[] q = box(poly.isJsonPrimitive() ? JsonParser.parseString(poly.getAsString()).getAsJsonArray() : poly.getAsJsonArray());
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonObject("imagery").getAsJsonArray("seis")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            double[] r = box(o.getAsJsonArray("min_rect"));
            if (r[0] > q[2] || r[2] < q[0] || r[1] > q[3] || r[3] < q[1]) continue;
            o.addProperty("min_rect", o.get("min_rect").toString());
            list.add(o);
        }
        JsonObject result = new JsonObject();
        result.addProperty("total", list.size());
        result.add("item_list", list);
        res.add("result", result);
        return res;
    }

    static double[] box(JsonArray points) {
        double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (JsonElement p : points) {
            double x = p.getAsJsonObject().get("x").getAsDouble(), y = p.getAsJsonObject().get("y").getAsDouble();
            b[0] = Math.min(b[0], x); b[1] = Math.min(b[1], y); b[2] = Math.max(b[2], x); b[3] = Math.max(b[3], y);
        }
        return b;
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    // ---- WMTS tiles ----

    void tile(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (path.contains("/wmts/image/") && !tokens.contains(find(q, "token"))) {
            send(ex, 401, "text/plain", "invalid token".getBytes());
            return;
        }
        tileCount.incrementAndGet();
        tileRequests.add(ex.getRequestURI().toString());
        JsonObject colors = data.getAsJsonObject("tileColors");
        String layer = String.valueOf(find(q, "layer"));
        String color = colors.has(layer) ? colors.get(layer).getAsString() : colors.get("default").getAsString();
        // Every tile is the same flat 256 by 256 PNG in the layer's color from tileColors, or in
        // the default color when the layer has no entry. TileMatrix, TileRow and TileCol are
        // ignored, whereas a WMTS GetTile returns the image of the tile that was asked for.
        send(ex, 200, "image/png", png(Integer.parseInt(color.substring(1), 16)));
    }

    synchronized byte[] png(int rgb) throws IOException {
        if (!pngs.containsKey(rgb)) {
            BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new Color(rgb));
            g.fillRect(0, 0, 256, 256);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            pngs.put(rgb, out.toByteArray());
        }
        return pngs.get(rgb);
    }

    // ---- update package ----

    static byte[] makeApk(String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        // The update package is a plain zip that holds only assets/version.txt with the version
        // string. It has no manifest, code or signature, so unlike a real Android APK it cannot be
        // installed.
        zip.putNextEntry(new ZipEntry("assets/version.txt"));
        zip.write(version.getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    // ---- helpers ----

    static Map<String, String> params(String query) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (query == null) return m;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    /** Query value by case-insensitive name (WMTS services send REQUEST= or request=). */
    static String find(Map<String, String> q, String name) {
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
        }
        return null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
