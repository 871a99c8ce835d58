/*
 * Runs the map screen against a StubServer, starting it as user "lixia" with the city code that
 * each setUp writes into the "userInfo" preferences. On start the screen shows a tabbed picker of
 * the region's tasks. Picking one downloads that task's spots into a table of the "myDB" SQLite
 * database and sets the "<code>getted" preference that pick() polls for; the spots are then drawn
 * as graphics on the map. Tests then tap the map, use the buttons that open MyTask, SpotList and
 * TongjiActivity, feed GPS fixes and drive the lifecycle through the controller. They check the
 * database rows, preferences, graphics, intents and the static MainActivity.currentLongitude and
 * currentLatitude.
 */
package think.sdhcmap.MapActivity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.concurrent.Callable;

import server.StubServer;
import think.sdhcmap.R;
import think.sdhcmap.Stand;
import think.sdhcmap.geotools.GeometryWkt;
import think.sdhcmap.util.PathConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map screen as a county user of 370102 meets it after login, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.RealTabHost.class, MainActivityTest.RealTabSpec.class})
public class MainActivityTest {
    /**
     * Robolectric's own ShadowTabHost only records the tabs: no tab and no tab content reaches the
     * screen, so the task picker could not be clicked. These empty shadows let TabHost run as on a device.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Given alongside RealTabHost in @Config, so neither TabHost nor its TabSpec is replaced by
    // the default recording shadow.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** The SHAPE of spot 370102SS0002 in data.json. */
    private static final String SS0002 = "POLYGON((117.139000 36.632800,117.144400 36.632800,117.145000 36.636980,117.139300 36.637200,117.139000 36.632800))";
    // The Robolectric application for the current test, used for preferences, permissions, system
    // services and the database.
    private final Application app = RuntimeEnvironment.getApplication();
    // The login screen's preferences file. The screen reads the city code from it and writes the
    // picked task and the download flag into it.
    private final SharedPreferences prefs = app.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    private StubServer server;
    // Reassigned by each start(), so lifecycle calls made after a second start drive the newer
    // screen.
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = Stand.start();
        // 370102 makes this a county user of that region. The city-user test overwrites it with
        // 370100 before starting.
        prefs.edit().putInt(LoginActivity.CITY_CODE_KEY, 370102).commit();
        // Location is granted up front so the screen can ask for fixes; the locate test denies it
        // again itself.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // These static fields outlive a test, so they are zeroed each time and a fix from one test
        // cannot pass another's checks.
        MainActivity.currentLongitude = MainActivity.currentLatitude = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity start() throws Exception {
        // setup() takes the screen through create, start and resume to a visible window, with the
        // user name in "nameExra".
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("nameExra", "lixia")).setup();
        return controller.get();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls 200 times with a 25 ms sleep, about 5 seconds, idling the main looper each round
        // so results posted from the download threads are handled.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** The task picker once it is shown (a new one when older is given). */
    private static Dialog picker(final Dialog older) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != older && d != null && d.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    // A depth-first search that returns the first TextView whose text equals the given string
    // exactly, or null once the whole tree has been searched.
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** As the user: the tab, the task's radio button, 确定; then waits for its spots. */
    private void pick(Dialog picker, String tab, String task) throws Exception {
        ((View) find(picker.getWindow().getDecorView(), tab).getParent()).performClick();
        // The tab was switched by clicking the view that holds the tab's label, so the task's
        // radio button on that tab can now be found by its text and clicked.
        find(picker.getWindow().getDecorView(), task).performClick();
        picker.findViewById(R.id.dialog_sure).performClick();
        // Done when the flag for the current city code is set, for example "370102getted", which
        // marks the task's spots as downloaded.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefs.getBoolean(prefs.getInt(LoginActivity.CITY_CODE_KEY, 0) + "getted", false);
            }
        });
    }

    private static String toastText() {
        // Reads the text from the custom toast's own TextView, since these toasts carry a view
        // rather than plain text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
    }

    private static GraphicsLayer spotLayer(MainActivity main) {
        // Returns the first GraphicsLayer among the map's layers, or null if there is none.
        for (Layer layer : ((MapView) main.findViewById(R.id.map)).getLayers()) {
            if (layer instanceof GraphicsLayer) {
                return (GraphicsLayer) layer;
            }
        }
        return null;
    }

    private static Point centerOf(Geometry geometry) {
        // Uses the centre of the bounding envelope, so a drawn spot and its stored WKT can be
        // compared without matching every vertex.
        Envelope envelope = new Envelope();
        geometry.queryEnvelope(envelope);
        return envelope.getCenter();
    }

    private Cursor query(String sql, String... args) {
        // A new helper on "myDB" version 1 is opened on each call, so the query sees whatever the
        // screen has committed.
        SQLiteDatabase db = new DatabaseHelper(app, "myDB", 1).getReadableDatabase();
        return db.rawQuery(sql, args);
    }

    @Test
    public void picksATaskOfTheRegionInTheTabbedPicker() throws Exception {
        start();
        Dialog picker = picker(null);
        // The "+ 0" sorts TASKTYPE as a number, so type "10" comes after "9" rather than after
        // "1".
        Cursor work = query("select TASKNAME, TASKURL, XZQDM, TASKTYPE from work order by TASKTYPE + 0");
        assertEquals(7, work.getCount());
        work.moveToFirst();
        assertEquals("全天候遥感核查", work.getString(0));
        assertTrue(work.getString(1).startsWith(server.base() + "/dcjtask/spots?task=T370102-01"));
        assertEquals(370102, work.getInt(2));
        assertEquals("0", work.getString(3));
        // one tab per group, however many of the tasks fall in it
        TabWidget tabs = (TabWidget) picker.findViewById(android.R.id.tabs);
        // The seven tasks fall into only four tabs, one for each group.
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertNotNull(find(tabs.getChildTabViewAt(i), new String[]{"例行督察", "全天候", "设施农用地", "整改销号"}[i]));
        }
        pick(picker, "全天候", "全天候遥感核查");
        assertFalse(picker.isShowing());
        // Picking the task stores its type 0 as checkType and its name as checkTypeStr.
        assertEquals(0, prefs.getInt("checkType", -1));
        assertEquals("全天候遥感核查", prefs.getString("checkTypeStr", ""));
    }

    @Test
    public void downloadsTheTaskSpotsIntoItsTypeTable() throws Exception {
        start();
        pick(picker(null), "整改销号", "全天候遥感核查整改");
        // The rectification task is type 20, and its spots go into jctb_zg.
        assertEquals(20, prefs.getInt("checkType", -1));
        Cursor spots = query("select TBBH, showString, TYPE, SHAPE, STATE, XZQDM, TASKNAME, JCMJ from jctb_zg order by TBBH");
        assertEquals(2, spots.getCount());
        spots.moveToFirst();
        assertEquals("370102ZG0001", spots.getString(0));
        // The list text is built from the spot number, monitoring number, region code, monitoring
        // area and spot type, each separated by two spaces.
        assertEquals("图斑编号:370102ZG0001  监测编号:JC2022-017  行政区代码:370102  监测面积:0.66  图斑类型:新增建设用地", spots.getString(1));
        assertEquals("20", spots.getString(2));
        assertTrue(spots.getString(3).startsWith("POLYGON((117.069000 36.660800,"));
        assertEquals(0, spots.getInt(4));
        assertEquals("370102", spots.getString(5));
        assertEquals("全天候遥感核查整改", spots.getString(6));
        assertEquals("0.66", spots.getString(7));
        Cursor other = query("select TBBH from JCTB");
        // JCTB, the table used by the type-0 task, stays empty, so the spots landed only in their
        // own type's table.
        assertEquals(0, other.getCount());
        assertEquals("图斑下载完成!", toastText());
    }

    @Test
    public void drawsTheTaskSpotsAndShowsThemAgainOnTheNextStart() throws Exception {
        MainActivity main = start();
        pick(picker(null), "全天候", "全天候遥感核查");
        Cursor spots = query("select SHAPE from JCTB order by TBBH");
        assertEquals(3, spots.getCount());
        // The second start() builds a fresh screen and replaces the controller. That screen has to
        // redraw the same spots from the database.
        for (MainActivity shown : new MainActivity[]{main, start()}) {
            GraphicsLayer layer = spotLayer(shown);
            spots.moveToFirst();
            // Graphic ids 1 to 3 follow the spots in TBBH order, and no fourth graphic exists.
            for (int id = 1; id <= 3; id++, spots.moveToNext()) {
                assertEquals(centerOf(GeometryWkt.fromWkt(spots.getString(0))), centerOf(layer.getGraphic(id).getGeometry()));
            }
            assertNull(layer.getGraphic(4));
        }
        // the second start found the task downloaded: no picker
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** A tap on the spot's middle; returns the edit screen's intent. */
    private static Intent tap(MainActivity main, String shape) {
        MapView map = (MapView) main.findViewById(R.id.map);
        Point spot = map.toScreenPoint(centerOf(GeometryWkt.fromWkt(shape)));
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) spot.getX(), (float) spot.getY(), 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, (float) spot.getX(), (float) spot.getY(), 0));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tapOnASpotOpensItsEditScreen() throws Exception {
        MainActivity main = start();
        pick(picker(null), "设施农用地", "设施农用地核查");
        Intent edit = tap(main, SS0002);
        assertEquals(SsnydEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("370102SS0002", edit.getStringExtra("TBBH"));
        // The 设施农用地核查 task gives the edit screen type 10. STATE 0 marks a spot that has not been
        // checked yet.
        assertEquals(10, edit.getIntExtra("TYPE", -1));
        assertEquals(0, edit.getIntExtra("STATE", -1));
        assertEquals("370102", edit.getStringExtra("XZQDM"));
    }

    @Test
    public void aSavedSpotTappedAgainOpensWithItsStateAndAnswers() throws Exception {
        SsnydEditActivityTest.prepare();
        MainActivity main = start();
        pick(picker(null), "设施农用地", "设施农用地核查");
        ActivityController<SsnydEditActivity> edit = Robolectric.buildActivity(SsnydEditActivity.class, tap(main, SsnydEditActivityTest.SHAPE)).setup();
        SsnydEditActivityTest.choose(edit.get(), R.id.spinner_ywwf, "无");
        SsnydEditActivityTest.type(edit.get(), R.id.et_ssnyxmmc, "东村蔬菜大棚");
        SsnydEditActivityTest.type(edit.get(), R.id.et_sjyt, "种植蔬菜");
        edit.get().findViewById(R.id.bt_save).performClick();
        // A save that passes the checks closes the edit screen. The controller then takes it
        // through the rest of its lifecycle.
        assertTrue(edit.get().isFinishing());
        edit.pause().stop().destroy();

        Intent again = tap(main, SsnydEditActivityTest.SHAPE);
        // The second tap reads the saved state back, so the edit screen now opens with STATE 1.
        assertEquals(1, again.getIntExtra("STATE", -1));
        edit = Robolectric.buildActivity(SsnydEditActivity.class, again).setup();
        assertEquals("已核查", SsnydEditActivityTest.text(edit.get(), R.id.tv_state));
        assertEquals("种植蔬菜", SsnydEditActivityTest.text(edit.get(), R.id.et_sjyt));
        edit.pause().stop().destroy();
    }

    @Test
    public void gpsFixReachesTheMapAfterAnEditScreenCloses() throws Exception {
        SsnydEditActivityTest.prepare();
        MainActivity main = start();
        pick(picker(null), "设施农用地", "设施农用地核查");
        Intent intent = tap(main, SsnydEditActivityTest.SHAPE);
        // The map is paused before the edit screen starts and stopped after it is up, in the same
        // order as on a device.
        controller.pause();
        ActivityController<SsnydEditActivity> edit = Robolectric.buildActivity(SsnydEditActivity.class, intent).setup();
        controller.stop();
        // back, in a device's order: edit onPause, map onRestart..onResume, edit onStop and onDestroy
        edit.pause();
        controller.restart().resume();
        edit.stop().destroy();
        // A fix given after the map has resumed has to reach the static fields, which shows the
        // map still receives location updates after the edit screen closes.
        SsnydEditActivityTest.move(main, 117.15, 36.64);
        assertEquals(117.15, MainActivity.currentLongitude, 0);
        assertEquals(36.64, MainActivity.currentLatitude, 0);
    }

    @Test
    public void theMarketTaskIsInTheRoutineTabAndOpensItsScreen() throws Exception {
        MainActivity main = start();
        pick(picker(null), "例行督察", "市场网清查");
        // 市场网清查 is type 9 and sits under the 例行督察 tab, and its spots go into the scqc table.
        assertEquals(9, prefs.getInt("checkType", -1));
        assertEquals(2, query("select TBBH from scqc where TASKNAME=?", "市场网清查").getCount());
        // The centre of this polygon falls on spot 370102SC0001.
        Intent edit = tap(main, "POLYGON((117.112000 36.669800,117.117400 36.669800,117.118000 36.673980,117.112300 36.674200,117.112000 36.669800))");
        assertEquals(ScqcEditActivity.class.getName(), edit.getComponent().getClassName());
        ScqcEditActivity scqc = Robolectric.buildActivity(ScqcEditActivity.class, edit).setup().get();
        assertEquals("370102SC0001", SsnydEditActivityTest.text(scqc, R.id.tv_TBBH));
    }

    @Test
    public void aCityUserChecksAndUploadsASpotOfItsOwnTask() throws Exception {
        SsnydEditActivityTest.prepare();
        // Switches to a city user of 370100 before start, so only that city's single task is
        // listed.
        prefs.edit().putInt(LoginActivity.CITY_CODE_KEY, 370100).commit();
        MainActivity main = start();
        Dialog picker = picker(null);
        assertEquals(1, query("select TASKNAME from work").getCount());
        pick(picker, "全天候", "全天候遥感核查");
        // Graphic 2 exists but graphic 3 does not, so exactly two spots were drawn, matching the
        // two list rows below.
        assertNotNull(spotLayer(main).getGraphic(2));
        assertNull(spotLayer(main).getGraphic(3));

        main.findViewById(R.id.bt_spot_list).performClick();
        // The spot list is opened for a result. Its intent is kept so the list can be built a
        // second time after the save.
        Intent listIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        SpotList list = Robolectric.buildActivity(SpotList.class, listIntent).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lv_spot);
        assertEquals(2, rows.getAdapter().getCount());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.bt_edit).performClick();
        Activity edit = Robolectric.buildActivity(JctbEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("370100JC0001", SsnydEditActivityTest.text(edit, R.id.tv_TBBH));
        // Puts the fix inside the spot and turns the compass, ahead of the photo capture the save
        // expects.
        SsnydEditActivityTest.move(edit, 117.004, 36.674);
        JctbEditActivityTest.turn(90);
        JctbEditActivityTest.capture(edit, new JctbEditActivityTest.Screen(JctbEditActivity.class, 0, "JCTB", "全天候遥感核查",
                "370100JC0001", PathConfig.photosJcDir, 21, null, null), Activity.RESULT_OK);
        Object[] fields = {R.id.et_yddw, "济南建设公司", R.id.et_jsqk, "已建成", R.id.et_jsbl, "60", R.id.et_ydsj, "2023年05月06日"};
        for (int i = 0; i < fields.length; i += 2) {
            JctbEditActivityTest.fill(edit, (Integer) fields[i], (String) fields[i + 1]);
        }
        // click() returns the toast text the save produced.
        assertEquals("保存成功！", JctbEditActivityTest.click(edit, R.id.bt_save));

        list = Robolectric.buildActivity(SpotList.class, listIntent).setup().get();
        ((Spinner) list.findViewById(R.id.sp_select)).setSelection(1, true);
        shadowOf(Looper.getMainLooper()).idle();
        rows = (ListView) list.findViewById(R.id.lv_spot);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.bt_upload).performClick();
        // Waits for the server's copy of the spot to reach STATE "2".
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(Stand.column("JCTB", "370100JC0001", "STATE"));
            }
        });
        // The upload request carries the city's xzqdm and task type 0.
        assertEquals("xzqdm=370100&type=0", server.uploadQueries.get(0));
    }

    @Test
    public void gpsFixIsKeptAndTheLocateButtonZoomsToIt() throws Exception {
        // Denied at first, so that starting the screen makes it ask for location.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = start();
        // first start: the locate view asks for the permission; the user allows it
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Delivers the grant by hand with request code 1. The pause and resume that follow give
        // the screen a chance to start its updates with the permission now in place.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.pause().resume();
        View locate = main.findViewById(R.id.bt_locate);
        locate.performClick();
        // With no fix yet, the locate button only shows this hint.
        assertEquals("请检查是否打开GPS，定位权限设为允许。室内可能无法定位。", ShadowToast.getTextOfLatestToast());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(117.1);
        fix.setLatitude(36.65);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The simulated fix is delivered through posted work, so the looper is idled before the
        // statics are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(117.1, MainActivity.currentLongitude, 0);
        assertEquals(36.65, MainActivity.currentLatitude, 0);
        main.findViewById(R.id.bt_locate).performClick();
        // After a fix, the locate button centres the map exactly on the fix's longitude and
        // latitude.
        Point center = ((MapView) main.findViewById(R.id.map)).getCenter();
        assertEquals(117.1, center.getX(), 0);
        assertEquals(36.65, center.getY(), 0);
    }

    @Test
    public void closingTheMapStopsItsCompassAndLocationUpdates() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An orientation sensor is added so the screen has a compass to register with at start.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        start();
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        controller.pause().stop().destroy();
        // After destroy, neither the compass nor the location manager still holds a listener from
        // the screen.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void buttonsOpenMyTaskSpotListAndStatisticsAndTakeTheirResults() throws Exception {
        MainActivity main = start();
        Dialog first = picker(null);
        pick(first, "设施农用地", "设施农用地核查");
        ShadowActivity shadow = shadowOf(main);

        main.findViewById(R.id.bt_task).performClick();
        ShadowActivity.IntentForResult myTask = shadow.getNextStartedActivityForResult();
        assertEquals(MyTask.class.getName(), myTask.intent.getComponent().getClassName());
        Robolectric.buildActivity(MyTask.class, myTask.intent).setup(); // type 10 needs "tbstate"
        shadow.receiveResult(myTask.intent, Activity.RESULT_OK, new Intent());
        // Returning from MyTask with RESULT_OK shows a new task picker rather than the first one.
        assertNotSame(first, picker(first));

        main.findViewById(R.id.bt_spot_list).performClick();
        ShadowActivity.IntentForResult list = shadow.getNextStartedActivityForResult();
        assertEquals(SpotList.class.getName(), list.intent.getComponent().getClassName());
        SpotList spotList = Robolectric.buildActivity(SpotList.class, list.intent).setup().get();
        ListView listView = (ListView) spotList.findViewById(R.id.lv_spot);
        assertEquals(2, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(1, null, listView);
        assertEquals("370102SS0002", ((TextView) row.findViewById(R.id.TBBH)).getText().toString());
        // The row's locate button sets the list's result, which is then passed back to the map as
        // if the list had closed.
        row.findViewById(R.id.bt_spot_loc).performClick();
        shadow.receiveResult(list.intent, shadowOf(spotList).getResultCode(), shadowOf(spotList).getResultIntent());
        Point center = ((MapView) main.findViewById(R.id.map)).getCenter();
        Point spot = centerOf(GeometryWkt.fromWkt(SS0002));
        // The map's centre must equal the spot's envelope centre to within 1e-9.
        assertEquals(spot.getX(), center.getX(), 1e-9);
        assertEquals(spot.getY(), center.getY(), 1e-9);

        main.findViewById(R.id.bt_tongji).performClick();
        Intent tongji = shadow.getNextStartedActivity();
        assertEquals(TongjiActivity.class.getName(), tongji.getComponent().getClassName());
        assertEquals("370102", tongji.getStringExtra("XZQDM"));
        // Statistics opens for the user's region and the picked task type 10.
        assertEquals(10, tongji.getIntExtra("TYPE", -1));
    }

    @Test
    public void aServerErrorLeavesTheScreenUsable() throws Exception {
        String tasks = PathConfig.taskListUrl;
        // taskListUrl is static, so the change reaches the screen at start and must be restored in
        // finally to keep it out of other tests.
        PathConfig.taskListUrl = tasks.replace("/dcjtask/tasks", "/dcjtask/none"); // the server answers 404
        try {
            MainActivity main = start();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.getLatestToast() != null;
                }
            });
            assertEquals("获取任务失败!", toastText());
            // A failed task list shows no picker, yet the buttons still work.
            assertNull(ShadowDialog.getLatestDialog());
            main.findViewById(R.id.bt_tongji).performClick();
            assertEquals(TongjiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            PathConfig.taskListUrl = tasks;
        }
    }
}
