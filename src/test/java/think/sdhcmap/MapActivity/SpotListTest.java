/*
 * Robolectric tests of SpotList and its row adapter. Rows are inserted into each type's table with
 * the type's task name and region. The list is opened with the extras MainActivity passes, and its
 * state spinner is set to the state wanted. Each test starts a StubServer and stores the city code
 * in the userInfo preferences. The helpers read rows and click their buttons by TBBH, and upload
 * polls the database until the spot reaches STATE 2. The tests cover filtering by region, task and
 * state, search, refresh, the edit screen chosen for each type, zipped uploads with a txt file of
 * the row's columns, refused and failed uploads, and returning a spot to the map.
 */
package think.sdhcmap.MapActivity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import json.JsonUtils;
import server.StubServer;
import think.sdhcmap.R;
import think.sdhcmap.Stand;
import think.sdhcmap.util.PathConfig;
import think.sdhcmap.util.Photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The spot list (SpotList with ListAdapter): list, filter, search, edit, upload and locate. */
@RunWith(RobolectricTestRunner.class)
public class SpotListTest {
    /**
     * REGION serves both as the XZQDM of inserted rows and, parsed as an int, as the city code and
     * the xzqdm extra.
     */
    private static final String REGION = "370102";
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = Stand.start();
        // commit writes the city code synchronously, before any screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit()
                .putInt(LoginActivity.CITY_CODE_KEY, Integer.parseInt(REGION)).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // ---- helpers ----

    private static String table(int type) {
        // Types below 20 index the array directly, and types 20 to 22 map to indexes 11 to 13
        // through type - 9. For example, type 21 becomes index 12, which is kxtd_zg.
        return new String[]{"JCTB", "mapSpotTB", "gengdi", "jbnthd", "jbntgh", "jbntxzgd", "jbntgdkx", "jbntpdkx", "qydc",
                "scqc", "ssnyd", "jctb_zg", "kxtd_zg", "gengdi_zg"}[type < 20 ? type : type - 9];
    }

    /** The task names that the screens' loaders expect for their types. */
    private static String task(int type) {
        // Types 3 to 8 share one task name, and every type above 10 gets the rectification task
        // name.
        return type == 0 ? "全天候遥感核查" : type == 1 ? "空闲土地遥感核查" : type == 2 ? "不实耕地遥感核查" : type <= 8 ? "例行督察二次核查"
                : type == 9 ? "市场网清查" : type == 10 ? "设施农用地核查" : "全天候遥感核查整改";
    }

    private static String photoDir(int type) {
        // The photo folders follow the same index scheme as table, so type 21 uses photosKxzgDir.
        return new String[]{PathConfig.photosJcDir, PathConfig.photosKxDir, PathConfig.photosGdDir, PathConfig.photosJbnthdDir,
                PathConfig.photosJbntghDir, PathConfig.photosJbntxzgdDir, PathConfig.photosJbntgdkxDir, PathConfig.photosJbntpdkxDir,
                PathConfig.photosQydcDir, PathConfig.photosScqcDir, PathConfig.photosSsnydDir, PathConfig.photosJczgDir,
                PathConfig.photosKxzgDir, PathConfig.photosGdzgDir}[type < 20 ? type : type - 9];
    }

    /** A row as MainActivity's download writes it, plus the given columns (name, value, ...). */
    private static void insert(int type, String tbbh, int state, String... columns) {
        ContentValues values = new ContentValues();
        values.put("TBBH", tbbh);
        // showString ends with the last character of the code, so 370102JC0001 carries 旱地1. The
        // search test relies on that.
        values.put("showString", "编号:" + tbbh + "  地类:旱地" + tbbh.substring(tbbh.length() - 1));
        values.put("TYPE", "" + type);
        values.put("SHAPE", "POLYGON((117.05 36.64,117.06 36.64,117.06 36.65,117.05 36.64))");
        values.put("STATE", state);
        values.put("XZQDM", REGION);
        values.put("TASKNAME", task(type));
        // Extra columns come in name and value pairs, and a later pair overrides an earlier one or
        // a default set above. An odd count would index past the end of the array.
        for (int i = 0; i < columns.length; i += 2) {
            values.put(columns[i], columns[i + 1]);
        }
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "myDB", 1).getWritableDatabase();
        // insert returns -1 when the row is rejected, so the assertion catches a failed insert at
        // once.
        assertTrue(db.insert(table(type), null, values) >= 0);
        db.close();
    }

    private static int state(int type, String tbbh) {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "myDB", 1).getReadableDatabase();
        Cursor c = db.query(table(type), new String[]{"STATE"}, "TBBH=?", new String[]{tbbh}, null, null, null);
        // The row must exist, because getInt on a cursor with no rows fails.
        c.moveToFirst();
        int state = c.getInt(0);
        c.close();
        db.close();
        return state;
    }

    /** A photo file in the spot's folder, and PHOTOS as the edit screens save it. */
    private static String photo(int type, String tbbh) throws Exception {
        File dir = new File(photoDir(type), tbbh);
        dir.mkdirs();
        File jpg = new File(dir, tbbh + "-2024_05_01_10_00_00.jpg");
        FileOutputStream out = new FileOutputStream(jpg);
        // The "photo" is a short text rather than an image, so its bytes can be compared exactly
        // after they come back out of the upload zip.
        out.write(("jpeg " + tbbh).getBytes("UTF-8"));
        out.close();
        // The Photo list is serialised as the single-photo PHOTOS JSON that the edit screens save.
        return JsonUtils.toJson(Arrays.asList(new Photo(jpg.getPath(), jpg.getName(), "2024_05_01_10_00_00", 117.05, 36.64, "正北")));
    }

    /** SpotList with MainActivity's extras, its state spinner then set to the given state. */
    private static SpotList open(int type, int state) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotList.class).putExtra("type", type)
                .putExtra("xzqdm", Integer.parseInt(REGION)).putExtra("taskname", task(type)).putExtra("checkState", 0).putExtra("tbstate", "-1");
        SpotList list = Robolectric.buildActivity(SpotList.class, intent).setup().get();
        // The looper is drained once so the loading done at startup finishes, then again after the
        // spinner change so the list reloads for the chosen state.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) list.findViewById(R.id.sp_select)).setSelection(state, true);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static List<String> rows(SpotList list) {
        ListView view = (ListView) list.findViewById(R.id.lv_spot);
        // populateItems makes the ListView create its row views, so getChildAt can return rows
        // that were never laid out on screen.
        shadowOf(view).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            // Each row is read as its TBBH text and its state text joined by a space, for example
            // "370102JC0001 未核查".
            rows.add(((TextView) view.getChildAt(i).findViewById(R.id.TBBH)).getText() + " "
                    + ((TextView) view.getChildAt(i).findViewById(R.id.state)).getText());
        }
        return rows;
    }

    /** Clicks a button of the row that shows the given TBBH. */
    private static void click(SpotList list, String tbbh, int button) {
        ListView view = (ListView) list.findViewById(R.id.lv_spot);
        shadowOf(view).populateItems();
        for (int i = 0; i < view.getChildCount(); i++) {
            // The loop does not stop at the first match, so every row showing that code is
            // clicked.
            if (((TextView) view.getChildAt(i).findViewById(R.id.TBBH)).getText().toString().equals(tbbh)) {
                view.getChildAt(i).findViewById(button).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // null means no toast has been shown yet, which the polling loop below relies on.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_message)).getText().toString();
    }

    /** The first TextView that shows the text, or null. */
    private static View find(View view, String text) {
        // The search is depth-first and matches any TextView whose text contains the given string,
        // not only an exact match.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks upload on the spot's row in the list of checked spots and waits until the row is at STATE 2. */
    private void upload(int type, String tbbh) throws Exception {
        // Counting uploads beforehand lets the checks below find this upload's file and query by
        // index.
        int before = server.uploads.size();
        click(open(type, 1), tbbh, R.id.bt_upload);
        // The loop polls up to 200 times, 50 ms apart (about 10 s in all), and drains the main
        // looper each time so the upload's callbacks can run and write STATE 2.
        for (int i = 0; i < 200 && state(type, tbbh) != 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("upload of type " + type, before + 1, server.uploads.size());
        assertEquals(2, state(type, tbbh));
        // The upload is posted with the region and the type as query parameters.
        assertEquals("xzqdm=" + REGION + "&type=" + type, server.uploadQueries.get(before));
        // The zip built for the upload must have been removed from the photo folder once the
        // upload finished.
        assertFalse(new File(photoDir(type), tbbh + ".zip").exists());
    }

    private static Map<String, byte[]> entries(File zip) throws Exception {
        Map<String, byte[]> entries = new HashMap<>();
        ZipFile z = new ZipFile(zip);
        for (ZipEntry e : java.util.Collections.list(z.entries())) {
            InputStream in = z.getInputStream(e);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Each entry is read in 4 KB chunks until read returns -1, giving the entry's full
            // bytes.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            entries.put(e.getName(), out.toByteArray());
        }
        z.close();
        return entries;
    }

    // ---- jobs ----

    @Test
    public void listsOneStateOfTheTaskFiltersSearchesAndRefreshes() {
        insert(0, "370102JC0001", 0);
        insert(0, "370102JC0002", 0);
        insert(0, "370102JC0003", 1);
        insert(0, "370103JC0009", 0, "XZQDM", "370103");
        insert(0, "370102JC0008", 0, "TASKNAME", "其他任务");
        SpotList list = open(0, 0);
        // Only rows of region 370102, the type's task and state 0 are listed. JC0003 is checked,
        // JC0009 belongs to 370103 and JC0008 to another task, so all three are left out.
        assertEquals(Arrays.asList("370102JC0001 未核查", "370102JC0002 未核查"), rows(list));

        SearchView search = (SearchView) list.findViewById(R.id.searchView1);
        // The search matches part of the code, and it also matches text found only in showString,
        // as 旱地1 shows.
        search.setQuery("0002", false);
        assertEquals(Arrays.asList("370102JC0002 未核查"), rows(list));
        search.setQuery("旱地1", false);
        assertEquals(Arrays.asList("370102JC0001 未核查"), rows(list));

        insert(0, "370102JC0004", 0);
        find(list.getWindow().getDecorView(), "刷新").performClick();
        // The new row appears only after 刷新 is clicked, and the refreshed list shows all three
        // unchecked rows even though the search box still holds 旱地1.
        assertEquals(Arrays.asList("370102JC0001 未核查", "370102JC0002 未核查", "370102JC0004 未核查"), rows(list));

        ((Spinner) list.findViewById(R.id.sp_select)).setSelection(1, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Switching the spinner to 1 lists only the checked spots.
        assertEquals(Arrays.asList("370102JC0003 已核查"), rows(list));
    }

    @Test
    public void editOpensTheScreenOfEachTypeOnItsRow() {
        Map<Integer, Class<?>> screens = new HashMap<>();
        screens.put(0, JctbEditActivity.class);
        screens.put(1, KxtdEditActivity.class);
        screens.put(2, GengDiEditActivity.class);
        for (int type = 3; type <= 8; type++) screens.put(type, JbntEditActivity.class);
        screens.put(9, ScqcEditActivity.class);
        screens.put(10, SsnydEditActivity.class);
        for (int type = 20; type <= 22; type++) screens.put(type, ZGEditActivity.class);
        for (int type : screens.keySet()) {
            String tbbh = "370102T" + type + "0001";
            // The rows for types 3 to 8 get JZLC, SFJZ and WTLB as well, since JbntEditActivity is
            // opened on them here.
            if (type >= 3 && type <= 8) insert(type, tbbh, 1, "JZLC", "第二次", "SFJZ", "是", "WTLB", "1");
            else insert(type, tbbh, 1);
            SpotList list = open(type, 1);
            click(list, tbbh, R.id.bt_edit);
            Intent intent = shadowOf(list).getNextStartedActivity();
            assertEquals("type " + type, screens.get(type).getName(), intent.getComponent().getClassName());
            assertEquals(tbbh, intent.getStringExtra("TBBH"));
            assertEquals(type, intent.getIntExtra("TYPE", -1));
            // The target screen is actually started from the intent, and it must show the TBBH
            // somewhere in its views to prove it loaded the row.
            Activity screen = Robolectric.buildActivity(screens.get(type).asSubclass(Activity.class), intent).setup().get();
            assertTrue("type " + type + " shows its row", find(screen.getWindow().getDecorView(), tbbh) != null);
        }
    }

    @Test
    public void uploadSendsEachTypeFamilysSavedSpotAndMarksItUploaded() throws Exception {
        // Each entry starts with the type and continues with column name and value pairs. Every
        // value must come back unchanged in the uploaded txt file.
        Object[][] spots = {
                {0, "HCSJ", "2024_05_01_10_10_10", "JSBL", "30", "JSQK", "已建成", "YDDW", "历下建设公司", "YDSJ", "2023-05-01", "BZ", "备注0",
                        "VIDEOS", "[]", "JCBH", "JC2023-001", "JCMJ", "1.52"},
                {1, "HCSJ", "2024_05_01_10_10_11", "SFYJS", "是", "JSXZ", "已建设", "KXBL", "20", "KXXZ", "闲置", "KXYY", "资金", "BZ", "备注1"},
                {2, "HCSJ", "2024_05_01_10_10_12", "WTBL", "40", "XCQK", "已复耕", "WTLX", "建设占用", "YDDW", "某村", "BZ", "备注2"},
                {3, "HCSJ", "2024_05_01_10_10_13", "WTBL", "50", "WTLB", "3", "WTMS", "划定不实", "JZLC", "第二次", "SFJZ", "是", "BZ", "备注3",
                        "VIDEOS", "[{\"name\":\"v.mp4\"}]", "JCBH", "HD-1", "JCMJ", "0.73", "APPROVE", "通过"},
                {8, "HCSJ", "2024_05_01_10_10_18", "WTBL", "60", "WTLB", "2", "WTMS", "未批先建", "JZLC", "第二次", "SFJZ", "是", "BZ", "备注8",
                        "VIDEOS", "[{\"name\":\"q.mp4\"}]", "JCBH", "QY-1", "JCMJ", "1.40", "APPROVE", "通过"},
                {9, "HCSJ", "2024_05_01_10_10_19", "WTBL", "10", "WTMS", "未按期开工", "BZ", "备注9"},
                {10, "HCSJ", "2024_05_01_10_10_20", "YWWFFNJS", "否", "SSNYXMMC", "大棚", "SJYT", "种植", "MQJYZTMC", "合作社", "FNJSYT", "无", "BZ", "备注10"},
                {21, "HCSJ", "2024_05_01_10_10_21", "CCBL", "10", "HFYDLBL", "20", "SYBL", "70", "BZ", "备注21"}};
        for (Object[] spot : spots) {
            int type = (Integer) spot[0];
            String tbbh = REGION + "U" + type;
            // The array has room for the spot's pairs plus a PHOTOS pair. For example, the type 9
            // entry has 7 elements, so 6 strings are copied and PHOTOS with its JSON fill places 6
            // and 7.
            String[] columns = new String[spot.length + 1];
            for (int i = 1; i < spot.length; i++) columns[i - 1] = (String) spot[i];
            columns[spot.length - 1] = "PHOTOS";
            columns[spot.length] = photo(type, tbbh);
            insert(type, tbbh, 1, columns);
            upload(type, tbbh);

            Map<String, byte[]> zip = entries(server.uploads.get(server.uploads.size() - 1));
            String jpg = tbbh + "-2024_05_01_10_00_00.jpg";
            // The zip must hold exactly two entries: the code's txt file and the photo, named
            // after the code and its time.
            assertEquals(new java.util.HashSet<>(Arrays.asList(tbbh + ".txt", jpg)), zip.keySet());
            assertEquals("jpeg " + tbbh, new String(zip.get(jpg), "UTF-8"));
            JsonObject txt = JsonParser.parseString(new String(zip.get(tbbh + ".txt"), "UTF-8")).getAsJsonObject();
            for (int i = 0; i < columns.length; i += 2) {
                // The APPROVE column is sent under the lower-case key approve; every other column
                // keeps its name.
                String key = columns[i].equals("APPROVE") ? "approve" : columns[i];
                assertEquals("type " + type + " " + key, columns[i + 1], txt.get(key).getAsString());
            }
            assertEquals(tbbh, txt.get("TBBH").getAsString());
        }
    }

    @Test
    public void uploadRefusesUncheckedSpotsAndTypes8To10WithoutPhotos() throws Exception {
        insert(0, REGION + "R0", 0);
        // A spot still at STATE 0 is refused with a toast before any upload.
        click(open(0, 0), REGION + "R0", R.id.bt_upload);
        assertEquals("未核查！", toast());
        insert(9, REGION + "R9", 1, "HCSJ", "2024_05_01_10_10_19");
        // Type 9 and type 8 rows with no PHOTOS are refused, nothing reaches the server, and the
        // type 8 row stays at STATE 1.
        click(open(9, 1), REGION + "R9", R.id.bt_upload);
        assertEquals("照片异常，请点击编辑查看确认后再上传!", toast());
        insert(8, REGION + "R8", 1, "HCSJ", "2024_05_01_10_10_18", "SFJZ", "是");
        click(open(8, 1), REGION + "R8", R.id.bt_upload);
        assertEquals("照片异常，请点击编辑查看确认后再上传!", toast());
        assertTrue(server.uploads.isEmpty());
        assertEquals(1, state(8, REGION + "R8"));

        // A type 8 spot without rescue conditions (SFJZ 否) needs no photos.
        insert(8, REGION + "R8N", 1, "HCSJ", "2024_05_01_10_10_18", "SFJZ", "否");
        upload(8, REGION + "R8N");
    }

    @Test
    public void editOnAnEarlierRowOfAMixedListOpensThatRowsSpot() {
        // The list opens on type 0 and then receives a mixed list through showSpots. The edit
        // button must use the clicked row's own type, region and state, not the list's type.
        SpotList list = open(0, 1);
        List<think.sdhcmap.util.MapSpot> spots = new ArrayList<>();
        String[][] rows = {{"3", "370102HD0001", "370102", "1"}, {"0", "370103JC0001", "370103", "2"}};
        for (String[] row : rows) {
            think.sdhcmap.util.MapSpot spot = new think.sdhcmap.util.MapSpot();
            spot.setTYPE(row[0]);
            spot.setTBBH(row[1]);
            spot.setShowString("编号:" + row[1]);
            spot.setXZQDM(row[2]);
            spot.setSTATE(Integer.parseInt(row[3]));
            spots.add(spot);
        }
        list.showSpots(spots);
        click(list, "370102HD0001", R.id.bt_edit);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(JbntEditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("TYPE", -1));
        // XZQDM is passed as a string extra and STATE as an int extra.
        assertEquals("370102", intent.getStringExtra("XZQDM"));
        assertEquals(1, intent.getIntExtra("STATE", -1));
    }

    @Test
    public void uploadFailureIsShownAndClosesTheDialog() throws Exception {
        insert(0, "370102JC0001", 1, "PHOTOS", photo(0, "370102JC0001"));
        // With the server stopped the upload fails, so the test waits for the failure toast
        // instead of STATE 2.
        server.stop();
        click(open(0, 1), "370102JC0001", R.id.bt_upload);
        // The dialog shown when upload is clicked is kept so the test can check that the failure
        // closes it.
        final android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        for (int i = 0; i < 200 && !"上传失败!".equals(toast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("上传失败!", toast());
        assertFalse(progress.isShowing());
        // A failed upload leaves the row at STATE 1.
        assertEquals(1, state(0, "370102JC0001"));
    }

    @Test
    public void locateReturnsTheSpotToTheMap() {
        insert(2, "370102GD0001", 0);
        SpotList list = open(2, 0);
        click(list, "370102GD0001", R.id.bt_spot_loc);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Locating finishes the list with RESULT_OK and hands the spot's TBBH back in the result
        // intent.
        assertEquals("370102GD0001", shadowOf(list).getResultIntent().getStringExtra("TBBH"));
    }
}
