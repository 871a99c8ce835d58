/*
 * These Robolectric tests drive the spot-editing screen end to end. Each test seeds a spot row in
 * the local database and starts the activity with TBBH and TYPE extras. It then acts through
 * simulated GPS fixes, orientation sensor events, clicks and fake activity results, and checks
 * toasts, views, database columns and photo EXIF tags. Screen holds everything that varies between
 * edit screens, so the static scenario methods taking a Screen run unchanged against any of them.
 * prepare must run before a scenario: it grants permissions, registers an orientation sensor,
 * clears MainActivity's static coordinates and inserts the spot row.
 */
package think.sdhcmap.MapActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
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
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cynezo.ssyxmap.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import think.sdhcmap.R;
import think.sdhcmap.Stand;
import think.sdhcmap.util.PathConfig;
import think.sdhcmap.util.Photo;

import static think.sdhcmap.Stand.column;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The JCTB edit screen (type 0), and the jobs it shares with KxtdEditActivity and GengDiEditActivity,
 * written once here for the three. Each screen is started as ListAdapter and MainActivity start it.
 */
@RunWith(RobolectricTestRunner.class)
public class JctbEditActivityTest {
    /**
     * Both storage permissions are asked for together, so assertRequested compares against this
     * exact array in this order.
     */
    static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    static final String CAMERA = "android.permission.CAMERA";
    static final String AUDIO = "android.permission.RECORD_AUDIO";
    /**
     * The first save in saveRefusesEachMissingItemInOrder expects this toast, before any locate
     * call has supplied a position.
     */
    static final String NO_FIX = "无法获得定位信息，请检查GPS是否开启，并处于空旷室外。";

    /** What the three screens differ in, for the jobs they share. */
    static class Screen {
        final Class<? extends Activity> activity;
        final int type;
        /**
         * tbbh is the spot prepare inserts. outOfRangePhoto is what bt_photo toasts and
         * outOfRangeSave is what bt_save toasts when the fix lies beyond the spot.
         */
        final String table, task, tbbh, dir, outOfRangePhoto, outOfRangeSave;
        /**
         * This is the request code expected when the screen asks for STORAGE; camera and audio
         * requests are expected with code 2 in every scenario.
         */
        final int storageRequest;

        Screen(Class<? extends Activity> activity, int type, String table, String task, String tbbh, String dir,
               int storageRequest, String outOfRangePhoto, String outOfRangeSave) {
            this.activity = activity;
            this.type = type;
            this.table = table;
            this.task = task;
            this.tbbh = tbbh;
            this.dir = dir;
            this.storageRequest = storageRequest;
            this.outOfRangePhoto = outOfRangePhoto;
            this.outOfRangeSave = outOfRangeSave;
        }

        /** A GPS fix: MainActivity's location listener keeps these statics for Kxtd and GengDi. */
        void locate(double longitude, double latitude) {
            // The screen reads these statics when a button is tapped, so calling this after start
            // still changes the outcome of the next click.
            MainActivity.currentLongitude = longitude;
            MainActivity.currentLatitude = latitude;
        }

        Activity start(String tbbh) {
            // setup() takes the activity through create, start and resume, so its views are filled
            // and its sensor listener is registered before the test acts.
            return controller(tbbh).setup().get();
        }

        ActivityController<? extends Activity> controller(String tbbh) {
            // TBBH picks the spot row and TYPE the kind of screen; JCTB passes 0, which
            // prePhotoGetsTheSpotAndItsPhotos later sees forwarded.
            return Robolectric.buildActivity(activity, new Intent(app(), activity).putExtra("TBBH", tbbh).putExtra("TYPE", type));
        }

        /** Another spot of the same task. */
        String other(int n, String... columns) {
            // The first 11 characters are kept and n is appended, so "370102JC0001" with n = 2
            // becomes "370102JC0002". A single digit keeps the 12-character form, and each n used
            // in a test gives a separate row.
            String tbbh = this.tbbh.substring(0, 11) + n;
            // columns are name, value pairs laid over the defaults insertSpot writes.
            insertSpot(table, tbbh, task, columns);
            return tbbh;
        }
    }

    /** Jctb takes its position from its own location listener. */
    private static final Screen JCTB = new Screen(JctbEditActivity.class, 0, "JCTB", "全天候遥感核查", "370102JC0001",
            PathConfig.photosJcDir, 21, "您的位置超出图斑范围500米！", "您的位置超出图斑500米范围!无法保存！") {
        // Feeds a real fix through the LocationManager shadow instead of writing MainActivity's
        // statics, so the screen's own listener has to pick it up.
        @Override
        void locate(double longitude, double latitude) {
            // Advances the shadow clock so each simulated fix carries a later elapsed-realtime
            // stamp than the one before, because fix() reads SystemClock.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            shadowOf(locations()).simulateLocation(fix(longitude, latitude));
            // Runs the callbacks posted to the main looper, so the screen has handled the fix
            // before the next click or assertion.
            shadowOf(Looper.getMainLooper()).idle();
        }
    };

    @Before
    public void setUp() throws Exception {
        // Each JCTB test starts from a granted, sensor-equipped app with the default 370102JC0001
        // row in place.
        prepare(JCTB);
    }

    // ---- helpers ----

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone as the screen finds it: a compass, the toasts' context, permissions, no fix, the spot's row. */
    static void prepare(Screen screen) throws Exception {
        Stand.storage();
        // Without this sensor, getDefaultSensor(TYPE_ORIENTATION) in turn() would find nothing to
        // send events from.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        ToastUtil.getInstance().init(app());
        // Everything is granted up front; a test that wants to see a request denies the permission
        // afterwards.
        shadowOf(app()).grantPermissions(CAMERA, AUDIO, STORAGE[0], STORAGE[1], "android.permission.ACCESS_FINE_LOCATION");
        // Static fields outlive a single test, so a fix left by an earlier test is cleared. 0, 0
        // is what photoChecks uses to get the "no position" toast.
        MainActivity.currentLongitude = MainActivity.currentLatitude = 0;
        insertSpot(screen.table, screen.tbbh, screen.task);
    }

    /** A spot row with the columns MainActivity's download writes, plus the pairs given. */
    static void insertSpot(String table, String tbbh, String task, String... more) {
        ContentValues values = new ContentValues();
        values.put("TBBH", tbbh);
        // The ring is closed, with the first corner repeated last, and spans about 117.059–117.065
        // east and 36.6588–36.6632 north. The tests' 117.0591, 36.6589 sits just inside near the
        // first corner, and 117.2, 36.8 lies far outside.
        values.put("SHAPE", "POLYGON((117.059000 36.658800,117.064400 36.658800,117.065000 36.662980,117.059300 36.663200,117.059000 36.658800))");
        // showsSpotAndCompassWhileInFront expects this exact string in tv_show.
        values.put("showString", "图斑编号:" + tbbh + "  行政区代码:370102");
        // STATE 0 shows as 未核查, and a successful save turns it into "1".
        values.put("STATE", 0);
        values.put("TASKNAME", task);
        values.put("XZQDM", "370102");
        // Names and values alternate; an odd count fails with ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < more.length; i += 2) {
            values.put(more[i], more[i + 1]);
        }
        // The row is written and the handle closed before any screen is built, so the activity
        // reads the row through its own connection.
        SQLiteDatabase db = new DatabaseHelper(app(), "myDB", 1).getWritableDatabase();
        db.insert(table, null, values);
        db.close();
    }

    /** PHOTOS holding n photos, taken earlier with the given direction, whose files are gone. */
    static String storedPhotos(int n, String direction) {
        // The JSON is built by plain concatenation, so direction must not contain quotes. For n =
        // 2 the result is "[{…},{…}]", and n = 0 gives "[]". Every entry points at /gone.jpg,
        // which is never created.
        String photos = "";
        for (int i = 0; i < n; i++) {
            photos += (i == 0 ? "" : ",") + "{\"imgUrl\":\"/gone.jpg\",\"PHOTONAME\":\"gone.jpg\",\"PICKERTIME\":\"t\",\"X\":117.06,\"Y\":36.66,\"ORIATION\":\"" + direction + "\"}";
        }
        return "[" + photos + "]";
    }

    static SensorManager sensors() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    static LocationManager locations() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    static Location fix(double longitude, double latitude) {
        // The GPS provider is used because that is the provider refreshGps's last-known fix is
        // registered under.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setTime(System.currentTimeMillis());
        // The elapsed-realtime stamp follows the shadow clock that JCTB.locate advances.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    static void turn(float azimuth) {
        // values[0] is the azimuth the screen shows, for example 45 as 角度:45.0方向:东北. The event
        // reaches only listeners registered at that moment, so after pause() it changes nothing.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors().getDefaultSensor(Sensor.TYPE_ORIENTATION))
                .setValues(new float[]{azimuth, 0, 0}).setTimestamp(1).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Types into a field, or picks the item with that text in a Spinner. */
    static void fill(Activity activity, int id, String value) {
        View view = activity.findViewById(id);
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            for (int i = 0; i < spinner.getCount(); i++) {
                if (spinner.getItemAtPosition(i).equals(value)) {
                    spinner.setSelection(i);
                }
            }
        } else {
            ((TextView) view).setText(value);
        }
    }

    /** The text of the latest toast, a plain one or ToastUtil's. */
    static String lastToast() {
        // At least one toast must have been shown since the test began; otherwise getLatestToast
        // returns null and getView throws.
        Toast toast = ShadowToast.getLatestToast();
        // ToastUtil's toasts carry a custom view holding toast_message. Plain toasts have none, so
        // their text comes from the shadow.
        View message = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_message);
        return message != null ? ((TextView) message).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static String click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // If the click shows no toast, this returns the text of an earlier one, so the expected
        // strings in these tests always differ from the previous toast.
        return lastToast();
    }

    /** Whether the camera was started since the last look; permission requests on the way are passed over. */
    static boolean cameraStarted(Activity activity) {
        ShadowActivity.IntentForResult started;
        // Each call removes the intent it returns from the shadow's queue. Intents drained here
        // are gone, so the next call sees only starts made after this one; an empty queue gives
        // false.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    static void assertRequested(Activity activity, int requestCode, String... permissions) {
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Draining the queue here also proves that a pending permission request held the camera
        // back.
        assertFalse(cameraStarted(activity));
    }

    /**
     * Taps bt_photo, checks the camera intent (request 12, EXTRA_OUTPUT through the FileProvider into
     * the type's folder/TBBH) and answers as a camera would: on RESULT_OK a small real JPEG is in the
     * file first. Photo files are named by the second, so it returns when the next second has begun.
     */
    static File capture(Activity activity, Screen screen, int resultCode) throws Exception {
        // All checks the screen makes before the camera (position, permissions, direction) must
        // already pass, or getNextStartedActivityForResult returns null.
        activity.findViewById(R.id.bt_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Request code 12 is what the screen's result handling expects for the camera; videos use
        // 13.
        assertEquals(12, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("think.sdhcmap.MapActivity.fileprovider", output.getAuthority());
        // The URI's last segment is the file name inside the screen's folder under a subfolder
        // named by TBBH.
        File file = new File(new File(screen.dir, screen.tbbh), output.getLastPathSegment());
        // The FileProvider path is "/external" followed by the folder from "/dcjjctb" onward, then
        // TBBH and the file name. A dir without "/dcjjctb" makes indexOf return -1 and substring
        // throw.
        assertEquals("/external" + screen.dir.substring(screen.dir.indexOf("/dcjjctb")) + "/" + screen.tbbh + "/" + file.getName(), output.getPath());
        // The screen creates the empty target file before starting the camera.
        assertTrue(file.exists());
        if (resultCode == Activity.RESULT_OK) {
            // A 16×16 RGB image gives the screen a decodable JPEG to read and write EXIF into; on
            // cancel the file stays empty.
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", file);
        }
        // No data intent is passed, as a camera writing to EXTRA_OUTPUT returns none.
        shadowOf(activity).receiveResult(camera.intent, resultCode, null);
        long second = System.currentTimeMillis() / 1000;
        // This waits for the wall-clock second to change so two captures in a row get different
        // names; each capture can cost up to about a second.
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(20);
        }
        return file;
    }

    /** Taps the thumbnail at index and returns its dialog (dialog_photo_entry or dialog_video_entry). */
    static Dialog openThumbnail(Activity activity, int grid, int index) {
        ((GridLayout) activity.findViewById(grid)).getChildAt(index).performClick();
        // The screen opens a dialog on the thumbnail tap; the latest one shown is taken as that
        // dialog.
        return ShadowDialog.getLatestDialog();
    }

    // ---- the jobs the three screens share ----

    static void showsSpotAndCompassWhileInFront(Screen screen) {
        // The controller is kept so the test can drive pause and resume itself.
        ActivityController<? extends Activity> controller = screen.controller(screen.tbbh).setup();
        Activity activity = controller.get();
        assertEquals(screen.tbbh, text(activity, R.id.tv_TBBH));
        assertEquals("未核查", text(activity, R.id.tv_state));
        assertEquals("图斑编号:" + screen.tbbh + "  行政区代码:370102", text(activity, R.id.tv_show));
        turn(45);
        assertEquals("角度:45.0方向:东北", text(activity, R.id.tv_oriation));
        controller.pause();
        // Pausing unregisters every sensor listener, so the compass reading stops while the screen
        // is hidden.
        assertTrue(shadowOf(sensors()).getListeners().isEmpty());
        controller.resume();
        // After resume a new event updates the text again, so the listener came back: 300 degrees
        // is shown as 西北.
        turn(300);
        assertEquals("角度:300.0方向:西北", text(activity, R.id.tv_oriation));
    }

    static void photoChecksPositionPermissionsCompassAndLimit(Screen screen) throws Exception {
        shadowOf(app()).denyPermissions(STORAGE);
        // Both are denied so the test can watch each request arrive in turn.
        shadowOf(app()).denyPermissions(CAMERA);
        Activity activity = screen.start(screen.tbbh);
        screen.locate(117.2, 36.8);
        // Position is checked before permissions: with the fix far outside, the tap toasts and no
        // permission is requested.
        assertEquals(screen.outOfRangePhoto, click(activity, R.id.bt_photo));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        screen.locate(0, 0);
        // A 0, 0 position counts as no fix for the photo button, which has its own message unlike
        // NO_FIX on save.
        assertEquals("无法添加定位信息，请检查GPS是否开启，并处于空旷室外。", click(activity, R.id.bt_photo));
        screen.locate(117.0591, 36.6589);
        activity.findViewById(R.id.bt_photo).performClick();
        // Inside the spot, storage is the first permission requested, with the screen's own
        // request code.
        assertRequested(activity, screen.storageRequest, STORAGE);
        shadowOf(app()).grantPermissions(STORAGE);
        // With storage granted but no sensor event yet, the direction check refuses next, before
        // the camera permission is asked.
        assertEquals("没有方向信息，请重新拍照！", click(activity, R.id.bt_photo));
        assertFalse(cameraStarted(activity));
        turn(90);
        activity.findViewById(R.id.bt_photo).performClick();
        // A compass reading moves the check on to the camera permission, requested with code 2.
        assertRequested(activity, 2, CAMERA);
        shadowOf(app()).grantPermissions(CAMERA);
        capture(activity, screen, Activity.RESULT_OK);

        // Fifteen stored photos already fill the spot, so the sixteenth is refused and no camera
        // starts.
        Activity full = screen.start(screen.other(2, "PHOTOS", storedPhotos(15, "角度:1.0方向:正北")));
        assertEquals("最多十五张！", click(full, R.id.bt_photo));
        assertFalse(cameraStarted(full));
    }

    /** Standing inside a large spot, far from every corner, is in range: the camera opens. */
    static void insideALargeSpotTheCameraOpens(Screen screen) {
        // KxtdEditActivityTest.LARGE supplies the spot's outline in place of the default one.
        Activity activity = screen.start(screen.other(2, "SHAPE", KxtdEditActivityTest.LARGE));
        screen.locate(117.05, 36.65);
        // A heading is needed, otherwise the direction check refuses before the camera; every
        // permission is still granted from prepare.
        turn(90);
        activity.findViewById(R.id.bt_photo).performClick();
        assertTrue(cameraStarted(activity));
    }

    /** fields: id, column, value for each field the user fills. Returns the photo kept, taken facing 200 degrees. */
    static File twoPhotosOneDeletedThenSaved(Screen screen, Object... fields) throws Exception {
        Activity activity = screen.start(screen.tbbh);
        screen.locate(117.0591, 36.6589);
        turn(45);
        File first = capture(activity, screen, Activity.RESULT_OK);
        turn(200);
        File second = capture(activity, screen, Activity.RESULT_OK);
        // A cancelled capture leaves no file behind and adds no thumbnail, so exactly two remain
        // in the grid.
        assertFalse(capture(activity, screen, Activity.RESULT_CANCELED).exists());
        assertEquals(2, ((GridLayout) activity.findViewById(R.id.imgs)).getChildCount());

        Dialog dialog = openThumbnail(activity, R.id.imgs, 0);
        assertEquals("角度:45.0方向:东北", text(dialog, R.id.img_oration));
        // Deleting from the dialog removes the file and rewrites PHOTOS at once, before any save.
        dialog.findViewById(R.id.img_delete).performClick();
        assertFalse(first.exists());
        assertEquals(1, new JSONArray(column(screen.table, screen.tbbh, "PHOTOS")).length());
        // The remaining photo has moved to index 0 and still shows its own 200-degree heading.
        assertEquals("角度:200.0方向:西南", text(openThumbnail(activity, R.id.imgs, 0), R.id.img_oration));

        // fields come in threes: view id, column name, value. fill uses the id and value, and the
        // check after saving uses the column and value.
        for (int i = 0; i < fields.length; i += 3) {
            fill(activity, (Integer) fields[i], (String) fields[i + 2]);
        }
        assertEquals("保存成功！", click(activity, R.id.bt_save));
        // A successful save closes the screen.
        assertTrue(activity.isFinishing());
        for (int i = 0; i < fields.length; i += 3) {
            assertEquals(fields[i + 2], column(screen.table, screen.tbbh, (String) fields[i + 1]));
        }
        // column returns text, so STATE reads "1" after the save.
        assertEquals("1", column(screen.table, screen.tbbh, "STATE"));
        JSONArray photos = new JSONArray(column(screen.table, screen.tbbh, "PHOTOS"));
        assertEquals(1, photos.length());
        JSONObject photo = photos.getJSONObject(0);
        // The stored path is the kept file's path, so imgUrl points at the second capture.
        assertEquals(second.getPath(), photo.getString("imgUrl"));
        // X and Y come from the fix at capture time, 117.0591, 36.6589.
        assertEquals(117.0591, photo.getDouble("X"), 1e-9);
        assertEquals(36.6589, photo.getDouble("Y"), 1e-9);
        assertEquals("角度:200.0方向:西南", photo.getString("ORIATION"));
        ExifInterface exif = new ExifInterface(second.getPath());
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        // EXIF keeps latitude and longitude as degree, minute and second rationals, so the
        // read-back value is only compared to within 0.0003 degrees.
        assertEquals(36.6589, latLong[0], 0.0003);
        assertEquals(117.0591, latLong[1], 0.0003);
        return second;
    }

    /** The compass sector of a photo taken facing 200 degrees (西南): its centre heading, magnetic; no rotation. */
    static void facesSouthWest(File photo) throws Exception {
        ExifInterface exif = new ExifInterface(photo.getPath());
        // A heading of 200 falls in the 西南 sector, whose centre is 225, written as the rational
        // "225/1" rather than the raw heading.
        assertEquals("225/1", exif.getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION));
        assertEquals("M", exif.getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION_REF));
        // No orientation tag is written, so the default-less read returns ORIENTATION_UNDEFINED
        // instead of -1.
        assertEquals(ExifInterface.ORIENTATION_UNDEFINED, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
    }

    /**
     * Save with a photo that has no direction: no fix, then out of range, then the screen's own
     * field checks (id, value, the toast of a save after it or null for none), then the photo's
     * direction, then no photo; nothing is written. Last, an approved spot.
     */
    static void saveRefusesEachMissingItemInOrder(Screen screen, Object... steps) {
        // The stored photo has an empty direction and no file; spot n = 2 keeps it apart from the
        // default row.
        String tbbh = screen.other(2, "PHOTOS", storedPhotos(1, ""));
        Activity activity = screen.start(tbbh);
        // No fix has been given to this new screen yet, so the first refusal is the missing
        // position.
        assertEquals(NO_FIX, click(activity, R.id.bt_save));
        screen.locate(117.2, 36.8);
        assertEquals(screen.outOfRangeSave, click(activity, R.id.bt_save));
        screen.locate(117.0591, 36.6589);
        // steps come in threes: view id, value to enter, and the toast the next save must show, or
        // null to only fill the field.
        for (int i = 0; i < steps.length; i += 3) {
            fill(activity, (Integer) steps[i], (String) steps[i + 1]);
            if (steps[i + 2] != null) {
                assertEquals(steps[i + 2], click(activity, R.id.bt_save));
            }
        }
        // With every field filled, the photo's missing direction is the next refusal.
        assertEquals("有的照片没有方向信息，请重新拍照!", click(activity, R.id.bt_save));
        openThumbnail(activity, R.id.imgs, 0).findViewById(R.id.img_delete).performClick();
        // With no photos left, the save still refuses, so a photo counts as required information.
        assertEquals("请将信息填写完整", click(activity, R.id.bt_save));
        assertFalse(activity.isFinishing());
        // None of the refused saves wrote to the row.
        assertEquals("0", column(screen.table, tbbh, "STATE"));

        // An APPROVE value of 通过 blocks saving whatever else is filled; n = 3 keeps this row apart
        // from n = 2.
        Activity approved = screen.start(screen.other(3, "APPROVE", "通过"));
        assertEquals("以上传并审核通过，不可再编辑保存！", click(approved, R.id.bt_save));
    }

    // ---- JCTB ----

    @Test
    public void showsSpotAndCompass() {
        showsSpotAndCompassWhileInFront(JCTB);
    }

    @Test
    public void photoChecks() throws Exception {
        photoChecksPositionPermissionsCompassAndLimit(JCTB);
    }

    @Test
    public void insideALargeSpotTheCameraOpens() {
        insideALargeSpotTheCameraOpens(JCTB);
    }

    @Test
    public void twoPhotosOneDeletedThenSaved() throws Exception {
        // The JCTB fields are land user, building state, building ratio, land-use date and remark;
        // the kept photo is then checked for its EXIF direction.
        facesSouthWest(twoPhotosOneDeletedThenSaved(JCTB, R.id.et_yddw, "YDDW", "济南建设公司", R.id.et_jsqk, "JSQK", "已建成",
                R.id.et_jsbl, "JSBL", "60", R.id.et_ydsj, "YDSJ", "2023年05月06日", R.id.et_BZ, "BZ", "现场核实"));
    }

    @Test
    public void saveRefusals() {
        // The toasts give the order of JCTB's checks: the ratio must be numeric (1.5 is refused,
        // 50 passes), then quotes, then empty fields in the order land user, building state,
        // ratio, date.
        saveRefusesEachMissingItemInOrder(JCTB, R.id.et_jsbl, "1.5", "建设比例必须为数字类型!", R.id.et_jsbl, "", null,
                R.id.et_yddw, "a'b", "填报信息不能有单引号!", R.id.et_yddw, "a\"b", "填报信息不能有双引号!",
                R.id.et_yddw, "", "用地单位不能为空!", R.id.et_yddw, "单位", "建设情况不能为空!",
                R.id.et_jsqk, "在建", "建设比例不能为空!", R.id.et_jsbl, "50", "用地时间不能为空!", R.id.et_ydsj, "2023年05月06日", null);
    }

    @Test
    public void datePickerFillsTheLandUseDate() {
        Activity activity = JCTB.start(JCTB.tbbh);
        activity.findViewById(R.id.et_ydsj).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2023, 4, 6);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog button before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2023年05月06日", text(activity, R.id.et_ydsj));
    }

    @Test
    public void refreshGpsAsksThenReadsTheLastFixAgain() {
        Activity activity = JCTB.start(JCTB.tbbh);
        JCTB.locate(117.0591, 36.6589);
        // The fix is shown without trailing zeros: 117.0591 and 36.6589.
        assertEquals("经度:117.0591   纬度:36.6589", text(activity, R.id.tv_gps));
        // The last known GPS fix is set before the refresh tap; confirming the dialog reads it in
        // place of the live listener's value.
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(117.07, 36.66));
        activity.findViewById(R.id.refreshgps).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否重新获取位置?", text(dialog, R.id.message));
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals("重新获取位置成功!", lastToast());
        assertEquals("经度:117.07   纬度:36.66", text(activity, R.id.tv_gps));
    }

    @Test
    public void videoIsRecordedShownOpenedAndDeleted() throws Exception {
        shadowOf(app()).denyPermissions(AUDIO);
        Activity activity = JCTB.start(JCTB.tbbh);
        JCTB.locate(117.0591, 36.6589);
        activity.findViewById(R.id.bt_video).performClick();
        // Without audio permission the video button requests it with code 2 and starts nothing.
        assertRequested(activity, 2, AUDIO);
        shadowOf(app()).grantPermissions(AUDIO);
        activity.findViewById(R.id.bt_video).performClick();
        ShadowActivity.IntentForResult recorder = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoActivity.class.getName(), recorder.intent.getComponent().getClassName());
        // Request code 13 marks the recorder's result; the spot's TBBH travels as the "tbbh"
        // extra.
        assertEquals(13, recorder.requestCode);
        assertEquals(JCTB.tbbh, recorder.intent.getStringExtra("tbbh"));

        // VideoActivity's mp4, with the frame and size a decoder would read from it
        File video = new File(JctbEditActivity.spotsDirectory, JCTB.tbbh + "_0.mp4");
        // The spots folder may not exist yet in the test file system.
        video.getParentFile().mkdirs();
        assertTrue(video.createNewFile());
        // The shadow answers metadata queries for this exact path only; width 64, height 48 and a
        // 2000 ms duration.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame is registered at 1,000,000 microseconds, one second into the two-second clip.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // The recorder returns the file's path in the "videopath" extra.
        shadowOf(activity).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().putExtra("videopath", video.getPath()));
        assertEquals(1, ((GridLayout) activity.findViewById(R.id.videos)).getChildCount());
        // a second one whose frame no decoder reads: an empty cell
        File unread = new File(JctbEditActivity.spotsDirectory, JCTB.tbbh + "_1.mp4");
        // This file has no shadow metadata or frame, yet it still gets a cell, so a video whose
        // frame cannot be read is kept.
        assertTrue(unread.createNewFile());
        activity.findViewById(R.id.bt_video).performClick();
        // The next started intent is the recorder's again, answered with the second path.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("videopath", unread.getPath()));
        assertEquals(2, ((GridLayout) activity.findViewById(R.id.videos)).getChildCount());

        // The first cell is the video with metadata; its dialog's open button hands the file to a
        // viewer.
        openThumbnail(activity, R.id.videos, 0).findViewById(R.id.img_open).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The viewer intent carries the mp4 type and the file's path in its data URI.
        assertEquals("video/mp4", viewer.getType());
        assertEquals(video.getPath(), viewer.getData().getPath());
        openThumbnail(activity, R.id.videos, 0).findViewById(R.id.img_delete).performClick();
        assertFalse(video.exists());
        // After the first delete the unread video has moved to index 0, so the same index removes
        // it too.
        openThumbnail(activity, R.id.videos, 0).findViewById(R.id.img_delete).performClick();
        assertFalse(unread.exists());
        assertEquals(0, ((GridLayout) activity.findViewById(R.id.videos)).getChildCount());
        // Deleting both videos leaves an empty JSON array in VIDEOS, not a null column.
        assertEquals("[]", column("JCTB", JCTB.tbbh, "VIDEOS"));
    }

    /** A TBBH with no row: the screen shows the error, and resuming and closing it still work. */
    @Test
    public void aSpotWithNoRowStillResumesAndCloses() {
        // No row exists for 370102JC0009, since prepare only inserts 370102JC0001.
        ActivityController<? extends Activity> controller = JCTB.controller("370102JC0009").setup();
        // Pausing and resuming without a row must not throw.
        controller.pause().resume();
        ((JctbEditActivity) controller.get()).back(null);
        // back finishes the screen even though no row was loaded.
        assertTrue(controller.get().isFinishing());
        // The remaining lifecycle steps run through destroy without a row.
        controller.pause().stop().destroy();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void prePhotoGetsTheSpotAndItsPhotos() {
        // Two stored photos with a direction, and no files, are enough for the screen to hand
        // over.
        String tbbh = JCTB.other(2, "PHOTOS", storedPhotos(2, "角度:1.0方向:正北"));
        Activity activity = JCTB.start(tbbh);
        activity.findViewById(R.id.bt_prephoto).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrePhotoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(tbbh, intent.getStringExtra("TBBH"));
        // TYPE is forwarded, 0 for JCTB; -1 would mean the extra is missing.
        assertEquals(0, intent.getIntExtra("TYPE", -1));
        // The photos extra is a serialized List of Photo; the cast is unchecked, hence the
        // suppression on the test.
        assertEquals(2, ((List<Photo>) intent.getSerializableExtra("photos")).size());
    }
}
