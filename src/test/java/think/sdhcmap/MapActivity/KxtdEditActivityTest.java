package think.sdhcmap.MapActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;

import java.io.File;

import think.sdhcmap.R;
import think.sdhcmap.util.PathConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static think.sdhcmap.MapActivity.JctbEditActivityTest.*;

/** The KXTD edit screen (type 1, table mapSpotTB); the jobs are those of JctbEditActivityTest. */
@RunWith(RobolectricTestRunner.class)
public class KxtdEditActivityTest {
    private static final Screen KXTD = new Screen(KxtdEditActivity.class, 1, "mapSpotTB", "空闲土地遥感核查", "370102KX0001",
            PathConfig.photosKxDir, 31, "您的位置超出图斑范围！", "您的位置超出图斑500米范围!");
    /** A spot whose centre, 117.05 36.65, lies some 7 km from every corner. */
    static final String LARGE = "POLYGON((117.0 36.6,117.1 36.6,117.1 36.7,117.0 36.7,117.0 36.6))";

    @Before
    public void setUp() throws Exception {
        prepare(KXTD);
    }

    /** The gallery's answer to a video pick (request 2): a content Uri whose _data column names the file. */
    static void pickVideo(Activity activity, final String path) {
        Uri uri = Uri.parse("content://gallery/video/1");
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            boolean read;

            @Override
            public boolean moveToNext() {
                return !read && (read = true);
            }

            @Override
            public int getColumnIndex(String column) {
                return "_data".equals(column) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return path;
            }
        });
        Intent pick = new Intent(Intent.ACTION_PICK).setType("video/*");
        activity.startActivityForResult(pick, 2);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** A picked video is copied into the spot's photo folder and shown in the video grid. */
    static void pickedVideoIsShown(Activity activity, File folder) throws Exception {
        pickVideo(activity, File.createTempFile("picked-", ".mp4").getPath());
        assertEquals(1, ((GridLayout) activity.findViewById(R.id.videos)).getChildCount());
        assertTrue(folder.list()[0].endsWith(".mp4"));
    }

    /** The edit screens' intent for a spot code with no row: the screen says so and closes, and closing does not crash. */
    static void missingSpotCloses(Class<? extends Activity> screen, int type) {
        Intent intent = new Intent(app(), screen).putExtra("TBBH", "370102XX0009").putExtra("TYPE", type)
                .putExtra("STATE", 0).putExtra("XZQDM", "370102");
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).create();
        assertEquals("没有图斑数据!", lastToast());
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void showsSpotAndCompass() {
        showsSpotAndCompassWhileInFront(KXTD);
    }

    @Test
    public void missingSpotClosesTheScreen() {
        missingSpotCloses(KxtdEditActivity.class, 1);
    }

    @Test
    public void photoChecks() throws Exception {
        photoChecksPositionPermissionsCompassAndLimit(KXTD);
    }

    /** No fix opens no camera; standing inside a large spot, far from every corner, is in range. */
    @Test
    public void photoNeedsAFixAndTheWholeSpotIsInRange() {
        Activity activity = KXTD.start(KXTD.other(2, "SHAPE", LARGE));
        turn(90);
        assertEquals("无法添加定位信息，请检查GPS是否开启，并处于空旷室外。", click(activity, R.id.bt_photo));
        assertFalse(cameraStarted(activity));
        KXTD.locate(117.05, 36.65);
        activity.findViewById(R.id.bt_photo).performClick();
        assertTrue(cameraStarted(activity));
    }

    @Test
    public void twoPhotosOneDeletedThenSaved() throws Exception {
        facesSouthWest(JctbEditActivityTest.twoPhotosOneDeletedThenSaved(KXTD, R.id.et_kxxz, "KXXZ", "荒地", R.id.et_kxbl, "KXBL", "35",
                R.id.et_kxyy, "KXYY", "资金不足", R.id.spinner_sfyjs, "SFYJS", "否", R.id.spinner_jsxz, "JSXZ", "未开工",
                R.id.et_BZ, "BZ", "现场核实"));
    }

    @Test
    public void pickedVideoIsCopiedAndShown() throws Exception {
        Activity activity = KXTD.start(KXTD.tbbh);
        pickedVideoIsShown(activity, new File(PathConfig.photosKxDir, KXTD.tbbh));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_video).getVisibility());
    }

    @Test
    public void saveRefusals() {
        saveRefusesEachMissingItemInOrder(KXTD, R.id.et_kxbl, "1.5", "空闲比例必须为数字类型!", R.id.et_kxbl, "", "请选择是否已建设!",
                R.id.spinner_sfyjs, "是", "请选择建设现状!", R.id.spinner_jsxz, "已建设", null);
    }
}
