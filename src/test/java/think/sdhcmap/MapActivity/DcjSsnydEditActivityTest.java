/*
 * Tests the DcjSsnydEditActivity screen with the helpers of SsnydEditActivityTest, imported
 * statically. setUp registers a compass and inserts one ssnyd row for TBBH, and each test opens
 * the screen on that row. The tests cover the spot text, the live compass and GPS lines, the
 * yes/no violation choice that switches between two sets of rows, the save refusals, and the
 * photo, video and form values being written to the row and shown again when the screen reopens.
 */
package think.sdhcmap.MapActivity;

import android.content.Intent;
import android.hardware.Sensor;
import android.media.ExifInterface;
import android.view.View;
import android.widget.GridLayout;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import think.sdhcmap.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static think.sdhcmap.MapActivity.SsnydEditActivityTest.*;

/** Nothing in the app starts this screen: it takes SSNYD's extras, and its layout wires its buttons. */
@RunWith(RobolectricTestRunner.class)
public class DcjSsnydEditActivityTest {
    /**
     * Set by prepare before every test; heading sends bearings through it.
     */
    Sensor compass;

    @Before
    public void setUp() throws Exception {
        compass = prepare();
        // The show string inserted here is what tv_show displays, so the test looks for the owning
        // unit's name in it.
        insert("ssnyd", TBBH, SHAPE, "图斑编号:370102SS0001  行政区代码:370102  权属单位名称:港沟街道东村村委会", "设施农用地核查", null);
    }

    @Test
    public void showsSpotLiveCompassAndGps() {
        DcjSsnydEditActivity a = open(DcjSsnydEditActivity.class, 0);
        assertEquals(TBBH, text(a, R.id.tv_TBBH));
        assertEquals("未核查", text(a, R.id.tv_state));
        assertTrue(text(a, R.id.tv_show).contains("港沟街道东村村委会"));
        // A bearing of 90 degrees is shown as due east.
        heading(compass, 90);
        assertEquals("角度:90.0方向:正东", text(a, R.id.tv_oriation));
        assertEquals("经度:117.1321   纬度:36.6429", text(a, R.id.tv_gps));
        // The refresh asks for confirmation in a dialog; only after confirming does the next fix
        // replace the GPS line.
        click(a, R.id.refreshgps);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        move(a, 117.1326, 36.6433);
        assertEquals("经度:117.1326   纬度:36.6433", text(a, R.id.tv_gps));
        click(a, R.id.bt_prephoto);
        // The pre-photo screen receives the spot's code as its TBBH extra.
        Intent pre = shadowOf(a).getNextStartedActivity();
        assertEquals(PrePhotoActivity.class.getName(), pre.getComponent().getClassName());
        assertEquals(TBBH, pre.getStringExtra("TBBH"));
    }

    @Test
    public void violationShowsUseRowsOtherwiseProjectRows() {
        DcjSsnydEditActivity a = open(DcjSsnydEditActivity.class, 0);
        choose(a, R.id.spinner_ywwf, "有");
        // View.VISIBLE is 0 and View.GONE is 8, so OR-ing two visibilities gives 0 only when both
        // rows are visible, and AND-ing gives 8 only when both are gone.
        assertEquals(View.VISIBLE, shown(a, R.id.ywflayout1) | shown(a, R.id.ywflayout2));
        assertEquals(View.GONE, shown(a, R.id.wwflayout1) & shown(a, R.id.wwflayout2));
        click(a, R.id.bt_save);
        // With 有 chosen the save stops first at the missing non-farm use; with 无 it stops at the
        // missing project name.
        assertEquals("请选择非农建设用途再保存!", toast());
        choose(a, R.id.spinner_ywwf, "无");
        assertEquals(View.GONE, shown(a, R.id.ywflayout1) & shown(a, R.id.ywflayout2));
        assertEquals(View.VISIBLE, shown(a, R.id.wwflayout1) | shown(a, R.id.wwflayout2));
        click(a, R.id.bt_save);
        assertEquals("设施农业项目名称（个人）不能为空!", toast());
    }

    @Test
    public void insideALargeSpotTheSaveIsInRange() {
        // The same large-spot check as SsnydEditActivityTest, run against this screen class.
        SsnydEditActivityTest.insideALargeSpotTheSaveIsInRange(DcjSsnydEditActivity.class);
    }

    @Test
    public void photosVideoAndSaveReachTheRowAndComeBack() throws Exception {
        DcjSsnydEditActivity a = open(DcjSsnydEditActivity.class, 0);
        heading(compass, 120);
        File first = photo(a, folder());
        heading(compass, 250);
        File second = photo(a, folder());
        ExifInterface exif = new ExifInterface(second.getPath());
        assertEquals(ExifInterface.ORIENTATION_UNDEFINED, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
        // The EXIF direction is the bearing taken down to a multiple of 45 degrees: 250 gives 225,
        // as 10 gives 0 and 100 gives 90 in JbntEditActivityTest.
        assertEquals("225/1", exif.getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION));
        assertEquals("M", exif.getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION_REF));
        // Deleting the first thumbnail removes both its file and its entry in the PHOTOS column.
        tap(a, R.id.imgs, 0, R.id.img_delete);
        assertFalse(first.exists());
        assertFalse(ssnyd("PHOTOS").contains(first.getName()));
        // After the deletion the second photo is at index 0; its dialog shows the exact bearing,
        // 250.0, not the rounded EXIF value.
        tap(a, R.id.imgs, 0, R.id.img_back);
        assertEquals("角度:250.0方向:西南", dialogText(R.id.img_oration));
        File earlier = video(a);
        File clip = video(a, false);
        // Deleting the first clip removes the earlier file; opening the remaining one starts a
        // viewer whose data is the clip's path.
        tap(a, R.id.videos, 0, R.id.img_delete);
        assertFalse(earlier.exists());
        tap(a, R.id.videos, 0, R.id.img_open);
        assertEquals(clip.getPath(), shadowOf(a).getNextStartedActivity().getData().toString());
        choose(a, R.id.spinner_ywwf, "无");
        type(a, R.id.et_ssnyxmmc, "西村食用菌大棚");
        type(a, R.id.et_sjyt, "食用菌种植");
        // A complete save finishes the screen and writes STATE 1 with the chosen values and the
        // remaining media names.
        click(a, R.id.bt_save);
        assertTrue(a.isFinishing());
        assertEquals("1", ssnyd("STATE"));
        assertEquals("无", ssnyd("YWWFFNJS"));
        assertEquals("西村食用菌大棚", ssnyd("SSNYXMMC"));
        assertEquals("食用菌种植", ssnyd("SJYT"));
        assertTrue(ssnyd("PHOTOS").contains(second.getName()));
        assertTrue(ssnyd("VIDEOS").contains(clip.getName()));
        // Reopened, the screen restores the saved choice, text and single photo from the row.
        DcjSsnydEditActivity again = open(DcjSsnydEditActivity.class, 1);
        assertEquals("已核查", text(again, R.id.tv_state));
        assertEquals("无", ((Spinner) again.findViewById(R.id.spinner_ywwf)).getSelectedItem());
        assertEquals("西村食用菌大棚", text(again, R.id.et_ssnyxmmc));
        assertEquals(1, ((GridLayout) again.findViewById(R.id.imgs)).getChildCount());
        click(again, R.id.bt_save);
        // Saving again keeps the photo's direction text in PHOTOS.
        assertTrue(ssnyd("PHOTOS").contains("方向:西南"));
    }
}
