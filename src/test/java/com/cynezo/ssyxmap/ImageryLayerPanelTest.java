/*
 * Drives the map screen's two imagery panels under Robolectric against the stub server. Each test
 * opens the map on Lixia through TileLayerTest.startMap and clicks a panel button. It then polls
 * the main looper until the panel's radio list shows the expected entries, and checks which tile
 * layer is first in the map's list and which footprint the drawing layer holds. The touch helpers
 * synthesise pans and pinches, after which the panel queries again for the new view. close checks
 * that the panel empties and the base raster comes back, and the last test makes the services fail
 * to check the panel's messages.
 */
package com.cynezo.ssyxmap;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cynezo.sdtdtservicelayer.TileLayerTest;
import com.cynezo.sdtdtservicelayer.WmtsTiledLayer;
import com.cynezo.ssyxmap.util.MapConfig;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;
import think.sdhcmap.MapActivity.MainActivity;
import think.sdhcmap.R;
import think.sdhcmap.Stand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The imagery panels of the map screen: real-time (seis) and history (GetMeta) imagery. */
@RunWith(RobolectricTestRunner.class)
public class ImageryLayerPanelTest {
    /**
     * Started fresh by setUp and stopped by tearDown; the tests read the request lines and tile
     * requests it recorded.
     */
    private StubServer server;
    private MainActivity activity;
    private MapView map;

    @Before
    public void setUp() throws Exception {
        // Started before the screen is built, so requests the screen makes while opening reach the
        // stub.
        server = Stand.start();
        activity = TileLayerTest.startMap();
        // Every test's extent, pan and pinch act on this view, and the layer lookups read its
        // layer list.
        map = (MapView) activity.findViewById(R.id.map);
        // the user looks at Jinan, Lixia
        map.setExtent(new Envelope(117.05, 36.63, 117.14, 36.68));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The panel's container; close relies on it having no children once the panel is shut.
     */
    private ViewGroup panel() {
        return (ViewGroup) activity.findViewById(R.id.ll_imagery);
    }

    /**
     * Depth-first search that returns the view itself when it matches, else the first match among
     * its descendants in child order. It returns null when nothing matches, including for a leaf
     * view of another type.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the panel's list to show the given texts; returns its buttons. */
    private List<RadioButton> awaitList(String... texts) throws Exception {
        List<String> shown = null;
        List<RadioButton> buttons = new ArrayList<RadioButton>();
        // Polls up to 400 times at 25 ms, about 10 seconds, idling the main looper each round so
        // replies posted back from background work get applied. shown starts as null, so at least
        // one round runs even for an empty expectation; awaitList() then stops as soon as there is
        // no group or an empty one.
        for (int i = 0; i < 400 && !Arrays.asList(texts).equals(shown); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            RadioGroup group = find(panel(), RadioGroup.class);
            shown = new ArrayList<String>();
            buttons.clear();
            // The list is rebuilt from scratch each round, so the returned buttons are those of
            // the last matching render and not stale children.
            for (int j = 0; group != null && j < group.getChildCount(); j++) {
                buttons.add((RadioButton) group.getChildAt(j));
                shown.add(buttons.get(j).getText().toString());
            }
        }
        // Fails with the last list shown if the expected texts never appeared within the time
        // limit.
        assertEquals(Arrays.asList(texts), shown);
        return buttons;
    }

    private String awaitToast(String text) throws Exception {
        String shown = null;
        // Same polling as awaitList. It reads the text of the latest toast's custom message view
        // and returns what was last shown, or null, so the caller's assertion reports the real
        // text instead of a bare timeout.
        for (int i = 0; i < 400 && !text.equals(shown); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.getLatestToast() != null) {
                shown = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
            }
        }
        return shown;
    }

    /**
     * Collects every layer of that name; an empty list is how close checks that a panel's layers
     * were removed.
     */
    private List<Layer> named(String name) {
        List<Layer> found = new ArrayList<Layer>();
        for (Layer layer : map.getLayers()) {
            if (name.equals(layer.getName())) {
                found.add(layer);
            }
        }
        return found;
    }

    private Envelope footprint() {
        // get(0) throws when there is no drawing layer, so this is only called while a panel is
        // open.
        return named("drawlayer").get(0).getFullExtent();
    }

    private void touch(int action, float[]... pointers) {
        // Pointer ids follow argument order, 0 for the first pair and 1 for the second, and each
        // pair is x then y in view pixels.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers.length];
        for (int i = 0; i < pointers.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[i][0];
            coords[i].y = pointers[i][1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; the event is handed straight to the map
        // view, bypassing the activity.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pointers.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void pan() {
        // A one-finger drag of 40 px to the right; the tests await the panel's next query after
        // it.
        touch(MotionEvent.ACTION_DOWN, new float[]{100, 100});
        touch(MotionEvent.ACTION_MOVE, new float[]{140, 100});
        touch(MotionEvent.ACTION_UP, new float[]{140, 100});
    }

    private void close() {
        ((ViewGroup) panel().getChildAt(0)).getChildAt(2).performClick();
        assertEquals(0, panel().getChildCount());
        // Closing must show the base raster again and remove every layer the panels added.
        assertTrue(named("sdraster").get(0).isVisible());
        assertTrue(named("ssyx").isEmpty() && named("tdtraster").isEmpty() && named("drawlayer").isEmpty());
    }

    @Test
    public void realtimePanelListsTheImagesOverTheExtentAndAddsThePickedOne() throws Exception {
        activity.findViewById(R.id.bt_ssyx).performClick();
        // The stub offers two images over this extent; the first one is checked as soon as the
        // list appears.
        List<RadioButton> buttons = awaitList("2023-04-18,0.8米", "2023-02-03,2米");
        assertTrue(server.requests.contains("POST /seis/v3/api/ssl_login"));
        assertTrue(buttons.get(0).isChecked());
        assertFalse(named("sdraster").get(0).isVisible());
        // The picked image's layer is placed first in the map's layer list, ahead of the base
        // raster, which is hidden.
        assertEquals("ssyx", map.getLayer(0).getName());
        assertTrue(((WmtsTiledLayer) map.getLayer(0)).serviceUrl.endsWith("/seis/v3/wmts/image/30001/1"));
        assertEquals(new Envelope(116.9, 36.55, 117.25, 36.8), footprint());

        // Picking the other image swaps the layer: there is still exactly one ssyx layer, now
        // pointing at the second image's service path.
        buttons.get(1).performClick();
        assertEquals(1, named("ssyx").size());
        WmtsTiledLayer picked = (WmtsTiledLayer) map.getLayer(0);
        assertEquals("ssyx", picked.getName());
        assertTrue(picked.serviceUrl.endsWith("/seis/v3/wmts/image/30002/2"));
        assertEquals(new Envelope(117.0, 36.5, 117.3, 36.72), footprint());
        assertEquals("影像时间:2023-02-03,2米", ((TextView) ((ViewGroup) activity.findViewById(R.id.yx_info)).getChildAt(0)).getText().toString());
        // the layer's tiles come with the login's token
        Method getTile = WmtsTiledLayer.class.getDeclaredMethod("getTile", int.class, int.class, int.class);
        // getTile is not reachable from this package, so reflection opens it; the tile is the same
        // level-12 one TileLayerTest uses.
        getTile.setAccessible(true);
        assertNotNull(getTile.invoke(picked, 12, 3379, 606));
        // The server is fresh for this test, so the first tile request is this one and carries the
        // token from the login.
        assertTrue(server.tileRequests.get(0).contains("/wmts/image/30002/2?") && server.tileRequests.get(0).contains("&token=" + picked.token));

        // the user pans over to Zhengzhou: the panel logs in again and asks for that extent
        // (the reply there holds a short copy of its record before the full one: skipped)
        map.setExtent(new Envelope(113.55, 34.7, 113.65, 34.8));
        // The new extent is set first and the pan then ends a gesture; the panel's query for the
        // new view is awaited after it.
        pan();
        awaitList("2023-05-09,0.5米");
        assertEquals("ssyx", map.getLayer(0).getName());
        close();
    }

    @Test
    public void historyPanelListsTheItemsAtTheCentreAndAddsThePickedOne() throws Exception {
        activity.findViewById(R.id.bt_lsyx).performClick();
        // The history service lists two items for the centre of the view, and the first one's
        // layer is added right away.
        List<RadioButton> buttons = awaitList("2022,0.8米", "2020-2021,2米");
        assertTrue(server.requests.contains("POST /dcjTransService/dcjservices.asmx/GetMeta"));
        assertFalse(named("sdraster").get(0).isVisible());
        assertTrue(((WmtsTiledLayer) named("tdtraster").get(0)).serviceUrl.endsWith("/tileservice/SdRasterPubMap"));

        // As with the real-time panel, the pick replaces the service of the single tdtraster
        // layer.
        buttons.get(1).performClick();
        assertEquals(1, named("tdtraster").size());
        assertEquals("tdtraster", map.getLayer(0).getName());
        assertTrue(((WmtsTiledLayer) map.getLayer(0)).serviceUrl.endsWith("/tileservice/SDRasterPubMapDJ"));

        // a pinch zooms in to level 18, where only the 2022 imagery has tiles: a reply of one item
        touch(MotionEvent.ACTION_DOWN, new float[]{150, 200});
        // The second finger goes down as pointer index 1, shifted into the action. Moving it from
        // 2 px to 132 px away from the first stretches the gap 66-fold, and the fingers then lift
        // in reverse order.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[]{150, 200}, new float[]{152, 200});
        touch(MotionEvent.ACTION_MOVE, new float[]{150, 200}, new float[]{282, 200});
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[]{150, 200}, new float[]{282, 200});
        touch(MotionEvent.ACTION_UP, new float[]{150, 200});
        awaitList("2022,0.8米");
        close();
    }

    @Test
    public void emptyAndFailedQueriesShowThePanelsMessages() throws Exception {
        // nothing covers the sea east of Shandong
        map.setExtent(new Envelope(124.0, 35.0, 124.1, 35.05));
        // The history panel is opened over open sea, where the stub has no item.
        activity.findViewById(R.id.bt_lsyx).performClick();
        assertEquals("Index 0 out of bounds for length 0", awaitToast("Index 0 out of bounds for length 0"));
        // With no texts this waits for the list to be empty, and no tdtraster layer may be added.
        awaitList();
        assertTrue(named("tdtraster").isEmpty());

        // the history service answers 404
        String meta = MapConfig.SDGT_META_URL;
        // The stub answers this altered address with 404, per the test's comment; the static field
        // is put back right after the toast so only this query uses it.
        MapConfig.SDGT_META_URL = meta + "None";
        pan();
        assertEquals("服务异常  ╯﹏╰", awaitToast("服务异常  ╯﹏╰"));
        MapConfig.SDGT_META_URL = meta;
        // Clears the previous toast so the next wait only succeeds on a new toast, not on the
        // identical text already shown.
        ShadowToast.reset();

        // With the server gone the query cannot connect at all, and the panel shows the same
        // service-failure message.
        server.stop();
        pan();
        assertEquals("服务异常  ╯﹏╰", awaitToast("服务异常  ╯﹏╰"));
    }
}
