/*
 * Tests JbntEditActivity, the edit screen shared by spot types 3 to 8, each with its own table and
 * photo folder. The class also provides the static helpers that other screen tests import: db and
 * insertSpot seed rows in myDB, and open builds the screen with the list's extras after granting
 * permissions, enabling GPS and adding sensors. fix and sense feed location and orientation
 * readings, takePhoto plays the camera, and rows and onlyOwnRowWritten count which rows a save
 * touched. Each test inserts its row before calling open and sends fixes and sensor readings only
 * after it, so the screen has a row to load and listeners registered to receive them.
 */
package think.sdhcmap.MapActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import server.StubServer;
import think.sdhcmap.R;
import think.sdhcmap.Stand;
import think.sdhcmap.util.PathConfig;

import static think.sdhcmap.Stand.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JbntEditActivityTest {
    /**
     * The ring closes on its first point. LAT lies about 0.0022 degrees, roughly 240 m, south of
     * the ring's lowest edge, which is within the 2000 m the save allows.
     */
    static final String SHAPE = "POLYGON((117.052000 36.642800,117.057400 36.642800,117.058000 36.646980,117.052300 36.647200,117.052000 36.642800))";
    // binary fractions, so the EXIF degrees/minutes/seconds are exact
    static final double LON = 117.0546875, LAT = 36.640625;
    /**
     * Written into every seeded row; openBesideOthers adds a row under another task to check that
     * saves stay within this one.
     */
    static final String TASK = "例行督察二次核查";
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh stub for each test, stopped afterwards.
        server = Stand.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static SQLiteDatabase db() {
        // Each call opens a new writable handle, so every caller closes it when done.
        return new DatabaseHelper(RuntimeEnvironment.getApplication(), "myDB", 1).getWritableDatabase();
    }

    /** A downloaded spot row, with the columns MainActivity writes, then the column/value pairs given. */
    static void insertSpot(String table, String tbbh, String taskName, String... more) {
        ContentValues values = new ContentValues();
        values.put("TBBH", tbbh);
        values.put("XZQDM", "370102");
        values.put("WTMS", "划定范围内有建筑");
        values.put("SHAPE", SHAPE);
        values.put("showString", "图斑编号:" + tbbh + "  行政区代码:370102");
        values.put("STATE", 0);
        values.put("TASKNAME", taskName);
        // Pairs are applied after the defaults, and ContentValues.put replaces a key, so a pair
        // such as SHAPE or XZQDM overrides the default; an odd count of arguments throws.
        for (int i = 0; i < more.length; i += 2) {
            values.put(more[i], more[i + 1]);
        }
        SQLiteDatabase db = db();
        db.insert(table, null, values);
        db.close();
    }

    /** Opens the screen with the extras the spot list gives, GPS on, permissions granted. */
    static <T extends Activity> T open(Class<T> screen, int type, String tbbh, int state) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Permissions, the GPS provider and the three sensors are set up on every call, so each
        // open starts with a camera and storage the screen may use.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        for (int sensorType : new int[]{Sensor.TYPE_ORIENTATION, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
            shadowOf(sensors()).addSensor(ShadowSensor.newInstance(sensorType));
        }
        // XZQDM is always 370102, matching insertSpot's default, so the screen loads that region's
        // row; a row seeded with another code is never the one opened.
        Intent intent = new Intent(app, screen).putExtra("TBBH", tbbh).putExtra("TYPE", type)
                .putExtra("STATE", state).putExtra("XZQDM", "370102");
        // setup() runs the screen through create, start and resume, so its listeners are
        // registered when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    static void sense(int type, float... values) {
        // Sent to every listener registered for the default sensor of that type; for the
        // orientation sensor the first value is the bearing.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors().getDefaultSensor(type)).setValues(values).setTimestamp(1).build());
    }

    static void fix(double lon, double lat) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setTime(System.currentTimeMillis());
        // a fix reaches the listener only when newer than the last by the asked interval
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The elapsed time is read after idling, so the fix carries the advanced clock that the
        // interval check compares against.
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs the callbacks the simulated fix posted, so the screen has taken the fix when this
        // returns.
        idle();
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    static String toast() {
        // Reads the latest toast's custom message view; a toast must already have been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
    }

    /** Taps the camera button; the camera writes a small real JPEG to the output it was given. */
    static File takePhoto(Activity activity, String photoDir) throws Exception {
        activity.findViewById(R.id.bt_photo).performClick();
        // The click must have started an image capture for a result, and its output URI names the
        // file the screen expects.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is the URI's last segment inside the folder named by the segment before it,
        // under photoDir, so the URI's path has to end in folder/name.
        File file = new File(photoDir + "/" + output.getPathSegments().get(output.getPathSegments().size() - 2), output.getLastPathSegment());
        // The screen creates the empty file before starting the camera.
        assertTrue(file.exists());
        // A real 16x16 JPEG replaces the empty file, so the screen's EXIF writing and the later
        // ExifInterface reads have an image to work on.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // RESULT_OK with no data, as a camera that wrote to the given output returns; idling lets
        // the screen finish handling it.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        return file;
    }

    /** Without storage permission the photo button asks for it and opens no camera. */
    static void assertStorageAskedFirst(Activity activity, int requestCode) {
        // With storage denied, the click must request permissions with the given code and start no
        // camera; the grant at the end lets the test go on to takePhoto.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        activity.findViewById(R.id.bt_photo).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.intent.getAction());
        assertEquals(requestCode, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** Opens the first thumbnail, deletes it and returns the direction the dialog showed. */
    static String viewAndDelete(Activity activity) {
        ((GridLayout) activity.findViewById(R.id.imgs)).getChildAt(0).performClick();
        // The dialog's direction text is read after the delete click, so it still reports the
        // photo that was just removed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.img_delete).performClick();
        return ((TextView) dialog.findViewById(R.id.img_oration)).getText().toString();
    }

    /** How many rows of that spot code match the condition. */
    static long rows(String table, String tbbh, String where) {
        SQLiteDatabase db = db();
        // TBBH is bound as an argument, while where is raw SQL text supplied by the caller.
        long rows = DatabaseUtils.queryNumEntries(db, table, "TBBH=? and " + where, new String[]{tbbh});
        db.close();
        return rows;
    }

    /**
     * A large spot's row, and rows of its code in another task and another region; the screen opens on
     * the first, with a fix at the spot's centre, some 7 km from every corner.
     */
    static <T extends Activity> T openBesideOthers(Class<T> screen, int type, String table, String tbbh, String task,
                                                    String otherTask) throws Exception {
        // Three rows share the code: the large shape under this task, the default shape under the
        // other task, and this task in region 370103.
        insertSpot(table, tbbh, task, "SHAPE", KxtdEditActivityTest.LARGE);
        insertSpot(table, tbbh, otherTask);
        insertSpot(table, tbbh, task, "XZQDM", "370103");
        T activity = open(screen, type, tbbh, 0);
        // The fix at 117.05, 36.65 is given after opening, so the screen's location listener
        // receives it.
        fix(117.05, 36.65);
        return activity;
    }

    /** Only the screen's own row matches; the other task's and region's rows are as downloaded. */
    static void onlyOwnRowWritten(String table, String tbbh, String where) {
        // Of the three rows seeded by openBesideOthers, exactly one matches; the other two must
        // still read STATE 0 with no photos.
        assertEquals(1, rows(table, tbbh, where));
        assertEquals(2, rows(table, tbbh, "STATE=0 and PHOTOS is null"));
    }

    static void approve(String table, String tbbh) {
        SQLiteDatabase db = db();
        // Marks every row with that code as approved; the screen then refuses to save.
        db.execSQL("update " + table + " set APPROVE='通过' where TBBH=?", new Object[]{tbbh});
        db.close();
    }

    static void save(Activity activity, String expectedToast) {
        activity.findViewById(R.id.bt_save).performClick();
        // Compares against the latest toast only, so an earlier toast with the same text would
        // also pass.
        assertEquals(expectedToast, toast());
    }

    static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // Idles so any selection callback queued on the main looper runs before the next check.
        idle();
    }

    @Test
    public void showsSpotWithOwnGpsAndLiveDirection() throws Exception {
        insertSpot("jbnthd", "370102jbnthd01", TASK);
        JbntEditActivity activity = open(JbntEditActivity.class, 3, "370102jbnthd01", 0);
        assertEquals("370102jbnthd01", text(activity, R.id.tv_TBBH));
        assertEquals("未核查", text(activity, R.id.tv_state));
        assertEquals("图斑编号:370102jbnthd01  行政区代码:370102", text(activity, R.id.tv_show));
        assertEquals("划定范围内有建筑", text(activity, R.id.et_wtms));
        fix(LON, LAT);
        // The GPS line shows the fix's longitude and latitude as plain doubles.
        assertEquals("经度:" + LON + "   纬度:" + LAT, text(activity, R.id.tv_gps));
        sense(Sensor.TYPE_ORIENTATION, 350, 0, 0);
        // A bearing of 350 is labelled due north and 200 south-west, while the text keeps the
        // exact angle.
        assertEquals("角度:350.0方向:正北", text(activity, R.id.tv_oriation));
        sense(Sensor.TYPE_ORIENTATION, 200, 0, 0);
        assertEquals("角度:200.0方向:西南", text(activity, R.id.tv_oriation));
    }

    @Test
    public void photoIsTakenWithExifThenViewedAndDeleted() throws Exception {
        insertSpot("jbnthd", "370102jbnthd02", TASK);
        JbntEditActivity activity = open(JbntEditActivity.class, 3, "370102jbnthd02", 0);
        fix(LON, LAT);
        sense(Sensor.TYPE_ORIENTATION, 10, 0, 0);
        // The photo button asks for storage with request code 20 before any camera opens.
        assertStorageAskedFirst(activity, 20);
        File north = takePhoto(activity, PathConfig.photosJbnthdDir);
        ExifInterface exif = new ExifInterface(north.getPath());
        // Bearing 10 is taken down to 0 for the EXIF direction, with M as its reference.
        assertEquals("0/1", exif.getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION));
        assertEquals("M", exif.getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION_REF));
        assertEquals("0", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
        // 36.640625 degrees is 36 degrees 38.4375 minutes, that is 36 degrees 38 minutes 26.25
        // seconds, stored as 26/1. Longitude 117.0546875 is 117 degrees 3 minutes 16.875 seconds,
        // stored as 16/1.
        assertEquals("36/1,38/1,26/1", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertEquals("117/1,3/1,16/1", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        assertEquals("N", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        sense(Sensor.TYPE_ORIENTATION, 90, 0, 0);
        Thread.sleep(1000); // photo names hold the second they were taken in
        File east = takePhoto(activity, PathConfig.photosJbnthdDir);
        assertEquals("90/1", new ExifInterface(east.getPath()).getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION));

        // The first thumbnail is the north photo; deleting it removes the file and its PHOTOS
        // entry but keeps the east one.
        assertEquals("角度:10.0方向:正北", viewAndDelete(activity));
        assertFalse(north.exists());
        String photos = column("jbnthd", "370102jbnthd02", "PHOTOS");
        assertTrue(photos.contains(east.getName()) && !photos.contains(north.getName()));
        assertEquals("角度:90.0方向:正东", viewAndDelete(activity));
        assertFalse(east.exists());
        // With both photos deleted PHOTOS holds an empty JSON array rather than NULL.
        assertEquals("[]", column("jbnthd", "370102jbnthd02", "PHOTOS"));
    }

    @Test
    public void sfjzYesUnlocksAndNoLocksTheProblemFields() throws Exception {
        insertSpot("jbnthd", "370102jbnthd03", TASK);
        JbntEditActivity activity = open(JbntEditActivity.class, 3, "370102jbnthd03", 0);
        Spinner round = (Spinner) activity.findViewById(R.id.spinner_jzlc);
        // The round is fixed at 第二次 and cannot be changed.
        assertEquals("第二次", round.getSelectedItem());
        assertFalse(round.isEnabled());
        int[] problemFields = {R.id.spinner_wtlb, R.id.et_wtbl, R.id.et_wtms, R.id.et_BZ};
        // Position 2 (否) disables the four problem fields and position 1 (是) enables them again.
        select(activity, R.id.spinner_sfjz, 2);
        for (int id : problemFields) {
            assertFalse(activity.findViewById(id).isEnabled());
        }
        select(activity, R.id.spinner_sfjz, 1);
        for (int id : problemFields) {
            assertTrue(activity.findViewById(id).isEnabled());
        }
    }

    @Test
    public void categoriesAndRowsFollowTypeAndCode() throws Exception {
        // type, table, TBBH, category count, category row shown, SFJZ row shown
        Object[][] cases = {{3, "jbnthd", "370102jbnthd04", 15, true, true}, {5, "jbntxzgd", "370102xzgd04", 9, true, true},
                {7, "jbntpdkx", "370102jbntpd04", 0, false, true},
                {8, "qydc", "370102qykx04", 0, false, true}, {6, "jbntgdkx", "370102gdkx04", 0, false, false}};
        // Only types 3 and 5 have category lists, with 15 and 9 entries. The others have no
        // adapter, counted as 0, and label the ratio as a vacancy ratio. Type 6 also hides the
        // SFJZ row.
        for (Object[] c : cases) {
            insertSpot((String) c[1], (String) c[2], TASK);
            JbntEditActivity activity = open(JbntEditActivity.class, (Integer) c[0], (String) c[2], 0);
            Spinner categories = (Spinner) activity.findViewById(R.id.spinner_wtlb);
            assertEquals(c[3], categories.getAdapter() == null ? 0 : categories.getAdapter().getCount());
            boolean categoryRow = (Boolean) c[4];
            assertEquals(categoryRow ? View.VISIBLE : View.GONE, activity.findViewById(R.id.linelayoutwtlb).getVisibility());
            assertEquals(categoryRow ? "*问题比例(%):" : "*空闲比例(%):", text(activity, R.id.tv_wtbl));
            assertEquals((Boolean) c[5] ? View.VISIBLE : View.GONE, activity.findViewById(R.id.sfjzlayoyt).getVisibility());
        }
    }

    @Test
    public void eachTypeSavesFormAndPhotoIntoItsTable() throws Exception {
        // type, table, TBBH, SFJZ position (1 是, 2 否, 0 row hidden), category position
        Object[][] cases = {{3, "jbnthd", "370102jbnthd05", 1, 7}, {4, "jbntgh", "370102jbntgh05", 2, 0},
                {5, "jbntxzgd", "370102xzgd05", 1, 3}, {6, "jbntgdkx", "370102gdkx05", 0, 0},
                {7, "jbntpdkx", "370102pdkx05", 1, 0}, {8, "qydc", "370102GDCY05", 2, 0}};
        String[] photoDirs = {PathConfig.photosJbnthdDir, PathConfig.photosJbntghDir, PathConfig.photosJbntxzgdDir,
                PathConfig.photosJbntgdkxDir, PathConfig.photosJbntpdkxDir, PathConfig.photosQydcDir};
        for (Object[] c : cases) {
            // sfjz 0 means the row is hidden and left alone; category 0 means no category is
            // picked.
            int type = (Integer) c[0], sfjz = (Integer) c[3], category = (Integer) c[4];
            String table = (String) c[1], tbbh = (String) c[2];
            insertSpot(table, tbbh, TASK);
            JbntEditActivity activity = open(JbntEditActivity.class, type, tbbh, 0);
            fix(LON, LAT);
            sense(Sensor.TYPE_ORIENTATION, 100, 0, 0);
            if (sfjz > 0) {
                select(activity, R.id.spinner_sfjz, sfjz);
            }
            if (category > 0) {
                select(activity, R.id.spinner_wtlb, category);
            }
            // Both 是 and a hidden row count as proof, so only 否 skips the problem fields.
            boolean proof = sfjz != 2;
            if (proof) {
                type(activity, R.id.et_wtbl, "30");
                type(activity, R.id.et_wtms, "现场已建厂房");
                type(activity, R.id.et_BZ, "无");
            }
            // Types 3 to 8 map to photoDirs indexes 0 to 5.
            File photo = takePhoto(activity, photoDirs[type - 3]);
            save(activity, "保存成功！");
            assertTrue(activity.isFinishing());
            assertEquals("1", column(table, tbbh, "STATE"));
            // A hidden SFJZ row is saved as 是.
            assertEquals(proof ? "是" : "否", column(table, tbbh, "SFJZ"));
            assertEquals("第二次", column(table, tbbh, "JZLC"));
            // WTLB stores the picked position as text, and an unset WTLB, like VIDEOS, reads back
            // as null.
            assertEquals(category > 0 ? "" + category : "null", column(table, tbbh, "WTLB"));
            assertEquals(proof ? "30" : "", column(table, tbbh, "WTBL"));
            // When 否 is chosen, WTMS keeps the downloaded text and WTBL and BZ are saved empty.
            assertEquals(proof ? "现场已建厂房" : "划定范围内有建筑", column(table, tbbh, "WTMS"));
            assertEquals(proof ? "无" : "", column(table, tbbh, "BZ"));
            assertEquals("null", column(table, tbbh, "VIDEOS"));
            // HCSJ is a four-digit year followed by five two-digit fields joined by underscores.
            assertTrue(column(table, tbbh, "HCSJ").matches("\\d{4}(_\\d\\d){5}"));
            JSONObject saved = new JSONArray(column(table, tbbh, "PHOTOS")).getJSONObject(0);
            assertEquals(photo.getPath(), saved.getString("imgUrl"));
            // ORIATION keeps the exact bearing 100.0, while the EXIF direction is taken down to
            // 90.
            assertEquals("角度:100.0方向:正东", saved.getString("ORIATION"));
            assertEquals("90/1", new ExifInterface(photo.getPath()).getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION));
        }
    }

    @Test
    public void saveChecksRunInTheCodedOrderAndTheSavedSpotReopens() throws Exception {
        insertSpot("jbnthd", "370102jbnthd06", TASK);
        approve("jbnthd", "370102jbnthd06");
        // An approved row is refused before any other check, even with no fix.
        save(open(JbntEditActivity.class, 3, "370102jbnthd06", 0), "以上传并审核通过，不可再编辑保存！");

        insertSpot("jbnthd", "370102jbnthd07", TASK);
        JbntEditActivity activity = open(JbntEditActivity.class, 3, "370102jbnthd07", 0);
        save(activity, "无法获得定位信息，请检查GPS是否开启，并处于空旷室外。");
        fix(118.0, LAT);
        // Longitude 118.0 is about 84 km east of the spot at this latitude, well beyond the 2000 m
        // limit.
        save(activity, "您的位置超出图斑2000米范围!无法保存!");
        fix(LON, LAT);
        save(activity, "请选择是否举证再保存!");
        select(activity, R.id.spinner_sfjz, 1);
        save(activity, "请选择问题类别再保存!");
        select(activity, R.id.spinner_wtlb, 1);
        // WTMS is pre-filled from the downloaded row, so it is cleared to reach the empty-text
        // check.
        type(activity, R.id.et_wtms, "");
        save(activity, "现场情况不能为空!");
        // A text with a single quote passes the emptiness check; the quote check runs only after
        // the photo check, near the end.
        type(activity, R.id.et_wtms, "有'引号");
        save(activity, "问题比例不能为空!");
        type(activity, R.id.et_wtbl, "12.5");
        // 12.5 is refused as not a number, while the whole number 30 is accepted.
        save(activity, "问题比例必须为数字类型!");
        type(activity, R.id.et_wtbl, "30");
        // Every field is filled but there is no photo yet, so the save asks for complete
        // information.
        save(activity, "请将信息填写完整");
        sense(Sensor.TYPE_ORIENTATION, 100, 0, 0);
        takePhoto(activity, PathConfig.photosJbnthdDir);
        save(activity, "填报信息不能有单引号!");
        type(activity, R.id.et_wtms, "有\"引号\"");
        save(activity, "填报信息不能有双引号!");
        // None of the refused saves wrote the row.
        assertEquals("0", column("jbnthd", "370102jbnthd07", "STATE"));
        type(activity, R.id.et_wtms, "已平整");
        save(activity, "保存成功！");
        assertEquals("1", column("jbnthd", "370102jbnthd07", "STATE"));

        // Reopened with state 1, the screen restores the choices, texts and the single photo from
        // the saved row.
        JbntEditActivity reopened = open(JbntEditActivity.class, 3, "370102jbnthd07", 1);
        assertEquals("已核查", text(reopened, R.id.tv_state));
        assertEquals("是", ((Spinner) reopened.findViewById(R.id.spinner_sfjz)).getSelectedItem());
        assertEquals(1, ((Spinner) reopened.findViewById(R.id.spinner_wtlb)).getSelectedItemPosition());
        assertEquals("30", text(reopened, R.id.et_wtbl));
        assertEquals("已平整", text(reopened, R.id.et_wtms));
        assertEquals(1, ((GridLayout) reopened.findViewById(R.id.imgs)).getChildCount());
    }

    @Test
    public void missingSpotClosesTheScreen() {
        // The same check as KxtdEditActivityTest: a screen opened for a code with no row closes.
        KxtdEditActivityTest.missingSpotCloses(JbntEditActivity.class, 3);
    }

    /**
     * Inside a large spot, far from every corner, the camera opens and the form saves; the same spot code in
     * another task and another region: saving and deleting a photo leave their rows alone.
     */
    @Test
    public void insideALargeSpotPhotoAndSaveWriteOnlyThisTaskAndRegion() throws Exception {
        JbntEditActivity activity = openBesideOthers(JbntEditActivity.class, 3, "jbnthd", "370102jbnthd08", TASK, "例行督察一次核查");
        sense(Sensor.TYPE_ORIENTATION, 100, 0, 0);
        takePhoto(activity, PathConfig.photosJbnthdDir);
        // The photo is deleted right after it is taken, so only this row's PHOTOS becomes an empty
        // array.
        viewAndDelete(activity);
        onlyOwnRowWritten("jbnthd", "370102jbnthd08", "PHOTOS='[]'");
        // 否 needs no problem fields, so the save succeeds and only this row gets STATE 1.
        select(activity, R.id.spinner_sfjz, 2);
        save(activity, "保存成功！");
        onlyOwnRowWritten("jbnthd", "370102jbnthd08", "STATE=1");
    }

    @Test
    public void pickedVideoIsShown() throws Exception {
        insertSpot("jbnthd", "370102jbnthd09", TASK);
        JbntEditActivity activity = open(JbntEditActivity.class, 3, "370102jbnthd09", 0);
        // The picked video is expected in the spot's folder under the jbnthd photo folder.
        KxtdEditActivityTest.pickedVideoIsShown(activity, new File(PathConfig.photosJbnthdDir, "370102jbnthd09"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_video).getVisibility());
    }
}
