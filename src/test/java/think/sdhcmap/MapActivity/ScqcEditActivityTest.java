/*
 * Robolectric tests of ScqcEditActivity, the type 9 edit screen, for rows of the scqc table with
 * task 市场网清查. A StubServer runs around each test. The row, screen, location, sensor, typing, photo
 * and save helpers come from the static import of JbntEditActivityTest and from Stand.column, and
 * two cases are delegated to KxtdEditActivityTest. The tests cover the spot text, GPS and compass
 * display, the EXIF written into each photo, deleting photos in step with files and the PHOTOS
 * column, the order of the save checks, writes that touch only this task and region, and showing a
 * picked video.
 */
package think.sdhcmap.MapActivity;

import android.hardware.Sensor;
import android.media.ExifInterface;
import android.view.View;
import android.widget.GridLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StubServer;
import think.sdhcmap.R;
import think.sdhcmap.Stand;
import think.sdhcmap.util.PathConfig;

import static think.sdhcmap.Stand.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static think.sdhcmap.MapActivity.JbntEditActivityTest.*;

@RunWith(RobolectricTestRunner.class)
public class ScqcEditActivityTest {
    /**
     * Every scqc row inserted here carries this task name; openBesideOthers also adds rows under
     * another task.
     */
    private static final String TASK = "市场网清查";
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = Stand.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Device lying flat, its top pointing north (magnetic field ahead and down) or east. */
    private static void face(boolean north) {
        // With the device face up, a field of (0, 22, -40) points along the device's top, which
        // reads as north. A field of (-22, 0, -40) points to the device's left, so the top faces
        // east. The accelerometer gives gravity straight along z.
        sense(Sensor.TYPE_MAGNETIC_FIELD, north ? 0 : -22, north ? 22 : 0, -40);
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
    }

    @Test
    public void showsSpotWithGpsAndCompassFromAccelerometerAndMagnetometer() throws Exception {
        insertSpot("scqc", "370102SC0001", TASK);
        ScqcEditActivity activity = open(ScqcEditActivity.class, 9, "370102SC0001", 0);
        assertEquals("370102SC0001", text(activity, R.id.tv_TBBH));
        assertEquals("未核查", text(activity, R.id.tv_state));
        assertEquals("图斑编号:370102SC0001  行政区代码:370102", text(activity, R.id.tv_show));
        fix(LON, LAT);
        // The location text shows longitude then latitude, exactly as given to fix.
        assertEquals("经度:" + LON + "   纬度:" + LAT, text(activity, R.id.tv_gps));
        face(true);
        assertEquals("角度:0.0方向:正北", text(activity, R.id.tv_oriation));
        face(false);
        assertEquals("角度:90.0方向:正东", text(activity, R.id.tv_oriation));
    }

    @Test
    public void photoCarriesItsDirectionAndThumbnailsFollowDeletes() throws Exception {
        insertSpot("scqc", "370102SC0002", TASK);
        ScqcEditActivity activity = open(ScqcEditActivity.class, 9, "370102SC0002", 0);
        fix(LON, LAT);
        face(true);
        assertStorageAskedFirst(activity, 22);
        File north = takePhoto(activity, PathConfig.photosScqcDir);
        ExifInterface exif = new ExifInterface(north.getPath());
        // The compass reading is stored as a rational number with magnetic reference M, so facing
        // north gives 0/1 and facing east gives 90/1.
        assertEquals("0/1", exif.getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION));
        assertEquals("M", exif.getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION_REF));
        assertEquals("0", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
        // Latitude and longitude are written as whole-number degree, minute and second rationals
        // taken from the fix.
        assertEquals("36/1,38/1,26/1", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertEquals("117/1,3/1,16/1", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        face(false);
        Thread.sleep(1000); // photo names hold the second they were taken in
        File east = takePhoto(activity, PathConfig.photosScqcDir);
        assertEquals("90/1", new ExifInterface(east.getPath()).getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION));

        // viewAndDelete returns the direction text of the photo it deletes, so the north photo is
        // deleted first. Its file disappears and only the east photo remains in PHOTOS.
        assertEquals("角度:0.0方向:正北", viewAndDelete(activity));
        assertFalse(north.exists());
        assertEquals(east.getPath(), new JSONArray(column("scqc", "370102SC0002", "PHOTOS")).getJSONObject(0).getString("imgUrl"));

        assertEquals("角度:90.0方向:正东", viewAndDelete(activity));
        assertFalse(east.exists());
        assertEquals(0, ((GridLayout) activity.findViewById(R.id.imgs)).getChildCount());
        // After the last delete the thumbnail grid is empty and PHOTOS is saved as an empty JSON
        // array, not left as null.
        assertEquals("[]", column("scqc", "370102SC0002", "PHOTOS"));
    }

    @Test
    public void saveChecksRunInTheCodedOrderThenTheRowIsWrittenAndReopens() throws Exception {
        insertSpot("scqc", "370102SC0003", TASK);
        approve("scqc", "370102SC0003");
        // A row marked as approved is refused before any other check.
        save(open(ScqcEditActivity.class, 9, "370102SC0003", 0), "以上传并审核通过，不可再编辑保存！");

        insertSpot("scqc", "370102SC0004", TASK);
        ScqcEditActivity activity = open(ScqcEditActivity.class, 9, "370102SC0004", 0);
        // The save checks run in this order: location fix, distance within 2000 m of the spot
        // (longitude 118.0 is far outside it), situation text, ratio present, ratio an integer
        // (12.5 is refused, 20 accepted), a photo, no single quote, no double quote.
        save(activity, "无法获得定位信息，请检查GPS是否开启，并处于空旷室外。");
        fix(118.0, LAT);
        save(activity, "您的位置超出图斑2000米范围!无法保存!");
        fix(LON, LAT);
        type(activity, R.id.et_wtms, "");
        save(activity, "现场情况不能为空!");
        type(activity, R.id.et_wtms, "未动工'");
        save(activity, "动工开发建设占总面积比例不能为空!");
        type(activity, R.id.et_wtbl, "12.5");
        save(activity, "动工开发建设占总面积比例必须为数字类型!");
        type(activity, R.id.et_wtbl, "20");
        save(activity, "请将信息填写完整");
        face(false);
        File photo = takePhoto(activity, PathConfig.photosScqcDir);
        // The single quote comes from "未动工'" typed into et_wtms earlier, so this refusal is caused
        // by that field.
        save(activity, "填报信息不能有单引号!");
        type(activity, R.id.et_BZ, "\"备注\"");
        type(activity, R.id.et_wtms, "未动工");
        save(activity, "填报信息不能有双引号!");
        // None of the refused saves changed STATE.
        assertEquals("0", column("scqc", "370102SC0004", "STATE"));

        type(activity, R.id.et_BZ, "已核实");
        save(activity, "保存成功！");
        assertTrue(activity.isFinishing());
        assertEquals("1", column("scqc", "370102SC0004", "STATE"));
        assertEquals("20", column("scqc", "370102SC0004", "WTBL"));
        assertEquals("未动工", column("scqc", "370102SC0004", "WTMS"));
        assertEquals("已核实", column("scqc", "370102SC0004", "BZ"));
        // With no video picked, VIDEOS holds the text "null".
        assertEquals("null", column("scqc", "370102SC0004", "VIDEOS"));
        // HCSJ is saved as year, month, day, hour, minute and second joined by underscores, as in
        // 2024_05_01_10_10_10.
        assertTrue(column("scqc", "370102SC0004", "HCSJ").matches("\\d{4}(_\\d\\d){5}"));
        JSONObject saved = new JSONArray(column("scqc", "370102SC0004", "PHOTOS")).getJSONObject(0);
        assertEquals(photo.getPath(), saved.getString("imgUrl"));
        assertEquals("角度:90.0方向:正东", saved.getString("ORIATION"));

        // Reopening the saved spot shows the stored values and one thumbnail for the one saved
        // photo.
        ScqcEditActivity reopened = open(ScqcEditActivity.class, 9, "370102SC0004", 1);
        assertEquals("已核查", text(reopened, R.id.tv_state));
        assertEquals("20", text(reopened, R.id.et_wtbl));
        assertEquals("未动工", text(reopened, R.id.et_wtms));
        assertEquals("已核实", text(reopened, R.id.et_BZ));
        assertEquals(1, ((GridLayout) reopened.findViewById(R.id.imgs)).getChildCount());
    }

    @Test
    public void missingSpotClosesTheScreen() {
        KxtdEditActivityTest.missingSpotCloses(ScqcEditActivity.class, 9);
    }

    /**
     * Inside a large spot, far from every corner, the camera opens and the form saves; the same spot code in
     * another task and another region: saving and deleting a photo leave their rows alone.
     */
    @Test
    public void insideALargeSpotPhotoAndSaveWriteOnlyThisTaskAndRegion() throws Exception {
        // The same spot code also exists under another task and another region, and
        // onlyOwnRowWritten checks afterwards that only this task's and region's row took each
        // write.
        ScqcEditActivity activity = openBesideOthers(ScqcEditActivity.class, 9, "scqc", "370102SC0005", TASK, "例行督察二次核查");
        face(true);
        takePhoto(activity, PathConfig.photosScqcDir);
        viewAndDelete(activity);
        onlyOwnRowWritten("scqc", "370102SC0005", "PHOTOS='[]'");
        Thread.sleep(1000); // photo names hold the second they were taken in
        takePhoto(activity, PathConfig.photosScqcDir);
        type(activity, R.id.et_wtbl, "20");
        save(activity, "保存成功！");
        onlyOwnRowWritten("scqc", "370102SC0005", "STATE=1");
    }

    @Test
    public void pickedVideoIsShown() throws Exception {
        insertSpot("scqc", "370102SC0006", TASK);
        ScqcEditActivity activity = open(ScqcEditActivity.class, 9, "370102SC0006", 0);
        // Videos are looked for in the spot's folder under the scqc photo directory.
        KxtdEditActivityTest.pickedVideoIsShown(activity, new File(PathConfig.photosScqcDir, "370102SC0006"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_video).getVisibility());
    }
}
