/*
 * Robolectric tests of PhotoActivity, the viewer that takes a JSON list of photos in the PHOTOS
 * extra and the name of the photo to show first in PHOTONAME. The three test photos have different
 * widths, so the width of the bitmap on screen identifies the photo. shownWidth and highlightedDot
 * read that width and the indicator dot after each page turn. page moves the pager and then drains
 * the main looper so the dots are updated before they are checked. The tests cover the starting
 * page, paging past either end, the back button finishing the screen, and opening with an empty
 * list or with no extra at all.
 */
package think.sdhcmap.MapActivity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import json.JsonUtils;
import think.sdhcmap.R;
import think.sdhcmap.util.Photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo viewer as a tap on a photo marker of the photo map opens it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    /** The width of the photo on the page the pager shows. */
    private static int shownWidth(ViewPager pager) {
        // Only the child whose left edge equals the pager's horizontal scroll offset is the page
        // on screen, because the pager lays its pages side by side.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                // This assumes every page is an ImageView holding a BitmapDrawable; any other page
                // type fails with a ClassCastException.
                return ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap().getWidth();
            }
        }
        throw new AssertionError("no page in view");
    }

    /** The highlighted indicator dot, checking that there is exactly one. */
    private static int highlightedDot(ViewGroup dots) {
        // Every dot must be drawn from either deselpt or selpt. The deselpt one is taken as the
        // highlighted dot, and a second deselpt fails the assertion on found. If no dot is
        // highlighted the method returns -1.
        int found = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            int image = shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
            assertTrue(image == R.mipmap.deselpt || image == R.mipmap.selpt);
            if (image == R.mipmap.deselpt) {
                assertEquals(-1, found);
                found = i;
            }
        }
        return found;
    }

    private static void page(ViewPager pager, int by) {
        // The page is moved relative to the current item with smooth scrolling off, so there is no
        // animation to wait for.
        pager.setCurrentItem(pager.getCurrentItem() + by, false);
        // Draining the main looper runs the queued layout and page-change callbacks before the
        // caller reads the page or the dots.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensOnTheTappedPhotoPagesEndlesslyAndMovesTheDots() throws Exception {
        // The widths 40, 30 and 50 are distinct, so shownWidth alone tells a, b and c apart.
        List<Photo> photos = Arrays.asList(
                new Photo(PrePhotoActivityTest.jpeg("a.jpg", 40, 30), "a.jpg", "2023_05_01_10_00_00", 117.060, 36.660, "角度:0.0方向:正北"),
                new Photo(PrePhotoActivityTest.jpeg("b.jpg", 30, 40), "b.jpg", "2023_05_01_10_01_00", 117.061, 36.660, "角度:90.0方向:正东"),
                new Photo(PrePhotoActivityTest.jpeg("c.jpg", 50, 20), "c.jpg", "2023_05_01_10_02_00", 117.062, 36.660, "角度:180.0方向:正南"));
        // Asking for c.jpg should open on the third photo, which has width 50 and dot 2.
        PhotoActivity viewer = Robolectric.buildActivity(PhotoActivity.class, new Intent()
                .putExtra("PHOTOS", JsonUtils.toJson(photos)).putExtra("PHOTONAME", "c.jpg")).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
        ViewGroup dots = (ViewGroup) viewer.findViewById(R.id.viewGroup);
        assertEquals(3, dots.getChildCount());
        assertEquals(50, shownWidth(pager));
        assertEquals(2, highlightedDot(dots));

        page(pager, 1); // past the last photo: the first again
        assertEquals(40, shownWidth(pager));
        assertEquals(0, highlightedDot(dots));
        // From a at index 0, going back two pages wraps past the start, first to c and then to b.
        // So b (width 30, dot 1) proves that paging wraps in both directions.
        page(pager, -2);
        assertEquals(30, shownWidth(pager));
        assertEquals(1, highlightedDot(dots));

        viewer.findViewById(R.id.bt_back).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void opensWithNoPhotosOrNoExtraAndGoesBack() throws Exception {
        // The first intent carries an empty JSON array and the second has no PHOTOS extra. Both
        // should produce no dots and no pages, and back should still finish the screen.
        for (Intent intent : new Intent[]{new Intent().putExtra("PHOTOS", "[]"), new Intent()}) {
            PhotoActivity viewer = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
            assertEquals(0, ((ViewGroup) viewer.findViewById(R.id.viewGroup)).getChildCount());
            assertEquals(0, ((ViewPager) viewer.findViewById(R.id.viewPager)).getChildCount());
            viewer.findViewById(R.id.bt_back).performClick();
            assertTrue(viewer.isFinishing());
        }
    }
}
