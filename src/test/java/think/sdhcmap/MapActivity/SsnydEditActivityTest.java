/*
 * Drives SsnydEditActivity under Robolectric against one ssnyd row in myDB and checks the screen's
 * display, its live compass and GPS readouts, its photo and video grids, and its save validation.
 * setUp runs prepare and then insert before each test. Every test therefore starts with
 * permissions granted, an orientation sensor, GPS enabled with a last fix next to the spot's first
 * corner, and a STATE 0 row for TBBH. Tests open the screen through controller with the spot
 * list's extras and feed it sensor and location events through the shadow services. They read
 * results back from views, toasts, dialogs and the ssnyd columns, and the static helpers can be
 * called from other screens' tests.
 */
package think.sdhcmap.MapActivity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import think.sdhcmap.R;
import think.sdhcmap.Stand;
import think.sdhcmap.util.PathConfig;

import static think.sdhcmap.Stand.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SsnydEditActivityTest {
    /**
     * Spot number shared by the inserted row, the intent extras, the photo folder and every column
     * lookup.
     */
    static final String TBBH = "370102SS0001";
    /**
     * Closed ring whose last point repeats the first; prepare's last fix (117.1321, 36.6429) lies
     * about 0.0001 degree from its first corner.
     */
    static final String SHAPE = "POLYGON((117.132000 36.642800,117.137400 36.642800,117.138000 36.646980,117.132300 36.647200,117.132000 36.642800))";
    /**
     * Counter behind fix's elapsed-realtime stamps; being static, it keeps rising across tests, so
     * each new fix is later than every earlier one.
     */
    static long fixes;
    /**
     * Orientation sensor from prepare, kept so heading can send readings through this exact
     * sensor.
     */
    Sensor compass;

    /** The 设施农用地核查 row of 370102 as MainActivity writes it. */
    @Before
    public void setUp() throws Exception {
        compass = prepare();
        // PHOTOS is null, so the screen starts with no photos; STATE 0 is what open(..., 0) passes
        // in the intent.
        insert("ssnyd", TBBH, SHAPE, "图斑编号:370102SS0001  行政区代码:370102  权属单位名称:港沟街道东村村委会", "设施农用地核查", null);
    }

    /** Permissions granted, a compass, GPS on with a last fix beside the spot's corner; returns the compass. */
    static Sensor prepare() throws Exception {
        Stand.storage();
        // Granted on the application shadow, so the activity's permission checks see all five as
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // Only a sensor added to the shadow SensorManager can be found by the screen and later
        // receive the events that heading sends.
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(compass);
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This last known fix is what tv_gps shows before any move, as showsSpotLiveCompassAndGps
        // expects.
        shadowOf(gps()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(117.1321, 36.6429));
        return compass;
    }

    /** The columns MainActivity writes for a downloaded spot. */
    static void insert(String table, String tbbh, String shape, String show, String task, String photos) {
        ContentValues row = new ContentValues();
        row.put("TBBH", tbbh);
        row.put("XZQDM", "370102");
        row.put("SHAPE", shape);
        row.put("showString", show);
        row.put("STATE", 0);
        row.put("TASKNAME", task);
        row.put("PHOTOS", photos);
        // Opens myDB at version 1 and closes it after the single insert, so nothing stays open
        // while the activity runs.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "myDB", 1).getWritableDatabase();
        db.insert(table, null, row);
        db.close();
    }

    static LocationManager gps() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Each fix a second after the one before (the app asks for fixes 10 ms apart at least). */
    static Location fix(double lon, double lat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        // Wall-clock time comes from now, but elapsed time comes from the counter, so consecutive
        // fixes are one second apart however fast the test runs.
        l.setTime(System.currentTimeMillis());
        // Pre-increment: the first fix gets 1,000,000,000 ns (1 s), the second 2 s, and so on.
        l.setElapsedRealtimeNanos(1000000000L * ++fixes);
        return l;
    }

    /** Standing inside a large spot, far from every corner, the save passes the range check. */
    static void insideALargeSpotTheSaveIsInRange(Class<? extends Activity> screen) {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "myDB", 1).getWritableDatabase();
        // Swaps the spot's shape for KxtdEditActivityTest.LARGE, so the point below is far from
        // every corner but still within range.
        db.execSQL("update ssnyd set SHAPE=? where TBBH=?", new Object[]{KxtdEditActivityTest.LARGE, TBBH});
        db.close();
        // Takes the screen class, so each edit screen's test can run the same check.
        Activity a = open(screen, 0);
        move(a, 117.05, 36.65);
        click(a, R.id.bt_save);
        // This toast comes from the first check after the fix and range checks, so seeing it
        // proves both passed.
        assertEquals("请选择有无违法非农建设再保存!", toast());
    }

    static void move(Activity a, double lon, double lat) {
        shadowOf(gps()).simulateLocation(fix(lon, lat));
        // Idling the main looper delivers the simulated fix to the screen's listener before the
        // caller reads any view.
        shadowOf(a.getMainLooper()).idle();
    }

    /** SpotList's intent (ListAdapter): TBBH, TYPE 10, STATE, XZQDM. */
    static <T extends Activity> T open(Class<T> screen, int state) {
        // setup runs create, start and resume, so the screen is fully shown when it is returned.
        return controller(screen, state).setup().get();
    }

    static <T extends Activity> ActivityController<T> controller(Class<T> screen, int state) {
        // STATE is the state the screen looks the row up by; aSpotWithNoRowStillCloses passes 1
        // against a row stored with 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("TBBH", TBBH)
                .putExtra("TYPE", 10).putExtra("STATE", state).putExtra("XZQDM", "370102");
        return Robolectric.buildActivity(screen, intent);
    }

    static void heading(Sensor sensor, float degrees) {
        // values[0] carries the angle in degrees and the other two are zero; with 200 the screen
        // prints 角度:200.0方向:西南.
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{degrees, 0, 0}).build());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
    }

    static void choose(Activity a, int spinner, String item) {
        Spinner s = (Spinner) a.findViewById(spinner);
        // Selects the entry whose text equals item; an item not in the list leaves the selection
        // unchanged.
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).equals(item)) {
                s.setSelection(i);
            }
        }
        // Idling lets the spinner's selection listener run, and the visibility and save checks
        // depend on it.
        shadowOf(a.getMainLooper()).idle();
    }

    /** The camera writes a real small JPEG into the app's empty target file, then RESULT_OK. Names carry the second. */
    static File photo(Activity a, File folder) throws Exception {
        // Waits over a second so the new photo's name, which carries the capture second, differs
        // from the previous one.
        Thread.sleep(1100);
        click(a, R.id.bt_photo);
        // The click must start an image-capture intent for result; otherwise the assert fails the
        // test.
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File target = null;
        // Keeps the last zero-length file listed, which is the empty target file; earlier photos
        // already hold JPEG data and are passed over.
        for (File f : folder.listFiles()) {
            target = f.length() == 0 ? f : target;
        }
        FileOutputStream out = new FileOutputStream(target);
        // A 16 × 16 bitmap compressed at quality 90 gives a real JPEG, so EXIF reads and
        // thumbnails later work on it.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // RESULT_OK with no data intent, since the camera wrote straight into the target file.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return target;
    }

    static File video(Activity a) throws Exception {
        return video(a, true);
    }

    /** VideoActivity (request 13) hands back "videopath"; the media retriever knows that file's frame, or none. */
    static File video(Activity a, boolean frame) throws Exception {
        click(a, R.id.bt_video);
        ShadowActivity.IntentForResult rec = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(VideoActivity.class.getName(), rec.intent.getComponent().getClassName());
        // The recorder must be requested with code 13 and carry the spot number as the "tbbh"
        // extra.
        assertEquals(13, rec.requestCode);
        assertEquals(TBBH, rec.intent.getStringExtra("tbbh"));
        // A temp file named from TBBH supplies the path; the retriever shadow answers only for
        // paths registered here.
        String mp4 = File.createTempFile(TBBH + "_1-", ".mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        // 64 × 64 pixels and 2000 ms of duration are registered for that path.
        ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        if (frame) {
            // Frame at 1,000,000 µs, one second in; with frame false the retriever has no frame,
            // which tests the screen's no-thumbnail case.
            ShadowMediaMetadataRetriever.addFrame(mp4, 1000000, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        }
        shadowOf(a).receiveResult(rec.intent, Activity.RESULT_OK, new Intent().putExtra("videopath", mp4));
        return new File(mp4);
    }

    /** Opens the thumbnail now at index and presses a button of its dialog. */
    static void tap(Activity a, int grid, int index, int button) {
        ((GridLayout) a.findViewById(grid)).getChildAt(index).performClick();
        // The button is looked up in the latest dialog, so it must be pressed right after the
        // thumbnail's click opens that dialog.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static File folder() {
        // Photos for this spot sit in a subfolder named TBBH under PathConfig.photosSsnydDir.
        return new File(PathConfig.photosSsnydDir, TBBH);
    }

    static String ssnyd(String column) {
        // Reads one column of this spot's ssnyd row as a string; STATE comes back as "0" or "1".
        return column("ssnyd", TBBH, column);
    }

    @Test
    public void showsSpotLiveCompassAndGps() {
        SsnydEditActivity a = open(SsnydEditActivity.class, 0);
        assertEquals(TBBH, text(a, R.id.tv_TBBH));
        assertEquals("未核查", text(a, R.id.tv_state));
        assertTrue(text(a, R.id.tv_show).contains("港沟街道东村村委会"));
        heading(compass, 200);
        assertEquals("角度:200.0方向:西南", text(a, R.id.tv_oriation));
        assertEquals("经度:117.1321   纬度:36.6429", text(a, R.id.tv_gps));
        // The refresh asks for confirmation in a dialog, and its positive button is pressed before
        // the new fix arrives.
        click(a, R.id.refreshgps);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        move(a, 117.1325, 36.6431);
        assertEquals("经度:117.1325   纬度:36.6431", text(a, R.id.tv_gps));
    }

    /** STATE 1 finds no row (the spot is 0): the screen shows the error and still closes. */
    @Test
    public void aSpotWithNoRowStillCloses() {
        ActivityController<SsnydEditActivity> c = controller(SsnydEditActivity.class, 1).setup();
        // back is called with a null view, as the back button's handler invoked directly.
        c.get().back(null);
        assertTrue(c.get().isFinishing());
        // Running the rest of the lifecycle shows the screen can be torn down after the failed
        // load.
        c.pause().stop().destroy();
    }

    @Test
    public void violationShowsUseRowsOtherwiseProjectRows() {
        SsnydEditActivity a = open(SsnydEditActivity.class, 0);
        choose(a, R.id.spinner_ywwf, "有");
        // VISIBLE is 0 and GONE is 8, so OR of two visibilities is 0 only when both are VISIBLE,
        // and AND is 8 only when both are GONE.
        assertEquals(View.VISIBLE, shown(a, R.id.ywflayout1) | shown(a, R.id.ywflayout2));
        assertEquals(View.GONE, shown(a, R.id.wwflayout1) & shown(a, R.id.wwflayout2));
        choose(a, R.id.spinner_ywwf, "无");
        assertEquals(View.GONE, shown(a, R.id.ywflayout1) & shown(a, R.id.ywflayout2));
        assertEquals(View.VISIBLE, shown(a, R.id.wwflayout1) | shown(a, R.id.wwflayout2));
    }

    @Test
    public void photosAreViewedAndDeletedWhereTheyNowStand() throws Exception {
        SsnydEditActivity a = open(SsnydEditActivity.class, 0);
        // Heading 100 is recorded with the first photo and 300 with the second.
        heading(compass, 100);
        File first = photo(a, folder());
        heading(compass, 300);
        File second = photo(a, folder());
        // Deleting index 0 removes the first file and its name from PHOTOS while the second stays.
        tap(a, R.id.imgs, 0, R.id.img_delete);
        assertFalse(first.exists());
        assertFalse(ssnyd("PHOTOS").contains(first.getName()));
        assertTrue(ssnyd("PHOTOS").contains(second.getName()));
        ((GridLayout) a.findViewById(R.id.imgs)).getChildAt(0).performClick();
        // The second photo now sits at index 0, and its dialog still shows the heading taken with
        // it: 300 degrees, 西北.
        assertEquals("角度:300.0方向:西北", dialogText(R.id.img_oration));
        ShadowDialog.getLatestDialog().findViewById(R.id.img_delete).performClick();
        assertFalse(second.exists());
        // With both deleted, PHOTOS holds an empty list "[]" rather than null.
        assertEquals("[]", ssnyd("PHOTOS"));
    }

    @Test
    public void videoIsRecordedOpenedDeletedAndPrePhotoOpens() throws Exception {
        SsnydEditActivity a = open(SsnydEditActivity.class, 0);
        File first = video(a);
        // The second clip has no frame, so the grid holds one thumbnail with a frame and one
        // without.
        File second = video(a, false);
        tap(a, R.id.videos, 0, R.id.img_delete);
        assertFalse(first.exists());
        // After the delete the frameless clip is at index 0; opening it starts ACTION_VIEW with
        // the file path as its data.
        tap(a, R.id.videos, 0, R.id.img_open);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(second.getPath(), play.getData().toString());
        tap(a, R.id.videos, 0, R.id.img_delete);
        assertEquals("[]", ssnyd("VIDEOS"));
        // The pre-photo button opens PrePhotoActivity with the spot number and TYPE 10.
        click(a, R.id.bt_prephoto);
        Intent pre = shadowOf(a).getNextStartedActivity();
        assertEquals(PrePhotoActivity.class.getName(), pre.getComponent().getClassName());
        assertEquals(TBBH, pre.getStringExtra("TBBH"));
        assertEquals(10, pre.getIntExtra("TYPE", 0));
    }

    @Test
    public void saveWritesTheAnswersPhotosVideosAndState1() throws Exception {
        SsnydEditActivity a = open(SsnydEditActivity.class, 0);
        // Heading 45 must reach the saved photo record as 方向:东北 and the EXIF as the rational 45/1
        // with reference M.
        heading(compass, 45);
        choose(a, R.id.spinner_ywwf, "有");
        choose(a, R.id.spinner_fnjsyt, "大棚房");
        type(a, R.id.et_jyztmc, "东村合作社");
        type(a, R.id.et_BZ, "棚内建房");
        File shot = photo(a, folder());
        File clip = video(a);
        // Every answer of the 有 branch is filled, so the save passes and finishes the screen.
        click(a, R.id.bt_save);
        assertTrue(a.isFinishing());
        assertEquals("1", ssnyd("STATE"));
        assertEquals("有", ssnyd("YWWFFNJS"));
        assertEquals("大棚房", ssnyd("FNJSYT"));
        assertEquals("东村合作社", ssnyd("MQJYZTMC"));
        assertEquals("棚内建房", ssnyd("BZ"));
        assertTrue(ssnyd("PHOTOS").contains(shot.getName()));
        assertTrue(ssnyd("PHOTOS").contains("方向:东北"));
        assertTrue(ssnyd("VIDEOS").contains(clip.getName()));
        ExifInterface exif = new ExifInterface(shot.getPath());
        // EXIF orientation stays undefined, separate from the compass direction written to the GPS
        // image-direction tags.
        assertEquals(ExifInterface.ORIENTATION_UNDEFINED, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
        assertEquals("45/1", exif.getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION));
        assertEquals("M", exif.getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION_REF));
    }

    @Test
    public void insideALargeSpotTheSaveIsInRange() {
        insideALargeSpotTheSaveIsInRange(SsnydEditActivity.class);
    }

    @Test
    public void saveChecksFixPlaceAndEachBranchsFields() {
        // Without a last known fix the screen has no position at all, so the first save stops at
        // the no-fix toast.
        shadowOf(gps()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        SsnydEditActivity a = open(SsnydEditActivity.class, 0);
        click(a, R.id.bt_save);
        assertEquals("无法获得定位信息，请检查GPS是否开启，并处于空旷室外。", toast());
        // Several kilometres from the spot, beyond the 2000 m limit named in the toast.
        move(a, 117.2, 36.7);
        click(a, R.id.bt_save);
        assertEquals("您的位置超出图斑2000米范围!无法保存!", toast());
        // Back at prepare's fix point the range check passes, and validation moves on to the
        // answers.
        move(a, 117.1321, 36.6429);
        click(a, R.id.bt_save);
        assertEquals("请选择有无违法非农建设再保存!", toast());
        choose(a, R.id.spinner_ywwf, "有");
        // 有 with a use and an operator name is still short of a field that branch needs, so the
        // incomplete-info toast appears.
        choose(a, R.id.spinner_fnjsyt, "工业");
        type(a, R.id.et_jyztmc, "东村合作社");
        click(a, R.id.bt_save);
        assertEquals("请将信息填写完整", toast());
        // Switching to 无 checks the other branch's fields, which the 有 answers typed above do not
        // fill.
        choose(a, R.id.spinner_ywwf, "无");
        type(a, R.id.et_ssnyxmmc, "东村蔬菜大棚");
        click(a, R.id.bt_save);
        assertEquals("实际用途不能为空!", toast());
        // Failed saves leave STATE at 0.
        assertEquals("0", ssnyd("STATE"));
        type(a, R.id.et_sjyt, "种植蔬菜");
        click(a, R.id.bt_save);
        // Only with sjyt filled does the save write STATE 1 and the use text.
        assertEquals("1", ssnyd("STATE"));
        assertEquals("种植蔬菜", ssnyd("SJYT"));
    }
}
