/*
 * Covers the correction screen ZGEditActivity for types 20, 21 and 22, whose rows setUp places in
 * jctb_zg, kxtd_zg and gengdi_zg under one TBBH. Most steps use helpers statically imported from
 * SsnydEditActivityTest or called on KxtdEditActivityTest. The GPS fix is shared static state on
 * MainActivity: setUp sets it, and tests overwrite it, with a longitude of 0 standing for no fix.
 * Compass headings go through the sensor returned by prepare(), so labels and photos carry the
 * heading current at that moment.
 */
package think.sdhcmap.MapActivity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import think.sdhcmap.R;
import think.sdhcmap.util.PathConfig;

import static think.sdhcmap.Stand.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static think.sdhcmap.MapActivity.SsnydEditActivityTest.*;

@RunWith(RobolectricTestRunner.class)
public class ZGEditActivityTest {
    /**
     * All three tables share this TBBH, so only TYPE decides which row the screen loads.
     */
    static final String ZG = "370102ZG0001";
    /**
     * The ring is closed, with its first and last points equal. The setUp fix of 117.0692, 36.6609
     * lies beside its corner at 117.069000, 36.660800.
     */
    static final String SHAPE = "POLYGON((117.069000 36.660800,117.074400 36.660800,117.075000 36.664980,117.069300 36.665200,117.069000 36.660800))";
    Sensor compass;

    /** MainActivity's GPS fix beside the spot's corner; rows as MainActivity writes them for type 20, 21 and 22. */
    @Before
    public void setUp() throws Exception {
        compass = prepare();
        MainActivity.currentLongitude = 117.0692;
        MainActivity.currentLatitude = 36.6609;
        insert("jctb_zg", ZG, SHAPE, "图斑编号:370102ZG0001  监测编号:JC2022-017  行政区代码:370102  监测面积:0.66  图斑类型:新增建设用地", "全天候遥感核查整改", null);
        insert("kxtd_zg", ZG, SHAPE, "图斑编号:370102ZG0001  行政区代码:370102", "空闲土地核查整改", null);
        insert("gengdi_zg", ZG, SHAPE, "图斑编号:370102ZG0001  行政区代码:370102", "不实耕地核查整改", null);
    }

    /** ListAdapter's intent: TBBH and TYPE. */
    static ActivityController<ZGEditActivity> zg(String tbbh, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZGEditActivity.class).putExtra("TBBH", tbbh).putExtra("TYPE", type);
        return Robolectric.buildActivity(ZGEditActivity.class, intent).setup();
    }

    static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    /**
     * Reads one column of the ZG row in kxtd_zg, the table that type 21 saves to.
     */
    static String kxtd(String column) {
        return column("kxtd_zg", ZG, column);
    }

    @Test
    public void showsSpotAndCompassWhileOnScreen() {
        ActivityController<ZGEditActivity> c = zg(ZG, 20);
        ZGEditActivity a = c.get();
        assertEquals(ZG, text(a, R.id.tv_TBBH));
        assertEquals("未核查", text(a, R.id.tv_state));
        assertTrue(text(a, R.id.tv_show).contains("JC2022-017"));
        // The heading is pushed through the compass sensor, and the label must show it with one
        // decimal place, so 355 reads 355.0.
        heading(compass, 355);
        assertEquals("角度:355.0方向:正北", text(a, R.id.tv_oriation));
        // Pause must unregister every sensor listener. The later update to 185 after resume proves
        // the listener was registered again.
        c.pause();
        assertTrue(sensors().getListeners().isEmpty());
        c.resume();
        heading(compass, 185);
        assertEquals("角度:185.0方向:正南", text(a, R.id.tv_oriation));
        // Leaving through bt_back must also leave no listeners and finish the activity.
        click(a, R.id.bt_back);
        assertTrue(sensors().getListeners().isEmpty());
        assertTrue(a.isFinishing());
    }

    @Test
    public void ratioFieldsFollowTheType() {
        // Types 20 and 22 enable et_ccbl and et_hfydlbl and disable et_sybl; type 21 is the
        // reverse. Saving type 21 with the fields empty must give the incomplete-form toast.
        for (int type : new int[]{20, 22}) {
            ZGEditActivity a = zg(ZG, type).get();
            assertTrue(a.findViewById(R.id.et_ccbl).isEnabled());
            assertTrue(a.findViewById(R.id.et_hfydlbl).isEnabled());
            assertFalse(a.findViewById(R.id.et_sybl).isEnabled());
        }
        ZGEditActivity a = zg(ZG, 21).get();
        assertFalse(a.findViewById(R.id.et_ccbl).isEnabled());
        assertFalse(a.findViewById(R.id.et_hfydlbl).isEnabled());
        assertTrue(a.findViewById(R.id.et_sybl).isEnabled());
        click(a, R.id.bt_save);
        assertEquals("请将信息填写完整", toast());
    }

    @Test
    public void photoDeleteRewritesPhotosAndSaveWritesTheRow() throws Exception {
        ZGEditActivity a = zg(ZG, 21).get();
        File folder = new File(PathConfig.photosKxzgDir, ZG);
        heading(compass, 45);
        File first = photo(a, folder);
        heading(compass, 95);
        File second = photo(a, folder);
        // Deleting takes effect at once: the file and its PHOTOS entry are gone before any save.
        // The second photo then moves to position 0, so the tap below opens it.
        tap(a, R.id.imgs, 0, R.id.img_delete);
        assertFalse(first.exists());
        assertFalse(kxtd("PHOTOS").contains(first.getName()));
        assertTrue(kxtd("PHOTOS").contains(second.getName()));
        tap(a, R.id.imgs, 0, R.id.img_back);
        // The dialog keeps the 95.0 heading, while the EXIF direction is the rational 90/1, which
        // is 90 degrees.
        assertEquals("角度:95.0方向:正东", dialogText(R.id.img_oration));
        assertEquals("90/1", new ExifInterface(second.getPath()).getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION));
        // Non-numeric text in et_sybl must block the save with the number-type toast.
        type(a, R.id.et_sybl, "三成");
        click(a, R.id.bt_save);
        assertEquals("使用比例必须为数字类型!", toast());
        type(a, R.id.et_sybl, "30");
        type(a, R.id.et_BZ, "已复耕");
        KxtdEditActivityTest.pickVideo(a, File.createTempFile("picked-", ".mp4").getPath());
        click(a, R.id.bt_save);
        // A successful save sets STATE to "1" and stores the ratio and note. PHOTOS holds an "X"
        // value equal to the current longitude, VIDEOS a path with /<TBBH>-, and HCSJ a time in
        // six underscore-separated fields.
        assertEquals("1", kxtd("STATE"));
        assertEquals("30", kxtd("SYBL"));
        assertEquals("已复耕", kxtd("BZ"));
        assertTrue(kxtd("PHOTOS").contains(second.getName()));
        assertTrue(kxtd("PHOTOS").contains("\"X\":117.0692"));
        assertTrue(kxtd("VIDEOS").contains("/" + ZG + "-"));
        assertTrue(kxtd("HCSJ").matches("\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d"));
    }

    /** Type 20: the checks run in order and stop at the first failure; being out of range only warns. */
    @Test
    public void saveChecksFixRatiosAndQuotes() throws Exception {
        ZGEditActivity a = zg(ZG, 20).get();
        heading(compass, 5);
        File shot = photo(a, new File(PathConfig.photosJczgDir, ZG));
        // A longitude of 0 counts as no fix, and the save must stop at this first check.
        MainActivity.currentLongitude = 0;
        click(a, R.id.bt_save);
        assertEquals("无法获得定位信息，请检查GPS是否开启，并处于空旷室外。", toast());
        // 117.2 lies east of the spot's largest longitude, 117.075, so the remaining checks run
        // from outside the spot.
        MainActivity.currentLongitude = 117.2;
        type(a, R.id.et_ccbl, "五成");
        click(a, R.id.bt_save);
        assertEquals("拆除比例必须为数字类型!", toast());
        type(a, R.id.et_ccbl, "50");
        type(a, R.id.et_BZ, "已'拆除");
        click(a, R.id.bt_save);
        assertEquals("填报信息不能有单引号!", toast());
        // STATE still 0 after three refused saves shows that a failed check writes nothing.
        assertEquals("0", column("jctb_zg", ZG, "STATE"));
        type(a, R.id.et_BZ, "已拆除");
        click(a, R.id.bt_save);
        assertEquals("保存成功！", toast());
        assertEquals("1", column("jctb_zg", ZG, "STATE"));
        assertEquals("50", column("jctb_zg", ZG, "CCBL"));
        assertTrue(column("jctb_zg", ZG, "PHOTOS").contains(shot.getName()));
    }

    @Test
    public void missingSpotClosesTheScreen() {
        KxtdEditActivityTest.missingSpotCloses(ZGEditActivity.class, 20);
    }

    /** No fix opens no camera; inside a large spot, far from every corner, the save gives no range warning. */
    @Test
    public void photoNeedsAFixAndTheWholeSpotIsInRange() throws Exception {
        // A second row, present only in jctb_zg, uses the LARGE outline.
        insert("jctb_zg", "370102ZG0002", KxtdEditActivityTest.LARGE, "图斑编号:370102ZG0002", "全天候遥感核查整改", null);
        ZGEditActivity a = zg("370102ZG0002", 20).get();
        heading(compass, 90);
        // Without a fix, bt_photo shows a toast and starts no activity.
        MainActivity.currentLongitude = 0;
        click(a, R.id.bt_photo);
        assertEquals("无法添加定位信息，请检查GPS是否开启，并处于空旷室外。", toast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        MainActivity.currentLongitude = 117.05;
        MainActivity.currentLatitude = 36.65;
        photo(a, new File(PathConfig.photosJczgDir, "370102ZG0002"));
        // Resetting first means the count covers only the save, so exactly one toast, the success
        // toast, shows that no range warning came first.
        ShadowToast.reset();
        click(a, R.id.bt_save);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("保存成功！", toast());
    }

    @Test
    public void pickedVideoIsShown() throws Exception {
        KxtdEditActivityTest.pickedVideoIsShown(zg(ZG, 21).get(), new File(PathConfig.photosKxzgDir, ZG));
    }
}
