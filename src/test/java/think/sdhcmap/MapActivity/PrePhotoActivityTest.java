/*
 * Robolectric tests of PrePhotoActivity, the photo map, usually opened from JctbEditActivity's
 * photo map button for a spot row held in the local database. Before each test a StubServer is
 * started and ToastUtil is initialised; the server is stopped afterwards. The static helpers write
 * real JPEGs into the spot's photo folder, insert spot rows and click through the edit screen to
 * get the exact intent it sends. PhotoActivityTest also uses them. The tests check the map layers,
 * the outline colour for each spot type, one direction marker per photo, the viewer started by a
 * marker tap, and the storage permission dialogs, including one raised on a newly created screen.
 */
package think.sdhcmap.MapActivity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cynezo.sdtdtservicelayer.WmtsTiledLayer;
import com.cynezo.ssyxmap.ToastUtil;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import json.JsonUtils;
import server.StubServer;
import think.sdhcmap.R;
import think.sdhcmap.Stand;
import think.sdhcmap.util.PathConfig;
import think.sdhcmap.util.Photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo map as the JCTB edit screen opens it for spot 370102JC0001 with two photos. */
@RunWith(RobolectricTestRunner.class)
public class PrePhotoActivityTest {
    /**
     * TBBH is the spot code, and it also names the subfolder of the JCTB photo folder that jpeg
     * writes into.
     */
    static final String TBBH = "370102JC0001";
    /** The SHAPE of 370102JC0001 in data.json. */
    static final String SHAPE = "POLYGON((117.059000 36.658800,117.064400 36.658800,117.065000 36.662980,117.059300 36.663200,117.059000 36.658800))";
    /**
     * Both storage permissions are granted or denied together, and the permission results passed
     * below give one entry per permission in this array.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stand.start();
        ToastUtil.getInstance().init(app); // as the map screen does at its start
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A real JPEG of the given size in the JCTB photo folder of the spot, as the camera leaves it. */
    static String jpeg(String name, int width, int height) throws Exception {
        // The file goes to photosJcDir/TBBH/name, and mkdirs creates the folders if they do not
        // exist yet. Its path is stored in each Photo.
        File file = new File(PathConfig.photosJcDir + File.separator + TBBH, name);
        file.getParentFile().mkdirs();
        // The image is an all-black RGB BufferedImage of the requested size, encoded by ImageIO as
        // a JPEG, so the viewer decodes a real image whose width can be checked.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }

    /** Two photos inside the spot, the first facing east, the second north-west, saved as the edit screen saves them. */
    static List<Photo> twoPhotos() throws Exception {
        // Copying into an ArrayList gives a resizable list rather than the fixed-size view that
        // Arrays.asList returns.
        return new ArrayList<>(Arrays.asList(
                new Photo(jpeg("east.jpg", 40, 30), "east.jpg", "2023_05_01_10_00_00", 117.060, 36.660, "角度:90.0方向:正东"),
                new Photo(jpeg("nw.jpg", 30, 40), "nw.jpg", "2023_05_01_10_01_00", 117.064, 36.6625, "角度:300.0方向:西北")));
    }

    /** A spot row with the columns MainActivity writes, plus the PHOTOS the edit screen saved. */
    static void insertSpot(String table, String tbbh, int type, String task, List<Photo> photos) throws Exception {
        ContentValues values = new ContentValues();
        values.put("TBBH", tbbh);
        values.put("XZQDM", "370102");
        values.put("SHAPE", SHAPE);
        values.put("showString", "图斑编号:" + tbbh);
        // TYPE is stored as text, while STATE is stored as the integer 0.
        values.put("TYPE", "" + type);
        values.put("STATE", 0);
        values.put("TASKNAME", task);
        // PHOTOS holds the JSON that JsonUtils makes of the list, the same form the photo map
        // later passes on to the viewer.
        values.put("PHOTOS", JsonUtils.toJson(photos));
        // Inserting through DatabaseHelper with the name "myDB" and version 1 writes into the same
        // database file that the screens under test read.
        new DatabaseHelper(RuntimeEnvironment.getApplication(), "myDB", 1).getWritableDatabase().insert(table, null, values);
    }

    /** Opens the JCTB edit screen of the spot as the spot list does, and presses its photo map button. */
    static Intent fromEditScreen(List<Photo> photos) throws Exception {
        // The row goes into the JCTB table as type 0, with the task name of that type.
        insertSpot("JCTB", TBBH, 0, "全天候遥感核查", photos);
        JctbEditActivity edit = Robolectric.buildActivity(JctbEditActivity.class,
                new Intent().putExtra("TBBH", TBBH).putExtra("TYPE", 0)).setup().get();
        edit.findViewById(R.id.bt_prephoto).performClick();
        // The started intent is returned without being run, so open can build PrePhotoActivity
        // with exactly the extras the edit screen supplies.
        Intent intent = shadowOf(edit).getNextStartedActivity();
        assertEquals(PrePhotoActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static PrePhotoActivity open(Intent intent) {
        return Robolectric.buildActivity(PrePhotoActivity.class, intent).setup().get();
    }

    static MapView map(PrePhotoActivity activity) {
        return (MapView) activity.findViewById(R.id.map);
    }

    static GraphicsLayer graphics(PrePhotoActivity activity) {
        Layer[] layers = map(activity).getLayers();
        // The graphics layer, which holds the outline and the markers, is taken to be the last
        // layer of the map.
        return (GraphicsLayer) layers[layers.length - 1];
    }

    /** A finger tap at the screen point of the map point, as MapView turns it into onSingleTap. */
    static void tap(MapView map, Point at) {
        // The map point is converted to screen pixels so the touch lands where the map draws it.
        Point screen = map.toScreenPoint(at);
        long now = SystemClock.uptimeMillis();
        // ACTION_DOWN followed by ACTION_UP 50 ms later at the same spot gives MapView's gesture
        // handling a single tap.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) screen.getX(), (float) screen.getY(), 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, (float) screen.getX(), (float) screen.getY(), 0));
    }

    static int outlineColor(Graphic graphic) {
        // This assumes the outline graphic uses a SimpleFillSymbol; the colour checked is that of
        // its outline line, not its fill.
        return ((SimpleFillSymbol) graphic.getSymbol()).getOutline().getColor();
    }

    private static String toastText() {
        // The text is read from the toast_message view inside the toast's custom view, which fails
        // with a NullPointerException if no toast has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
    }

    @Test
    public void showsTheBaseLayersTheOutlineAndOneDirectionMarkerPerPhoto() throws Exception {
        // The map is built only when storage is granted; the denial tests below leave it with zero
        // layers.
        shadowOf(app).grantPermissions(STORAGE);
        List<Photo> photos = twoPhotos();
        PrePhotoActivity activity = open(fromEditScreen(photos));
        Layer[] layers = map(activity).getLayers();
        // The map is expected to have four layers: the imagery and annotation service layers, a
        // hidden vector layer, and the graphics layer last.
        assertEquals(4, layers.length);
        // Shandong: imagery and its annotation shown, the vector layer hidden
        assertEquals(PathConfig.sdgtDcjsUrl, ((WmtsTiledLayer) layers[0]).serviceUrl);
        assertEquals(PathConfig.sdMapRasterDjUrl, ((WmtsTiledLayer) layers[1]).serviceUrl);
        assertTrue(layers[0].isVisible() && layers[1].isVisible() && !layers[2].isVisible());
        // The private buildTileUrl is called through reflection with level 12, column 3300 and row
        // 600, just to get a sample tile request. The test checks that the request goes to the
        // annotation service URL with a query and names its layer.
        Method tileUrl = WmtsTiledLayer.class.getDeclaredMethod("buildTileUrl", int.class, int.class, int.class);
        tileUrl.setAccessible(true);
        String annotation = (String) tileUrl.invoke(layers[1], 12, 3300, 600);
        assertTrue(annotation, annotation.startsWith(PathConfig.sdMapRasterDjUrl + "?") && annotation.contains("LAYER=sdcia&"));

        GraphicsLayer layer = graphics(activity);
        // Graphics are looked up by id. Id 1 is the spot outline, carrying the TBBH attribute, and
        // ids 2 and 3 are the markers in photo order.
        Graphic outline = layer.getGraphic(1);
        assertEquals(TBBH, outline.getAttributes().get("TBBH"));
        assertEquals(Color.RED, outlineColor(outline));
        Envelope spot = new Envelope();
        outline.getGeometry().queryEnvelope(spot);
        // The map must be centred inside the spot's envelope.
        assertTrue(spot.contains(map(activity).getCenter()));
        // These are the expected marker images for the two photos' directions, 90 degrees and 300
        // degrees, in the order twoPhotos returns them.
        int[] images = {R.mipmap.oriation3, R.mipmap.oriation8};
        for (int i = 0; i < 2; i++) {
            Graphic marker = layer.getGraphic(i + 2);
            // A delta of 0 requires each marker to sit exactly at its photo's coordinates.
            assertEquals(photos.get(i).getX(), ((Point) marker.getGeometry()).getX(), 0);
            assertEquals(photos.get(i).getY(), ((Point) marker.getGeometry()).getY(), 0);
            assertEquals(images[i], shadowOf(((PictureMarkerSymbol) marker.getSymbol()).getDrawable()).getCreatedFromResId());
        }
        // No graphic with id 4 may exist, so there is exactly one marker per photo.
        assertNull(layer.getGraphic(4));

        activity.findViewById(R.id.bt_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theOutlineColourTellsTheKindOfSpot() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        String[] tables = {"jbnthd", "jbntgh", "jbntxzgd", "jbntgdkx", "jbntpdkx"};
        // Types 3 to 7 index both arrays at type - 3. For example, type 5 reads from table
        // jbntxzgd and expects a black outline.
        int[] colours = {Color.RED, Color.GREEN, Color.BLACK, Color.BLUE, Color.YELLOW};
        for (int type = 3; type <= 7; type++) {
            String tbbh = "370102" + tables[type - 3] + "0001";
            insertSpot(tables[type - 3], tbbh, type, "基本农田核查", new ArrayList<Photo>());
            // These spots are opened directly, not through an edit screen, with an empty photos
            // extra, so only the outline is drawn.
            PrePhotoActivity activity = open(new Intent().putExtra("TBBH", tbbh).putExtra("TYPE", type)
                    .putExtra("photos", new ArrayList<Photo>()));
            assertEquals(tbbh, colours[type - 3], outlineColor(graphics(activity).getGraphic(1)));
        }
    }

    @Test
    public void aSpotWithoutItsRowShowsZeroSpots() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // No row has code 370102JC0009, so the screen reports a count of zero spots and draws no
        // outline.
        PrePhotoActivity activity = open(new Intent().putExtra("TBBH", "370102JC0009").putExtra("TYPE", 0)
                .putExtra("photos", new ArrayList<Photo>()));
        assertEquals("图斑数：0", toastText());
        assertNull(graphics(activity).getGraphic(1));
    }

    @Test
    public void aTapOnAMarkerOpensTheViewerOnThatPhotoOverTheOutline() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        List<Photo> photos = twoPhotos();
        PrePhotoActivity activity = open(fromEditScreen(photos));
        for (Photo photo : photos) {
            tap(map(activity), new Point(photo.getX(), photo.getY()));
            // getNextStartedActivity hands back each started intent only once, so every pass of
            // the loop sees the intent from its own tap.
            Intent viewer = shadowOf(activity).getNextStartedActivity();
            assertEquals(PhotoActivity.class.getName(), viewer.getComponent().getClassName());
            // The viewer receives the whole photo list as JSON and only the tapped photo's name,
            // so it can page through all photos starting from the tapped one.
            assertEquals(JsonUtils.toJson(photos), viewer.getStringExtra("PHOTOS"));
            assertEquals(photo.getPHOTONAME(), viewer.getStringExtra("PHOTONAME"));
        }
    }

    @Test
    public void deniedStorageShowsTheRationaleThenTheNeverAskDialog() throws Exception {
        shadowOf(app).denyPermissions(STORAGE);
        PrePhotoActivity activity = open(fromEditScreen(twoPhotos()));
        // With storage denied, the screen asks for both permissions as it opens and builds no map
        // layers until they are granted.
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // The request code of this first request is sent back in every simulated result, so the
        // screen recognises the results as its own.
        int code = first.requestCode;
        assertEquals(0, map(activity).getLayers().length);

        // denied once: the rationale; 授权 asks again
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        activity.onRequestPermissionsResult(code, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permissionMustMsg), ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Draining the looper lets the dismissal and the repeated request run before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rationale.isShowing());
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertEquals(code, shadowOf(activity).getLastRequestedPermission().requestCode);

        // denied with 'never ask again': the notice, and still no map
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        activity.onRequestPermissionsResult(code, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice != rationale && notice.isShowing());
        assertEquals(activity.getString(R.string.permissionMsgNerverShow), ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        notice.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notice.isShowing());
        assertEquals(0, map(activity).getLayers().length);
    }

    @Test
    public void theNoticeOnANewScreenIsBuiltOnThatScreen() throws Exception {
        shadowOf(app).denyPermissions(STORAGE);
        Intent intent = fromEditScreen(twoPhotos());
        org.robolectric.android.controller.ActivityController<PrePhotoActivity> first =
                Robolectric.buildActivity(PrePhotoActivity.class, intent).setup();
        int code = shadowOf(first.get()).getLastRequestedPermission().requestCode;
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        first.get().onRequestPermissionsResult(code, STORAGE, denied);
        // the screen goes while its rationale is open; on a new one 'never ask again' is refused
        first.pause().stop().destroy();
        PrePhotoActivity second = open(intent);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        second.onRequestPermissionsResult(code, STORAGE, denied);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        android.content.Context owner = notice.getContext();
        // The dialog's context is unwrapped through ContextWrapper base contexts until an Activity
        // is reached. The notice must belong to the second screen and not to the destroyed one.
        while (!(owner instanceof android.app.Activity)) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        assertTrue(owner == second);
        // The notice shows no negative button, so positive is its only choice.
        assertEquals(android.view.View.GONE, notice.getButton(Dialog.BUTTON_NEGATIVE).getVisibility());
    }
}
