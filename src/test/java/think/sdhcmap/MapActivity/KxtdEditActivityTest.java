package think.sdhcmap.MapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import think.sdhcmap.R;
import think.sdhcmap.util.PathConfig;

import static think.sdhcmap.MapActivity.JctbEditActivityTest.*;

/** The KXTD edit screen (type 1, table mapSpotTB); the jobs are those of JctbEditActivityTest. */
@RunWith(RobolectricTestRunner.class)
public class KxtdEditActivityTest {
    private static final Screen KXTD = new Screen(KxtdEditActivity.class, 1, "mapSpotTB", "空闲土地遥感核查", "370102KX0001",
            PathConfig.photosKxDir, 31, "您的位置超出图斑范围！", "您的位置超出图斑500米范围!");

    @Before
    public void setUp() throws Exception {
        prepare(KXTD);
    }

    @Test
    public void showsSpotAndCompass() {
        showsSpotAndCompassWhileInFront(KXTD);
    }

    @Test
    public void photoChecks() throws Exception {
        photoChecksPositionPermissionsCompassAndLimit(KXTD);
    }

    @Test
    public void twoPhotosOneDeletedThenSaved() throws Exception {
        JctbEditActivityTest.twoPhotosOneDeletedThenSaved(KXTD, R.id.et_kxxz, "KXXZ", "荒地", R.id.et_kxbl, "KXBL", "35",
                R.id.et_kxyy, "KXYY", "资金不足", R.id.spinner_sfyjs, "SFYJS", "否", R.id.spinner_jsxz, "JSXZ", "未开工",
                R.id.et_BZ, "BZ", "现场核实");
    }

    @Test
    public void saveRefusals() {
        saveRefusesEachMissingItemInOrder(KXTD, R.id.et_kxbl, "1.5", "空闲比例必须为数字类型!", R.id.et_kxbl, "", "请选择是否已建设!",
                R.id.spinner_sfyjs, "是", "请选择建设现状!", R.id.spinner_jsxz, "已建设", null);
    }
}
