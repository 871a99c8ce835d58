/*
 * Runs the shared jobs of JctbEditActivityTest against GengDiEditActivity, described by one Screen
 * value, and the video-pick job of KxtdEditActivityTest.
 */
package think.sdhcmap.MapActivity;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import think.sdhcmap.R;
import think.sdhcmap.util.PathConfig;

import static org.junit.Assert.assertEquals;
import static think.sdhcmap.MapActivity.JctbEditActivityTest.*;

/** The GengDi edit screen (type 2, table gengdi); the jobs are those of JctbEditActivityTest. */
@RunWith(RobolectricTestRunner.class)
public class GengDiEditActivityTest {
    /**
     * Screen type 2, table, task name, spot code, photo folder and the two out-of-range messages
     * that the shared jobs check this screen against.
     */
    private static final Screen GENGDI = new Screen(GengDiEditActivity.class, 2, "gengdi", "不实耕地遥感核查", "370102GD0001",
            PathConfig.photosGdDir, 30, "您的位置超出图斑范围！", "您的位置超出图斑500米范围!");

    @Before
    public void setUp() throws Exception {
        prepare(GENGDI);
    }

    @Test
    public void showsSpotAndCompass() {
        showsSpotAndCompassWhileInFront(GENGDI);
    }

    @Test
    public void photoChecks() throws Exception {
        photoChecksPositionPermissionsCompassAndLimit(GENGDI);
    }

    @Test
    public void insideALargeSpotTheCameraOpens() {
        JctbEditActivityTest.insideALargeSpotTheCameraOpens(GENGDI);
    }

    @Test
    public void twoPhotosOneDeletedThenSaved() throws Exception {
        // Each view, column and value triple is filled in before the save and then read back from
        // the saved row.
        facesSouthWest(JctbEditActivityTest.twoPhotosOneDeletedThenSaved(GENGDI, R.id.et_xcqk, "XCQK", "已硬化", R.id.et_wtbl, "WTBL", "40",
                R.id.et_yddw, "YDDW", "济南建设公司", R.id.spinner_wtlx, "WTLX", "堆放占压", R.id.et_BZ, "BZ", "现场核实"));
    }

    /** Request 2 hands back a video from the media store: copied into the spot's folder and listed. */
    @Test
    public void pickedVideoIsCopiedAndShown() throws Exception {
        GengDiEditActivity activity = (GengDiEditActivity) GENGDI.start(GENGDI.tbbh);
        // A picked video is expected in the spot's own folder under the photo folder.
        KxtdEditActivityTest.pickedVideoIsShown(activity, new File(GENGDI.dir, GENGDI.tbbh));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_video).getVisibility());
    }

    @Test
    public void saveRefusals() {
        // Each triple sets a view to a value and names the refusal the next save must show, in
        // this order.
        saveRefusesEachMissingItemInOrder(GENGDI, R.id.et_wtbl, "1.5", "问题比例必须为数字类型!", R.id.et_wtbl, "", "请选择问题类型!",
                R.id.spinner_wtlx, "建设占用", null);
    }
}
