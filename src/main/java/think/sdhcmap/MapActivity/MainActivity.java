/*
 * Runs the field-check map. onCreate restores the region code, check type and task name from the
 * userInfo preferences, stacks the base layers under the spot layer, and then either fetches tasks
 * or draws the stored spots. fetchTasks hands its answer to taskHandler, which fills the work
 * table and offers a picker. Picking a task runs downloadSpots, whose answer spotHandler copies
 * into the type's table before showSpots draws it. Every spot query goes through table() and
 * filters on taskName, so checkType and taskName must describe the current task before spots are
 * stored, drawn or tapped.
 */
package think.sdhcmap.MapActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.cynezo.gps.GpsCompassView;
import com.cynezo.net.HttpHelper;
import com.cynezo.sdtdtservicelayer.TDTMapServiceType;
import com.cynezo.sdtdtservicelayer.WmtsTiledLayer;
import com.cynezo.ssyxmap.ImageryLayerPanel;
import com.cynezo.ssyxmap.ToastUtil;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import think.sdhcmap.R;
import think.sdhcmap.geotools.GeometryWkt;
import think.sdhcmap.geotools.MapSourceConfig;
import think.sdhcmap.util.CategoryPickerDialog;
import think.sdhcmap.util.PathConfig;

/**
 * 地图主页面：选择任务，下载图斑，在地图上显示，点击图斑进入核查
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends Activity {
    /**
     * The latest GPS fix from gpsListener, kept in static fields so it can be read without a
     * reference to this activity. Both stay 0 until the first fix arrives.
     */
    public static double currentLongitude, currentLatitude;
    public static String[] stateLabels = {"未核查", "已核查", "已上传"};
    // 类型0..10对应前11个表，20..22对应整改的3个表
    private static final String[] tables = {"JCTB", "mapSpotTB", "gengdi", "jbnthd", "jbntgh", "jbntxzgd",
            "jbntgdkx", "jbntpdkx", "qydc", "scqc", "ssnyd", "jctb_zg", "kxtd_zg", "gengdi_zg"};

    private MapView mapView;
    private GpsCompassView gpsCompassView;
    /**
     * Created once with the activity and added to the map in onCreate. showSpots empties and
     * refills it, and the tap handler reads the TBBH and XZQDM attributes back from it.
     */
    private GraphicsLayer spotLayer = new GraphicsLayer();
    private DatabaseHelper dbHelper;
    private SharedPreferences prefs;
    /**
     * Read from the login preference, with 0 when none is stored. It is appended to the task list
     * URL, matched against XZQDM in showSpots and used as the prefix of the "getted" preference
     * key.
     */
    private int regionCode;
    /**
     * -1 means no task has been picked yet. Otherwise it holds the TASKTYPE of the chosen task,
     * which is 0 to 10 or 20 to 22 according to the table comment.
     */
    private int checkType;
    private String taskName;

    /**
     * Types below 20 index the table list directly, and types from 20 up are shifted down by 9.
     * For example, type 2 gives "gengdi", and type 21 gives index 12, which is "kxtd_zg".
     */
    private String table() {
        return tables[checkType < 20 ? checkType : checkType - 9];
    }

    /**
     * 获取本区域的任务，存入work表，再选择任务
     */
    private void fetchTasks() {
        // The URL is the task list address followed by the region code. The answer reaches
        // taskHandler, which reads it from the "result" string of the message data.
        new HttpHelper.HttpGetThread(taskHandler).execute(PathConfig.taskListUrl + regionCode, null);
    }

    Handler taskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONArray tasks = new JSONArray(msg.getData().getString("result"));
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The old task list is deleted first, so the work table only holds the tasks from
                // this answer.
                db.delete("work", null, null);
                String[] names = new String[tasks.length()];
                for (int i = 0; i < tasks.length(); i++) {
                    JSONObject task = tasks.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    for (String column : new String[]{"TASKNAME", "TASKURL", "XZQDM", "TASKTYPE"}) {
                        // getString throws when a task lacks one of these keys. The loop then
                        // stops, the error toast appears, and any tasks already inserted stay in
                        // the table.
                        values.put(column, task.getString(column));
                    }
                    db.insert("work", null, values);
                    names[i] = task.getString("TASKNAME");
                }
                db.close();
                // The callback only continues when which is "1" and a value was chosen. The chosen
                // task name is then passed to downloadSpots, which looks it up in the work table.
                new CategoryPickerDialog(MainActivity.this, "请选择任务", names, new CategoryPickerDialog.PickCallback() {
                    @Override
                    public void back(String which, String value) {
                        if (which.equals("1") && value != null) {
                            downloadSpots(value);
                        }
                    }
                }, R.style.dialog_white).show();
            } catch (JSONException e) {
                ToastUtil.showError("获取任务失败!");
            }
        }
    };

    private void downloadSpots(String name) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The task is found by name. If several rows share that name, only the first row returned
        // is used.
        Cursor cursor = db.query("work", new String[]{"TASKTYPE", "TASKURL"}, "TASKNAME=?", new String[]{name}, null, null, null);
        cursor.moveToFirst();
        checkType = Integer.parseInt(cursor.getString(0));
        taskName = name;
        // The type and name are saved so that onCreate can restore this task after a restart and
        // skip fetching. commit writes them before the spot download starts.
        prefs.edit().putInt("checkType", checkType).putString("checkTypeStr", taskName).commit();
        // The URL is read from the cursor before the cursor is closed on the next line; that order
        // is required, because a closed cursor cannot be read.
        new HttpHelper.HttpGetThread(spotHandler).execute(cursor.getString(1), null);
        cursor.close();
        db.close();
    }

    Handler spotHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                JSONArray spots = new JSONArray(msg.getData().getString("result"));
                // A limit of "0" returns no rows but still reports the table's columns. Those
                // columns are used to drop JSON keys the table does not have.
                Cursor cursor = db.query(table(), null, null, null, null, null, null, "0");
                List<String> columns = Arrays.asList(cursor.getColumnNames());
                cursor.close();
                // Rectification types reuse the field lists of their base type: for example, type
                // 21 modulo 20 is 1, so it uses list 1.
                String[] codes = PathConfig.fieldCodes[checkType % 20];
                String[] titles = PathConfig.fieldTitles[checkType % 20];
                for (int i = 0; i < spots.length(); i++) {
                    JSONObject spot = spots.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    Iterator<String> keys = spot.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Only keys that match a column are stored, so unexpected fields in the
                        // answer do not break the insert.
                        if (columns.contains(key)) {
                            values.put(key, spot.getString(key));
                        }
                    }
                    String show = "";
                    for (int j = 0; j < codes.length; j++) {
                        // Each field adds its title, a colon, its value and two spaces. With
                        // titles {A, B} and values {x, y} this gives "A:x  B:y" after trim.
                        // optString puts an empty string in place of a missing value.
                        show += titles[j] + ":" + spot.optString(codes[j]) + "  ";
                    }
                    values.put("showString", show.trim());
                    values.put("TYPE", "" + checkType);
                    values.put("STATE", 0);
                    values.put("TASKNAME", taskName);
                    // 已下载的图斑保留本地核查结果
                    if (DatabaseUtils.queryNumEntries(db, table(), "TBBH=? and TASKNAME=?",
                            new String[]{spot.getString("TBBH"), taskName}) == 0) {
                        db.insert(table(), null, values);
                    }
                }
                // The key is the region code followed by "getted", for example "3701getted" for
                // region 3701. onCreate reads it to decide whether to fetch tasks again.
                prefs.edit().putBoolean(regionCode + "getted", true).commit();
                ToastUtil.showSuccess("图斑下载完成!");
            } catch (JSONException e) {
                ToastUtil.showError("图斑下载失败!");
            }
            // Both steps run after success and after failure alike, so whatever is already stored
            // is still drawn.
            db.close();
            showSpots();
        }
    };

    /**
     * 当前任务的图斑按SHAPE画到图层上
     */
    private void showSpots() {
        // The layer is cleared first, so calling this again replaces the graphics instead of
        // adding a second copy.
        spotLayer.removeAll();
        SimpleFillSymbol symbol = new SimpleFillSymbol(Color.TRANSPARENT);
        symbol.setOutline(new SimpleLineSymbol(Color.RED, 3));
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Spots are drawn only when they belong to this region and this task; other rows in the
        // table are not drawn.
        Cursor cursor = db.query(table(), new String[]{"TBBH", "SHAPE", "XZQDM"}, "XZQDM=? and TASKNAME=?",
                new String[]{"" + regionCode, taskName}, null, null, null);
        while (cursor.moveToNext()) {
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("TBBH", cursor.getString(0));
            attributes.put("XZQDM", cursor.getString(2));
            spotLayer.addGraphic(new Graphic(GeometryWkt.fromWkt(cursor.getString(1)), symbol, attributes));
        }
        // The view zooms to the spots only if at least one was found. With no spots, the current
        // extent stays as it is.
        if (cursor.getCount() > 0) {
            mapView.setExtent(spotLayer.getFullExtent());
        }
        cursor.close();
        db.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ToastUtil.getInstance().init(this);
        prefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        regionCode = prefs.getInt(LoginActivity.CITY_CODE_KEY, 0);
        // -1 together with an empty task name means no task has been chosen; the check at the end
        // of onCreate then fetches the task list.
        checkType = prefs.getInt("checkType", -1);
        taskName = prefs.getString("checkTypeStr", "");
        dbHelper = new DatabaseHelper(this, "myDB", 1);
        mapView = (MapView) findViewById(R.id.map);
        //适配两个省，影像底图名为sdraster
        boolean shandong = new MapSourceConfig(prefs).getProvinceName().equals("山东省");
        WmtsTiledLayer rasterLayer = new WmtsTiledLayer(shandong ? PathConfig.sdgtDcjsUrl : PathConfig.tiandituImgUrl,
                shandong ? TDTMapServiceType.IMG_C : TDTMapServiceType.TDTIMG_C, 6, 18, PathConfig.mapRootDir, PathConfig.offlineMapDir, false);
        rasterLayer.setName("sdraster");
        mapView.addLayer(rasterLayer);
        mapView.addLayer(new WmtsTiledLayer(shandong ? PathConfig.sdMapRasterDjUrl : PathConfig.tiandituCiaUrl,
                shandong ? TDTMapServiceType.CIA_C : TDTMapServiceType.TDTCIA_C, 6, 18, PathConfig.mapRootDir, PathConfig.offlineMapDir, false));
        // The offline imagery layer is added only when its tile directory exists on the device.
        if (new File(PathConfig.offlineYxMapDir).exists()) {
            mapView.addLayer(new WmtsTiledLayer(PathConfig.sdgtDcjsUrl, TDTMapServiceType.IMG_C, 6, 18,
                    PathConfig.mapRootDir, PathConfig.offlineYxMapDir, true));
        }
        // ArcGIS draws layers in the order they are added, so adding the spot layer last puts the
        // outlines on top of the imagery.
        mapView.addLayer(spotLayer);
        mapView.setOnSingleTapListener(new OnSingleTapListener() {
            @Override
            public void onSingleTap(float x, float y) {
                // Spots within 10 pixels of the tap count as hits; only the first hit is opened.
                int[] ids = spotLayer.getGraphicIDs(x, y, 10);
                if (ids.length > 0) {
                    Graphic graphic = spotLayer.getGraphic(ids[0]);
                    // Type 0 opens Jctb, 1 opens Kxtd, 2 opens GengDi, 9 opens Scqc and 10 opens
                    // Ssnyd. Any type from 20 up opens ZGEdit, and the remaining types, 3 to 8,
                    // open JbntEditActivity.
                    Class<?> screen = checkType == 0 ? JctbEditActivity.class : checkType == 1 ? KxtdEditActivity.class
                            : checkType == 2 ? GengDiEditActivity.class : checkType == 9 ? ScqcEditActivity.class
                            : checkType == 10 ? SsnydEditActivity.class : checkType >= 20 ? ZGEditActivity.class
                            : JbntEditActivity.class;
                    Intent intent = new Intent(MainActivity.this, screen);
                    String tbbh = (String) graphic.getAttributes().get("TBBH");
                    intent.putExtra("TBBH", tbbh);
                    intent.putExtra("TYPE", checkType);
                    // 核查保存后状态会变，按库里当前的STATE打开
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    Cursor cursor = db.query(table(), new String[]{"STATE"}, "TBBH=? and TASKNAME=?",
                            new String[]{tbbh, taskName}, null, null, null);
                    cursor.moveToFirst();
                    intent.putExtra("STATE", cursor.getInt(0));
                    cursor.close();
                    db.close();
                    intent.putExtra("XZQDM", (String) graphic.getAttributes().get("XZQDM"));
                    startActivity(intent);
                }
            }
        });
        gpsCompassView = new GpsCompassView(mapView, this, this, (LinearLayout) findViewById(R.id.ll_gps));
        // Tasks are fetched when none has been chosen or when this region's spots were never
        // downloaded; otherwise the stored spots are drawn straight away.
        if (checkType == -1 || !prefs.getBoolean(regionCode + "getted", false)) {
            fetchTasks();
        } else {
            showSpots();
        }
    }

    /**
     * Each button is matched by its view id. The task and spot list screens are started for a
     * result, and their answers are handled in onActivityResult under request codes 1 and 2.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_task:
                startActivityForResult(new Intent(this, MyTask.class).putExtra("tbstate", "-1"), 1);
                break;
            case R.id.bt_spot_list:
                startActivityForResult(new Intent(this, SpotList.class).putExtra("type", checkType).putExtra("xzqdm", regionCode)
                        .putExtra("taskname", taskName).putExtra("checkState", 0).putExtra("tbstate", "-1"), 2);
                break;
            case R.id.bt_tongji:
                startActivity(new Intent(this, TongjiActivity.class).putExtra("XZQDM", "" + regionCode).putExtra("TYPE", checkType));
                break;
            case R.id.bt_ssyx:
                // Both imagery buttons create the panel in the same container. The last argument
                // is 0 for bt_ssyx and 1 for bt_lsyx.
                new ImageryLayerPanel(mapView, this, this, (LinearLayout) findViewById(R.id.ll_imagery), 0);
                break;
            case R.id.bt_lsyx:
                new ImageryLayerPanel(mapView, this, this, (LinearLayout) findViewById(R.id.ll_imagery), 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            // A confirmed return from MyTask loads the task list again.
            fetchTasks();
        } else if (resultCode == RESULT_OK && requestCode == 2) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(table(), new String[]{"SHAPE"}, "TBBH=? and TASKNAME=?",
                    new String[]{data.getStringExtra("TBBH"), taskName}, null, null, null);
            // The map moves to the returned spot only if a row for its TBBH exists in the current
            // task.
            if (cursor.moveToFirst()) {
                mapView.setExtent(GeometryWkt.fromWkt(cursor.getString(0)));
            }
            cursor.close();
            db.close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // GpsCompassView请求定位权限(请求码1)，授权后再启动定位
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            gpsCompassView.setupView();
        }
    }

    /**
     * 地图页面自己的定位监听，编辑页面停止LocationHelper的共用监听时不受影响
     */
    private LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location l) {
            currentLongitude = l.getLongitude();
            currentLatitude = l.getLatitude();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Updates are requested only if fine location is already granted, with a minimum of 10 ms
        // and 0 m between them. Without the permission, no fix is recorded until a later onResume
        // finds it granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 10, 0, gpsListener);
        }
    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(gpsListener);
        gpsCompassView.release();
        super.onDestroy();
    }
}
