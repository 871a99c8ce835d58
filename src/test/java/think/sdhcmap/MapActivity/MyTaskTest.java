/*
 * Robolectric tests for the MyTask screen, run against a local stub server that `setUp` starts
 * before each test and `tearDown` stops after it. Most tests first call `download`, which builds
 * `MainActivity`, picks a task and waits for its spots to be stored. Helpers then edit rows of the
 * `myDB` database and `openTask` opens MyTask the way `MainActivity` would. Each test clicks a
 * button, answers any confirm dialog and checks the labels, rows, files, toasts and server
 * requests that result. `waitUntil` drives the main looper between checks so background work and
 * UI callbacks can finish.
 */
package think.sdhcmap.MapActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.cynezo.sdtdtservicelayer.TDTMapServiceType;
import com.cynezo.sdtdtservicelayer.WmtsTiledLayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import server.StubServer;
import think.sdhcmap.R;
import think.sdhcmap.Stand;
import think.sdhcmap.util.PathConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * TabHost and TabSpec are shadowed with the classes from MainActivityTest, because `pick` switches
 * tabs and reads each tab's content view in the task picker dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.RealTabHost.class, MainActivityTest.RealTabSpec.class})
public class MyTaskTest {

    // Stub server holding the recorded `requests` and `soapCalls` lists that `countRequests` and
    // the review test check.
    private StubServer server;
    // Set only by `download`; while it is null, `openTask` starts MyTask directly with a default
    // intent instead of going through `MainActivity`'s task button.
    private Activity main;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so the request counts start from what that test triggers.
        server = Stand.start();
        // Every test runs as user "lixia" with city code 370102, the region whose task spots and
        // offline map the server provides; single tests overwrite these values afterwards.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putInt(LoginActivity.CITY_CODE_KEY, 370102).putString(LoginActivity.USER_NAME_KEY, "lixia").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void countsThenGetNewTask() throws Exception {
        download("全天候遥感核查");
        update("JCTB", "370102JC0001", "STATE", "2", "APPROVE", "通过");
        update("JCTB", "370102JC0002", "STATE", "2");
        // Only one of the two uploaded rows (`STATE` "2") also has `APPROVE` set, so the labels
        // read 2 uploaded and 1 approved.
        Activity task = openTask();
        assertEquals("当前任务：全天候遥感核查", text(task, R.id.tv_current_task));
        assertEquals("已上传图斑数：2", text(task, R.id.tv_up_num));
        assertEquals("审核通过图斑数：1", text(task, R.id.tv_ok_num));
        // not all approved: leaving asks first
        task.findViewById(R.id.bt_getTask).performClick();
        // Cancelling the prompt must leave MyTask open; only confirming finishes it with
        // `RESULT_OK`.
        answer(false);
        assertFalse(task.isFinishing());
        task.findViewById(R.id.bt_getTask).performClick();
        answer(true);
        assertTrue(task.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(task).getResultCode());
        // MainActivity picks again; types 8..10 count by tbstate ("-1" from MainActivity: every row of the task)
        shadowOf(main).receiveResult(task.getIntent(), Activity.RESULT_OK, null);
        pick("设施农用地核查");
        update("ssnyd", "370102SS0001", "STATE", "2");
        task = openTask();
        assertEquals("当前任务：设施农用地核查", text(task, R.id.tv_current_task));
        assertEquals("已上传图斑数：1", text(task, R.id.tv_up_num));
        assertEquals("审核通过图斑数：2", text(task, R.id.tv_ok_num));
    }

    @Test
    public void refreshReviewResults() throws Exception {
        download("设施农用地核查");
        final Activity task = openTask();
        task.findViewById(R.id.bt_refresh_approve).performClick();
        // The refresh runs in the background, so the test polls the database until the server's
        // review result has been written into the spot's `APPROVE` column.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "通过".equals(value("ssnyd", "370102SS0002", "APPROVE"));
            }
        });
        assertTrue(server.soapCalls.contains("GetSHResult {hcr=lixia, type=设施农用地}"));
        // SS0001 gets no review result, so its column stays null.
        assertNull(value("ssnyd", "370102SS0001", "APPROVE"));
        // a user with no review results gets the short reply
        task.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("USER_NAME", "3701jinan").commit();
        task.findViewById(R.id.bt_refresh_approve).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "暂时没有更多审核信息.".equals(toastText());
            }
        });
    }

    @Test
    public void downloadOfflineMapAskAgainAndDelete() throws Exception {
        Activity task = openTask();
        Button button = (Button) task.findViewById(R.id.bt_download_yxmap_diy);
        // The button label tells whether an offline map for the current city is already present.
        assertEquals("下载离线影像(未下载)", button.getText().toString());
        button.performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.findViewById(R.id.update_progress) != null);
        waitUntilClosed(progress);
        assertEquals("下载完成!", toastText());
        // After unpacking, the downloaded archive is no longer in the offline map folder.
        assertFalse(new File(PathConfig.offlineMapPath + "/370102.rar").exists());
        // level 12 tile at 117.08,36.66 from the unpacked bundle, read as the offline imagery layer does
        WmtsTiledLayer layer = new WmtsTiledLayer(PathConfig.sdgtDcjsUrl, TDTMapServiceType.IMG_C, 6, 18,
                PathConfig.mapRootDir, PathConfig.offlineYxMapDir, true);
        Method getTile = WmtsTiledLayer.class.getDeclaredMethod("getTile", int.class, int.class, int.class);
        getTile.setAccessible(true);
        // At level 12 there are 4096 tiles across 360 degrees; column (117.08+180)/360*4096 =
        // 3380.1 truncates to 3380, row (90-36.66)/360*4096 = 606.9 truncates to 606. `getTile` is
        // private and is reached by reflection.
        byte[] tile = (byte[]) getTile.invoke(layer, 12, (int) ((117.08 + 180) / 360 * 4096), (int) ((90 - 36.66) / 360 * 4096));
        // Bytes 1 to 3 of a PNG signature are the ASCII letters "PNG", so this shows that a real
        // image was read from the unpacked bundle.
        assertEquals("PNG", new String(tile, 1, 3, "US-ASCII"));
        assertTrue(new File(PathConfig.offlineYxMapDir + "/L10").isDirectory());

        task = openTask();
        button = (Button) task.findViewById(R.id.bt_download_yxmap_diy);
        assertEquals("下载离线影像(已下载)", button.getText().toString());
        button.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("已下载离线影像，是否覆盖?", text(ask.findViewById(R.id.message)));
        ask.findViewById(R.id.negativeButton).performClick();
        assertFalse(ask.isShowing());
        // The cancelled overwrite prompt must not start a second download; only the first request
        // has reached the server.
        assertEquals(1, countRequests("/dcjofflinemap/370102.rar"));
        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The second request shows that the overwrite started, and the closed progress
                // dialog shows that it has finished.
                return countRequests("/dcjofflinemap/370102.rar") == 2 && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertTrue(new File(PathConfig.offlineYxMapDir + "/L13").isDirectory());

        task.findViewById(R.id.bt_delete_map).performClick();
        // Deleting removes the whole offline imagery folder, not just its tiles.
        assertFalse(new File(PathConfig.offlineYxMapDir).exists());
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearTaskDataAndPhotos() throws Exception {
        download("全天候遥感核查");
        update("JCTB", "370102JC0001", "STATE", "2");
        File photo = new File(PathConfig.photosJcDir, "370102JC0001_1.jpg");
        photo.getParentFile().mkdirs();
        assertTrue(photo.createNewFile());
        new File(PathConfig.offlineYxMapDir).mkdirs();
        Activity task = openTask();
        task.findViewById(R.id.bt_clear).performClick();
        answer(false);
        // Cancelling keeps all 3 downloaded rows.
        assertEquals(3, count("JCTB"));
        task.findViewById(R.id.bt_clear).performClick();
        answer(true);
        assertEquals(0, count("JCTB"));
        assertFalse(photo.exists());
        // Clearing also removes the spot photos and the offline imagery folder.
        assertFalse(new File(PathConfig.offlineYxMapDir).exists());
        assertEquals("清除完毕!", toastText());
        // all rows uploaded (none left): clears without asking
        Dialog last = ShadowDialog.getLatestDialog();
        openTask().findViewById(R.id.bt_clear).performClick();
        // No new dialog appeared: the latest dialog is still the earlier instance, so the clear
        // ran without a prompt.
        assertTrue(ShadowDialog.getLatestDialog() == last);
    }

    @Test
    public void deleteUploadedWithoutPhotos() throws Exception {
        download("全天候遥感核查");
        update("JCTB", "370102JC0001", "STATE", "2", "PHOTOS", "370102JC0001_1.jpg");
        update("JCTB", "370102JC0002", "STATE", "2");
        Activity task = openTask();
        task.findViewById(R.id.bt_deldata).performClick();
        answer(false);
        assertEquals(3, count("JCTB"));
        task.findViewById(R.id.bt_deldata).performClick();
        answer(true);
        // JC0002 was uploaded and has no photos, so it is deleted; JC0001 has photos and stays,
        // which takes the count from 3 to 2.
        assertNull(value("JCTB", "370102JC0002", "TBBH"));
        assertEquals(2, count("JCTB"));
    }

    @Test
    public void deleteSpotsWithoutPhotos() throws Exception {
        download("全天候遥感核查");
        update("JCTB", "370102JC0001", "PHOTOS", "370102JC0001_1.jpg");
        // A copy with another `XZQDM` value gives 4 rows; the assertions below show that this copy
        // is kept while rows of 370102 without photos are deleted.
        copy("370102JC0003", "XZQDM", "370103");
        // No `answer` follows, so the assertions expect the deletion to happen on the click
        // itself.
        openTask().findViewById(R.id.bt_delphoto).performClick();
        // The `where` strings are passed to SQLite as written, so 370102 here is compared as a
        // number without quotes.
        assertEquals(1, count("JCTB", "XZQDM=370102"));
        assertEquals("370102JC0001_1.jpg", value("JCTB", "370102JC0001", "PHOTOS"));
        assertEquals(1, count("JCTB", "XZQDM=370103"));
    }

    @Test
    public void removeDuplicatesAndReset() throws Exception {
        download("全天候遥感核查");
        update("JCTB", "370102JC0001", "STATE", "2", "PHOTOS", "370102JC0001_1.jpg");
        update("JCTB", "370102JC0002", "STATE", "1");
        // JC0002 now exists twice, both copies with `STATE` "1", for 4 rows in total.
        copy("370102JC0002", "STATE", "1");
        Activity task = openTask();
        task.findViewById(R.id.bt_czdata).performClick();
        answer(false);
        assertEquals(4, count("JCTB"));
        task.findViewById(R.id.bt_czdata).performClick();
        answer(true);
        assertEquals(1, count("JCTB", "TBBH='370102JC0002'"));
        // After confirming, one JC0002 row remains and its state is reset to "0", while the
        // uploaded JC0001 keeps "2".
        assertEquals("0", value("JCTB", "370102JC0002", "STATE"));
        assertEquals("2", value("JCTB", "370102JC0001", "STATE"));
        assertEquals(3, count("JCTB"));
    }

    @Test
    public void offlineMapArchiveLeftByAFailedRunIsDownloadedAgain() throws Exception {
        // The full archive is fetched straight from the stub server, and the first half of it is
        // written where the downloader stores the file, so that a cut-off file is already present
        // when the download starts.
        byte[] rar = new java.net.URL(server.base() + "/dcjofflinemap/370102.rar").openStream().readAllBytes();
        File partial = new File(PathConfig.offlineMapPath + "/370102.rar");
        partial.getParentFile().mkdirs();
        java.nio.file.Files.write(partial.toPath(), java.util.Arrays.copyOf(rar, rar.length / 2));
        openTask().findViewById(R.id.bt_download_yxmap_diy).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitUntilClosed(progress);
        assertEquals("下载完成!", toastText());
        // Extraction succeeding shows that the truncated file was replaced rather than reused.
        assertTrue(new File(PathConfig.offlineYxMapDir + "/L13").isDirectory());
    }

    @Test
    public void offlineMapDownloadFailureIsShownAndClosesTheDialog() throws Exception {
        // 郑州市中原区 has no offline map on the server
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putInt(LoginActivity.CITY_CODE_KEY, 410102).commit();
        openTask().findViewById(R.id.bt_download_yxmap_diy).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "下载失败!".equals(toastText());
            }
        });
        // The failure must also close the progress dialog, not just show the toast.
        assertFalse(progress.isShowing());
    }

    @Test
    public void offlineMapEntryNamedWithParentFolderStaysInTheExtractionFolder() throws Exception {
        // A `LinkedHashMap` keeps the entries in insertion order; a null value makes the first
        // entry a folder.
        java.util.Map<String, byte[]> entries = new java.util.LinkedHashMap<String, byte[]>();
        entries.put("370102", null);
        entries.put("370102\\L10\\R0000C0000.bundle", "tiles".getBytes("UTF-8"));
        // Once the leading 370102 folder is removed, this name would point one level above the
        // extraction folder.
        entries.put("370102\\..\\notes.txt", "notes".getBytes("UTF-8"));
        // `rar` is a private static method of StubServer, so it is called by reflection with a
        // null target.
        Method writer = StubServer.class.getDeclaredMethod("rar", java.util.Map.class);
        writer.setAccessible(true);
        File archive = new File(PathConfig.offlineMapPath, "370102.rar");
        archive.getParentFile().mkdirs();
        java.nio.file.Files.write(archive.toPath(), (byte[]) writer.invoke(null, entries));
        File yx = new File(PathConfig.offlineYxMapDir);
        yx.mkdirs();
        new think.sdhcmap.download.OfflineMapDownloader().extractRar(archive, yx);
        // The leading 370102 folder is dropped, so the bundle lands directly under `yx/L10`.
        assertTrue(new File(yx, "L10/R0000C0000.bundle").isFile());
        // Nothing may be written next to the extraction folder.
        assertFalse(new File(yx.getParentFile(), "notes.txt").exists());
    }

    // ---- helpers ----

    /** MainActivity lists the region's tasks; the named one is picked and its spots downloaded. */
    private void download(String taskName) throws Exception {
        // Keeps the activity in `main` so that `openTask` and later `pick` calls act on it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(taskName);
    }

    private void pick(final String taskName) throws Exception {
        // Waits until the latest dialog is showing and contains the tab host; only then is it the
        // task picker.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.tabHost) != null;
            }
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        TabHost tabs = (TabHost) picker.findViewById(R.id.tabHost);
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            // Each tab is selected first, because `getCurrentView` returns only the selected tab's
            // content.
            tabs.setCurrentTab(i);
            RadioButton radio = find(tabs.getCurrentView(), taskName);
            if (radio != null) {
                radio.performClick();
                break;
            }
        }
        // Confirms even if no radio button matched, so a task name that is not there shows up as a
        // timeout on the toast wait below.
        picker.findViewById(R.id.dialog_sure).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "图斑下载完成!".equals(toastText());
            }
        });
        // Clears the download toast so that later `toastText` checks do not match it.
        ShadowToast.reset();
    }

    // Depth-first search through the view tree for the first RadioButton whose text equals `text`;
    // returns null if there is none.
    private static RadioButton find(View view, String text) {
        if (view instanceof RadioButton && ((RadioButton) view).getText().toString().equals(text)) {
            return (RadioButton) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RadioButton found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** MyTask as MainActivity's task button starts it (or bare, with no task picked). */
    private Activity openTask() {
        // The default intent is used only when no `MainActivity` exists; "-1" is the same
        // `tbstate` that `MainActivity` passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTask.class).putExtra("tbstate", "-1");
        if (main != null) {
            main.findViewById(R.id.bt_task).performClick();
            // The task button can start other activities for result first, so started intents are
            // taken in order until one targets MyTask.
            do {
                intent = shadowOf(main).getNextStartedActivityForResult().intent;
            } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(MyTask.class.getName()));
        }
        return Robolectric.buildActivity(MyTask.class, intent).setup().get();
    }

    /** Clicks the confirm ("1") or cancel button of the GpsPromptDialog on screen. */
    private static void answer(boolean confirm) {
        // Asserts that a dialog is showing before the click and closed after it, so a missing
        // prompt or a button that does not close it fails here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(confirm ? R.id.dialog_sure : R.id.dialog_cancle).performClick();
        assertFalse(dialog.isShowing());
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The app may show toasts with a custom layout; the text is read from its `toast_message`
        // view when there is one, otherwise from the plain toast text.
        View message = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_message);
        return message == null ? ShadowToast.getTextOfLatestToast() : text(message);
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private int countRequests(String path) {
        int n = 0;
        // Loops over an array snapshot of the recorded requests and counts those that are exactly
        // "GET " followed by the path.
        for (String request : server.requests.toArray(new String[0])) {
            n += request.equals("GET " + path) ? 1 : 0;
        }
        return n;
    }

    private static SQLiteDatabase db() {
        // Each helper opens the `myDB` database through DatabaseHelper and closes it again after
        // its query.
        return new DatabaseHelper(RuntimeEnvironment.getApplication(), "myDB", 1).getWritableDatabase();
    }

    // `columnValues` alternates column name and value; an odd count makes `columnValues[i + 1]`
    // throw `ArrayIndexOutOfBoundsException`.
    private static void update(String table, String tbbh, String... columnValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnValues.length; i += 2) {
            values.put(columnValues[i], columnValues[i + 1]);
        }
        SQLiteDatabase db = db();
        // Exactly one row must match `TBBH`, so calling this after `copy` has duplicated a spot
        // would fail.
        assertEquals(1, db.update(table, values, "TBBH=?", new String[]{tbbh}));
        db.close();
    }

    /** Inserts a copy of a JCTB row with one column changed. */
    private static void copy(String tbbh, String column, String value) {
        SQLiteDatabase db = db();
        Cursor cursor = db.query("JCTB", null, "TBBH=?", new String[]{tbbh}, null, null, null);
        cursor.moveToFirst();
        ContentValues values = new ContentValues();
        // All columns of the first matching row are copied, then one is overwritten before the
        // insert.
        DatabaseUtils.cursorRowToContentValues(cursor, values);
        cursor.close();
        values.put(column, value);
        db.insert("JCTB", null, values);
        db.close();
    }

    private static String value(String table, String tbbh, String column) {
        SQLiteDatabase db = db();
        Cursor cursor = db.query(table, new String[]{column}, "TBBH=?", new String[]{tbbh}, null, null, null);
        // Returns null both when no row matches and when the column is NULL.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        db.close();
        return value;
    }

    private static long count(String table, String... where) {
        SQLiteDatabase db = db();
        // Only the first `where` string is used; with none, all rows of the table are counted.
        long n = DatabaseUtils.queryNumEntries(db, table, where.length > 0 ? where[0] : null);
        db.close();
        return n;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    private static void waitUntilClosed(final Dialog dialog) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls for up to 10000 ms: it runs pending main-looper tasks, checks the condition, then
        // sleeps 20 ms so background threads can go on.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
