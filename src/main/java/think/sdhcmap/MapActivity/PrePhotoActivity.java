/*
 * Shows one map spot and its photos on a map. onCreate reads the photo list, the spot code (TBBH)
 * and a table type from the intent, then passes map setup to PermissionHelper. initMap adds the
 * province's base layers and one graphics layer, then draws the spot outlines and one direction
 * marker per photo into that layer. Both drawing steps and the tap listener share photoLayer, and
 * loadPolygons clears it before adding outlines, so it must run before loadPhotoMarkers. Tapping a
 * marker opens PhotoActivity with the whole photo list as JSON and the tapped photo's name.
 */
package think.sdhcmap.MapActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.SimpleRenderer;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.cynezo.sdtdtservicelayer.TDTMapServiceType;
import com.cynezo.sdtdtservicelayer.TdtWmtsTileLayer;
import com.cynezo.sdtdtservicelayer.WmtsTiledLayer;
import com.cynezo.ssyxmap.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import json.JsonUtils;
import permissions.dispatcher.PermissionRequest;
import think.sdhcmap.R;
import think.sdhcmap.geotools.GeometryWkt;
import think.sdhcmap.geotools.MapSourceConfig;
import think.sdhcmap.util.MessageDialog;
import think.sdhcmap.util.PathConfig;
import think.sdhcmap.util.Photo;

public class PrePhotoActivity extends Activity {
    @Bind(R.id.bt_back)
    ImageButton btBack;
    /**
     * Photos passed in the intent under "photos"; each one becomes a marker placed at its X/Y,
     * with an icon chosen by its orientation text.
     */
    List<Photo> photos;
    private TdtWmtsTileLayer vecLayer;
    private TdtWmtsTileLayer hybridLayer = null;
    private WmtsTiledLayer imgLayer;
    private TdtWmtsTileLayer annoLayer;
    private WmtsTiledLayer ciaLayer;
    MapView mapView;
    private GraphicsLayer photoLayer;
    private DatabaseHelper dbHelper;
    private String taskCode;

    private PhotoTapListener tapListener = new PhotoTapListener();
    /**
     * Selects the table that loadPolygons reads; it comes from the "TYPE" extra and defaults to 0,
     * which maps to JCTB.
     */
    int type;
    private MapSourceConfig provinceResolver;
    private SharedPreferences preferences;

    /**
     * Reads the rows of the type's table whose TBBH equals taskCode and turns each SHAPE WKT into
     * a transparent polygon with a coloured outline. It then replaces photoLayer's contents with
     * these polygons and zooms to the union of their vertices. Any exception, such as a bad WKT or
     * a failed query, is caught and its message is shown as an error toast.
     */
    private void loadPolygons() {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            String tableName = "";
            // Maps the numeric type to its table name; any type not listed here and not -1 leaves
            // tableName empty.
            if (type == 1) {
                tableName = "mapSpotTB";
            } else if (type == 0) {
                tableName = "JCTB";
            } else if (type == 2) {
                tableName = "gengdi";
            } else if (type == 20) {
                tableName = "jctb_zg";
            } else if (type == 22) {
                tableName = "gengdi_zg";
            } else if (type == 21) {
                tableName = "kxtd_zg";
            } else if (type == 3) {
                tableName = "jbnthd";
            } else if (type == 4) {
                tableName = "jbntgh";
            } else if (type == 5) {
                tableName = "jbntxzgd";
            } else if (type == 6) {
                tableName = "jbntgdkx";
            } else if (type == 7) {
                tableName = "jbntpdkx";
            } else if (type == 8) {
                tableName = "qydc";
            } else if (type == 9) {
                tableName = "scqc";
            } else if (type == 10) {
                tableName = "ssnyd";
            } else if (type == -1) {
                ToastUtil.showError("没有获取到任务！");
                return;
            }
            if (type == 8) {
                String[] columns = new String[]{"TBBH", "SHAPE", "XZQDM", "STATE", "WTLB", "WTBL", "WTMS", "SFJZ", "JZLC", "PHOTOS", "TASKNAME", "APPROVE"};
                String qydcCondition = "TBBH=?";
                String[] qydcConditionArgs = {taskCode + ""};
                db.query(tableName, columns, qydcCondition, qydcConditionArgs, null, null, null, null);

            }
            // Type 9 asks for its extra problem columns, and every other type takes the six common
            // columns; only TBBH and SHAPE are read below.
            if (type == 9) {
                String[] columns = new String[]{"TBBH", "SHAPE", "XZQDM", "STATE", "WTBL", "WTMS", "PHOTOS", "TASKNAME", "APPROVE"};
                String scqcCondition = "TBBH=?";
                String[] scqcConditionArgs = {taskCode + ""};
             cursor = db.query(tableName, columns, scqcCondition, scqcConditionArgs, null, null, null, null);
            } else {
                String[] columns = new String[]{"TBBH", "SHAPE", "XZQDM", "STATE", "PHOTOS", "TASKNAME"};
                String condition = "TBBH=?";
                String[] conditionArgs = {taskCode + ""};
                cursor = db.query(tableName, columns, condition, conditionArgs, null, null, null, null);
            }
            // With no matching rows the layer is still cleared, so old outlines do not stay on
            // screen, and a count of 0 is reported.
            if (cursor.getCount() == 0) {
                cursor.close();
                db.close();
                photoLayer.removeAll();
                ToastUtil.showSuccess("图斑数：0");
            } else {
                // The array is sized from the row count, so each row fills one slot in cursor
                // order.
                Graphic[] graphics = new Graphic[cursor.getCount()];
                int i = 0;
                SimpleFillSymbol fillSymbol;
                // Starts empty and grows with every vertex of every polygon, ending as the extent
                // of all outlines together.
                Envelope fullEnvelope = new Envelope();
                while (cursor.moveToNext()) {
                    // SHAPE holds WKT; a geometry that is not a polygon makes this cast throw, and
                    // the outer catch reports it.
                    Polygon polygon = (Polygon) GeometryWkt.fromWkt(cursor.getString(cursor.getColumnIndex("SHAPE")));
                    fillSymbol = new SimpleFillSymbol(Color.TRANSPARENT);
                    // 按图斑编号用不同颜色显示图斑边线
                    if (cursor.getString(cursor.getColumnIndex("TBBH")).contains("hd")) {
                        fillSymbol.setOutline(new SimpleLineSymbol(Color.RED, 3));
                    } else if (cursor.getString(cursor.getColumnIndex("TBBH")).contains("gh")) {
                        fillSymbol.setOutline(new SimpleLineSymbol(Color.GREEN, 3));
                    } else if (cursor.getString(cursor.getColumnIndex("TBBH")).contains("xzgd")) {
                        fillSymbol.setOutline(new SimpleLineSymbol(Color.BLACK, 3));
                    } else if (cursor.getString(cursor.getColumnIndex("TBBH")).contains("gdkx")) {
                        fillSymbol.setOutline(new SimpleLineSymbol(Color.BLUE, 3));
                    } else if (cursor.getString(cursor.getColumnIndex("TBBH")).contains("pdkx")) {
                        fillSymbol.setOutline(new SimpleLineSymbol(Color.YELLOW, 3));
                    } else {
                        // The first matching substring wins, so a code containing "hd" is red even
                        // if it also contains a later marker; codes with none of the five
                        // substrings are red too.
                        fillSymbol.setOutline(new SimpleLineSymbol(Color.RED, 3));
                    }
                    // Only TBBH is stored as an attribute; the PHOTOS and PHOTONAME keys that the
                    // tap listener reads exist only on photo markers.
                    Map<String, Object> map = new HashMap<>();
                    map.put("TBBH", cursor.getString(cursor.getColumnIndex("TBBH")));
                    Graphic graphic = new Graphic(polygon, fillSymbol, map);
                    graphics[i++] = graphic;
                    // Merging each vertex turns, for example, a square from (0,0) to (10,10) into
                    // an envelope with xmin 0, ymin 0, xmax 10 and ymax 10.
                    for (int n = 0; n < polygon.getPointCount(); n++) {
                        fullEnvelope.merge(polygon.getPoint(n));
                    }
                }
                cursor.close();
                db.close();
                // Clearing before adding keeps only this query's outlines; because
                // loadPhotoMarkers runs afterwards, its markers are not removed here.
                photoLayer.removeAll();
                photoLayer.addGraphics(graphics);
                // The 50 is padding around the outlines, so they are not drawn right against the
                // map edge.
                mapView.setExtent(fullEnvelope, 50);
            }
        } catch (Exception e) {
            ToastUtil.showError(e.getMessage());
        }
    }

    /**
     * Adds one marker per photo without clearing the layer, then zooms to the layer's full extent,
     * which covers both the outlines and the markers. The first exception, such as a null photo
     * list or a null orientation, stops the loop and is shown as an error toast, and markers
     * already added stay in place.
     */
    private void loadPhotoMarkers() {
        try {
            for (int i = 0; i < photos.size(); i++) {
                Photo photo = photos.get(i);
                Point point = new Point(photo.getX(), photo.getY());
                PictureMarkerSymbol directionMarker = null;
                // Orientation text is matched against the eight compass names in this order, each
                // picking one of the oriation1 to oriation8 icons; text containing none of them
                // leaves the symbol null.
                if (photo.getORIATION().contains("正北")) {
                    directionMarker = new PictureMarkerSymbol(getResources().getDrawable(R.mipmap.oriation1));
                } else if (photo.getORIATION().contains("东北")) {
                    directionMarker = new PictureMarkerSymbol(getResources().getDrawable(R.mipmap.oriation2));
                } else if (photo.getORIATION().contains("正东")) {
                    directionMarker = new PictureMarkerSymbol(getResources().getDrawable(R.mipmap.oriation3));
                } else if (photo.getORIATION().contains("东南")) {
                    directionMarker = new PictureMarkerSymbol(getResources().getDrawable(R.mipmap.oriation4));
                } else if (photo.getORIATION().contains("正南")) {
                    directionMarker = new PictureMarkerSymbol(getResources().getDrawable(R.mipmap.oriation5));
                } else if (photo.getORIATION().contains("西南")) {
                    directionMarker = new PictureMarkerSymbol(getResources().getDrawable(R.mipmap.oriation6));
                } else if (photo.getORIATION().contains("正西")) {
                    directionMarker = new PictureMarkerSymbol(getResources().getDrawable(R.mipmap.oriation7));
                } else if (photo.getORIATION().contains("西北")) {
                    directionMarker = new PictureMarkerSymbol(getResources().getDrawable(R.mipmap.oriation8));
                }
                // The full photo list is serialised for every marker, so PhotoActivity receives
                // all photos whichever marker was tapped.
                String photosJson = JsonUtils.toJson(photos);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("URL", photo.getImgUrl());
                map.put("PHOTONAME", photo.getPHOTONAME());
                map.put("PICKERTIME", photo.getPICKERTIME());
                map.put("PHOTOS", photosJson);
                Graphic graphic = new Graphic(point, directionMarker, map);
                photoLayer.addGraphic(graphic);
            }
            // Replaces the padded extent set by loadPolygons with the whole layer's extent, with
            // no padding.
            mapView.setExtent(photoLayer.getFullExtent());
        } catch (Exception e) {
            ToastUtil.showError(e.getMessage());
        }
    }

    /**
     * Builds the base layers for the province stored in preferences, adds photoLayer above them
     * with the tap listener, then draws outlines before markers. A province other than the two
     * handled here leaves the tile-layer fields null, and only photoLayer is added.
     */
    void initMap() {
        //适配两个省
        provinceResolver = new MapSourceConfig(preferences);
        // Layers draw in the order they are added, so here the imagery sits below its labels and
        // the hidden vector layer is on top, ready to be switched on.
        if (provinceResolver.getProvinceName().equals("山东省")) {
            vecLayer = new TdtWmtsTileLayer(PathConfig.sdMapPubUrl, TDTMapServiceType.VEC_C, 6, 18, PathConfig.mapRootDir, PathConfig.offlineMapDir, false);
            imgLayer = new WmtsTiledLayer(PathConfig.sdgtDcjsUrl, TDTMapServiceType.IMG_C, 6, 18, PathConfig.mapRootDir, PathConfig.offlineMapDir, false);
            ciaLayer = new WmtsTiledLayer(PathConfig.sdMapRasterDjUrl, TDTMapServiceType.CIA_C, 6, 18, PathConfig.mapRootDir, PathConfig.offlineMapDir, false);
            mapView.addLayer(imgLayer);
            mapView.addLayer(ciaLayer);
            mapView.addLayer(vecLayer);
            imgLayer.setVisible(true);
            ciaLayer.setVisible(true);
            vecLayer.setVisible(false);
        }
        // Imagery, vector, imagery labels and vector labels are added in that order, and only the
        // imagery and its labels start visible.
        if (provinceResolver.getProvinceName().equals("河南省")) {
            vecLayer = new TdtWmtsTileLayer(PathConfig.henanSlTileUrl, TDTMapServiceType.HNVEC_C, 6, 18, PathConfig.mapRootDir, PathConfig.offlineMapDir, false);
            annoLayer = new TdtWmtsTileLayer(PathConfig.tiandituCvaUrl, TDTMapServiceType.HNCVA_C, 6, 18, PathConfig.mapRootDir, PathConfig.offlineMapDir, false);
            imgLayer = new WmtsTiledLayer(PathConfig.tiandituImgUrl, TDTMapServiceType.TDTIMG_C, 6, 18, PathConfig.mapRootDir, PathConfig.offlineMapDir, false);
            ciaLayer = new WmtsTiledLayer(PathConfig.tiandituCiaUrl, TDTMapServiceType.TDTCIA_C, 6, 18, PathConfig.mapRootDir, PathConfig.offlineMapDir, false);
            mapView.addLayer(imgLayer);
            mapView.addLayer(vecLayer);
            mapView.addLayer(ciaLayer);
            mapView.addLayer(annoLayer);
            imgLayer.setVisible(true);
            ciaLayer.setVisible(true);
            annoLayer.setVisible(false);
            vecLayer.setVisible(false);
        }

        // Opens "myDB" version 1, the same database that SpotList reads.
        dbHelper = new DatabaseHelper(this, "myDB", 1);
        SimpleFillSymbol fillSymbol = new SimpleFillSymbol(Color.TRANSPARENT);
        fillSymbol.setOutline(new SimpleLineSymbol(Color.RED, 5));
        SimpleRenderer renderer = new SimpleRenderer(fillSymbol);
        photoLayer.setRenderer(renderer);
        // photoLayer is added after the base layers, so outlines and markers draw above the tiles.
        mapView.addLayer(photoLayer);
        mapView.setOnSingleTapListener(tapListener);
//图斑线添加到图层，然后定位到它的范围
        loadPolygons();
        //点添加到图层
        loadPhotoMarkers();
    }

    /**
     * Continues the pending permission request by calling proceed on it.
     */
    void runCallback(PermissionRequest callback) {
        callback.proceed();
    }

    /**
     * Explains that storage permission is required; the grant button runs
     * PermissionHelper.initMapWithCheck again so the user can be asked once more.
     */
    void showStoragePermissionDialog() {
        Log.e("MainActivity", "onStorageDenied: ActivityStart");
        MessageDialog.getInstance(this)
                .setNotCancelable()
                .setMessage(getString(R.string.permissionMustMsg))
                .setPositiveButton(getString(R.string.shouquan), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionHelper.initMapWithCheck(PrePhotoActivity.this);
                    }
                })
                .setNegativeButton(getString(R.string.quxiao), null)
                .show();
    }

    public void back(View v) {
        finish();
    }

    void showPermissionDeniedDialog() {
        MessageDialog.getInstance(this)
                .configure(getString(R.string.tishi),
                        getString(R.string.permissionMsgNerverShow),
                        android.R.drawable.ic_dialog_info
                )
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_photo);
        ButterKnife.bind(this);
        preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        // Unchecked cast: the "photos" extra must hold a serialisable List of Photo, or
        // loadPhotoMarkers fails when it reads it.
        photos = (List<Photo>) this.getIntent().getSerializableExtra("photos");
        taskCode = getIntent().getStringExtra("TBBH");
        // A missing "TYPE" falls back to 0, which is the JCTB table.
        type = getIntent().getIntExtra("TYPE", 0);
        mapView = new MapView(this);
        mapView = (MapView) findViewById(R.id.map);
        photoLayer = new GraphicsLayer();
        PermissionHelper.initMapWithCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the request code and grant results to PermissionHelper so it can act on them.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Opens PhotoActivity for the first graphic found within 10 pixels of the tap.
     */
    class PhotoTapListener implements OnSingleTapListener {

        @Override
        public void onSingleTap(float x, float y) {
            try {
                Point mapPoint = mapView.toMapPoint(x, y);
                //取点中的第一个要素，打开照片页面
                int[] ids = photoLayer.getGraphicIDs(x, y, 10);
                // A tap with no graphic within the tolerance does nothing, and only graphics that
                // have attributes open the photo screen.
                if (ids != null && ids.length > 0) {
                    Graphic graphic = photoLayer.getGraphic(ids[0]);
                    String[] attributeNames = graphic.getAttributeNames();
                    if (attributeNames != null && attributeNames.length > 0) {
                        Intent intent = new Intent(PrePhotoActivity.this, PhotoActivity.class);
                        // Only marker graphics carry PHOTOS and PHOTONAME; a missing key throws
                        // here, and the catch shows the message as a long toast.
                        intent.putExtra("PHOTOS", graphic.getAttributes().get("PHOTOS").toString());
                        intent.putExtra("PHOTONAME", graphic.getAttributes().get("PHOTONAME").toString());
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                Toast.makeText(PrePhotoActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }
    }
}
