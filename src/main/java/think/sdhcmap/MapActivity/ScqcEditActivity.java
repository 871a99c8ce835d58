/*
 * Lets a field worker edit one survey record: it loads the row matching TBBH, STATE and XZQDM from
 * the table picked by the TYPE extra, shows its fields and saved photos, and writes the edited
 * text, the photo list and a state of 1 back. GPS callbacks keep longitude and latitude current,
 * and an accelerometer and magnetometer listener keeps a direction code and label current; both
 * gate photo taking and saving, together with a 2000 m range check against the record's polygon. A
 * photo starts in launchCamera, which pre-creates the target file and stores the direction label,
 * and finishes in onActivityResult, which adds the thumbnail and writes GPS and direction EXIF
 * tags. The photos list and the imgs grid are kept in the same order, and a deleted photo is
 * written to the database straight away through updatePhotos.
 */
package think.sdhcmap.MapActivity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Line;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.cynezo.ssyxmap.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import json.JsonUtils;
import permissions.dispatcher.PermissionRequest;
import think.sdhcmap.R;
import think.sdhcmap.download.FileUtils;
import think.sdhcmap.geotools.GeometryWkt;
import think.sdhcmap.util.CompassHelper;
import think.sdhcmap.util.LocationHelper;
import think.sdhcmap.util.MapSpot;
import think.sdhcmap.util.PathConfig;
import think.sdhcmap.util.Photo;
import think.sdhcmap.util.Video;

/**
 * Serves as the click listener for the photo and save buttons, which bindViews registers with it.
 */
public class ScqcEditActivity extends Activity implements View.OnClickListener{

    /**
     * ButterKnife.bind fills these fields in onCreate; bindViews later looks several of them up
     * again by the same ids.
     */
    @Bind(R.id.tv_TBBH)
    TextView tvTBBH;
    @Bind(R.id.tv_state)
    TextView tvState;
    @Bind(R.id.tv_show)
    TextView tvShow;
    @Bind(R.id.tv_oriation)
    TextView tvOriation;
    @Bind(R.id.tv_oriation1)
    TextView tvOriation1;
    @Bind(R.id.tv_gps)
    TextView tvgps;
    @Bind(R.id.tv_wtbl)
    TextView tvWtbl;
    @Bind(R.id.et_wtbl)
    EditText etWtbl;
    @Bind(R.id.et_wtms)
    EditText etWtms;
    @Bind(R.id.bt_photo)
    ImageButton btPhoto;
    @Bind(R.id.images)
    LinearLayout images;
    @Bind(R.id.et_BZ)
    EditText etBZ;
    @Bind(R.id.imgs)
    GridLayout imgs;
    @Bind(R.id.bt_save)//保存
            Button btSave;//
    @Bind(R.id.bt_back)//返回
            ImageButton btBack;
    /**
     * Created in onCreate with the pattern yyyy_MM_dd_HH_mm_ss. Its output goes into photo and
     * video file names as well as PICKERTIME, video timestamps and HCSJ, so it has to stay usable
     * in a file name.
     */
    SimpleDateFormat dateFormat;
    private static String savePathKey = "SAVEPATH";

    //屏幕宽高
    private int screenWidth;
    /**
     * After onCreate, screenWidth holds the smaller of the display's two sides, so grid cells
     * sized from it fit in either orientation.
     */
    private int screenHeight;//

    /**
     * Indexed by the record's STATE, so 0, 1 and 2 are the only values that can be shown;
     * saveRecord sets 1, which shows 已核查.
     */
    private static final String[] stateLabels = {"未核查", "已核查", "已上传"};

    private String timestamp;
    /**
     * Static so that the static loadSpotByType can read it. onCreate sets it from the TYPE extra,
     * and each value from 3 to 9 selects one table and one photo directory.
     */
    private static int mapType;
    private SharedPreferences userPrefs;
    private int userId;
    /**
     * Display rotation read in onCreate and passed to the compass helper on every accelerometer
     * event.
     */
    private int rotation;
    String tbbh;
    /**
     * STATE extra, used only to find the row; saveRecord always writes 1 regardless of it.
     */
    private int state = 0;
    private String regionCode = "";
    private DatabaseHelper dbHelper;//
    /**
     * Replaced in onCreate by the loaded row; when no row matches, the screen closes before any
     * method here dereferences it.
     */
    private MapSpot spot = new MapSpot();
    private SensorManager sensorManager;

    private MediaPlayer mediaPlayer = null;
    private MediaRecorder mediaRecorder = null;
    /**
     * Changed only by stopRecord, which sets it to STOPPED.
     */
    private MediaRecorderState recorderState = MediaRecorderState.STOPPED;
    private final String logTag = "Edit ";//

    /**
     * Set by launchCamera; for request 12, onActivityResult uses it to add the photo, or to delete
     * the empty file when the camera returns without success.
     */
    private String currentPicPath = "";//当前tbbh+时间戳命名的文件
    private String tbbhCopy = "";
    //视频编辑部分
    //按钮
    private Button startButton;//开始视频采集处理
    private Button pauseButton;
    private Button stopButton;
    private Button videoButton;
    private Button saveButton;
    private ImageButton photoButton;

    /**
     * Looked up in bindViews; addVideo adds one VideoView to it for each picked video.
     */
    private GridLayout videoGrid;

    /**
     * Maps type 3 to 9 onto a table name, then selects the rows whose TBBH, STATE and XZQDM match
     * and whose TASKNAME is 市场网清查. Each matching row overwrites spot, so when several match the
     * last one read is returned, and no match returns null. The columns come from
     * MapSpot.cfieldInEdit6, so every column name read below has to appear in that array.
     */
    public static MapSpot loadSpot(DatabaseHelper dbh, String tbbh, int type, int state, String xzqdm) {
        MapSpot spot = null;
        SQLiteDatabase db = dbh.getReadableDatabase();//读写
        String tablename = "";
        //query()参数依次是表名、列名、where约束条件、where中占位符提供具体的值、指定group by的列、
        // 进一步约束、指定查询结果的排序方式
        String[] cfields = MapSpot.cfieldInEdit6;
        // A type outside 3 to 9 leaves the table name empty.
        if (type == 3) {
            tablename = "jbnthd";
        } else if (type == 4) {
            tablename = "jbntgh";
        } else if (type == 5) {
            tablename = "jbntxzgd";
        } else if (type == 6) {
            tablename = "jbntgdkx";
        } else if (type == 7) {
            tablename = "jbntpdkx";
        } else if (type == 8) {
            tablename = "qydc";
        } else if (type == 9) {
            tablename = "scqc";
        }
        // STATE is bound as its decimal text, e.g. state 1 is passed as "1".
        Cursor cursor = db.query(tablename, cfields,
                "TBBH=? and STATE=? and XZQDM=? and TASKNAME='市场网清查'", new String[]{tbbh, "" + String.valueOf(state), xzqdm}, null, null, null);
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                spot = new MapSpot();
                spot.setTBBH(cursor.getString(cursor.getColumnIndex("TBBH")));
                spot.setShowString(cursor.getString(cursor.getColumnIndex("showString")));
                spot.setTYPE(cursor.getString(cursor.getColumnIndex("TYPE")));
                spot.setHCSJ(cursor.getString(cursor.getColumnIndex("HCSJ")));//
                spot.setSTATE(cursor.getInt(cursor.getColumnIndex("STATE")));
                spot.setBZ(cursor.getString(cursor.getColumnIndex("BZ")));
                spot.setPHOTOS(cursor.getString(cursor.getColumnIndex("PHOTOS")));
                spot.setVIDEOS(cursor.getString(cursor.getColumnIndex("VIDEOS")));
                spot.setHCR(cursor.getString(cursor.getColumnIndex("HCR")));
                spot.setSHAPE(cursor.getString(cursor.getColumnIndex("SHAPE")));
                spot.setApprove(cursor.getString(cursor.getColumnIndex("APPROVE")));
                spot.setWTBL(cursor.getString(cursor.getColumnIndex("WTBL")));
                spot.setWTMS(cursor.getString(cursor.getColumnIndex("WTMS")));
            }
            cursor.close();
            db.close();
        }

        return spot;
    }

    /**
     * Runs the same query as loadSpot, except that the table follows the static mapType field
     * instead of an argument; onCreate loads its record through this one.
     */
    public static MapSpot loadSpotByType(DatabaseHelper dbh, String tbbh, int state, String xzqdm) {
        MapSpot spot = null;
        SQLiteDatabase db = dbh.getReadableDatabase();//读写
        String tablename = "";
        //query()参数依次是表名、列名、where约束条件、where中占位符提供具体的值、指定group by的列、
        // 进一步约束、指定查询结果的排序方式
        String[] cfields = MapSpot.cfieldInEdit6;
        if (mapType == 3) {
            tablename = "jbnthd";
        } else if (mapType == 4) {
            tablename = "jbntgh";
        } else if (mapType == 5) {
            tablename = "jbntxzgd";
        } else if (mapType == 6) {
            tablename = "jbntgdkx";
        } else if (mapType == 7) {
            tablename = "jbntpdkx";
        } else if (mapType == 8) {
            tablename = "qydc";
        } else if (mapType == 9) {
            tablename = "scqc";
        }
        Cursor cursor = db.query(tablename, cfields,
                "TBBH=? and STATE=? and XZQDM=? and TASKNAME='市场网清查'", new String[]{tbbh, "" + String.valueOf(state), xzqdm}, null, null, null);
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                spot = new MapSpot();
                spot.setTBBH(cursor.getString(cursor.getColumnIndex("TBBH")));
                spot.setShowString(cursor.getString(cursor.getColumnIndex("showString")));
                spot.setTYPE(cursor.getString(cursor.getColumnIndex("TYPE")));
                spot.setHCSJ(cursor.getString(cursor.getColumnIndex("HCSJ")));//
                spot.setSTATE(cursor.getInt(cursor.getColumnIndex("STATE")));
                spot.setBZ(cursor.getString(cursor.getColumnIndex("BZ")));
                spot.setPHOTOS(cursor.getString(cursor.getColumnIndex("PHOTOS")));
                spot.setVIDEOS(cursor.getString(cursor.getColumnIndex("VIDEOS")));
                spot.setHCR(cursor.getString(cursor.getColumnIndex("HCR")));
                spot.setSHAPE(cursor.getString(cursor.getColumnIndex("SHAPE")));
                spot.setApprove(cursor.getString(cursor.getColumnIndex("APPROVE")));
                spot.setWTBL(cursor.getString(cursor.getColumnIndex("WTBL")));
                spot.setWTMS(cursor.getString(cursor.getColumnIndex("WTMS")));
            }
            cursor.close();
            db.close();
        }

        return spot;
    }

    /**
     * The position is looked up at tap time, because deleting an earlier photo shifts the later
     * ones. The children of imgs and the photos list must stay in the same order.
     */
    private void bindPhotoClick(final ImageView imageView, final int index) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = imgs.indexOfChild(imageView);

                LayoutInflater inflater = LayoutInflater.from(ScqcEditActivity.this);
                View dialogView = inflater.inflate(R.layout.dialog_photo_entry, null);
                final AlertDialog dialog = new AlertDialog.Builder(ScqcEditActivity.this).create();
                ImageView largeImage = (ImageView) dialogView.findViewById(R.id.large_image);
                Button bt_back = (Button) dialogView.findViewById(R.id.img_back);
                Button bt_del = (Button) dialogView.findViewById(R.id.img_delete);
                TextView tv_ori = (TextView) dialogView.findViewById(R.id.img_oration);
                // Shows the orientation text stored with this photo and reuses the thumbnail's
                // drawable, so the file is not decoded again for the enlarged view.
                tv_ori.setText(photos.get(position).getORIATION());
                largeImage.setImageDrawable(imageView.getDrawable());
                dialog.setView(dialogView);
                dialog.show();
                // A tap anywhere on the dialog content closes it, just like the back button.
                dialogView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                bt_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The file, the thumbnail, the list entry and the stored PHOTOS JSON
                            // are removed together. Any exception is shown as a toast and the
                            // dialog still closes.
                            fileStorage.deleteFile(photos.get(position).getImgUrl());//将文件也删除
                            imgs.removeViewAt(position);
                            // For example, with three photos, deleting position 0 moves the other
                            // two to 0 and 1 in both the grid and the list, so a later tap on
                            // either still finds the matching Photo.
                            photos.remove(position);
                            updatePhotos(dbHelper);// 更新数据库
                        } catch (Exception ex) {
                            ToastUtil.showError(ex.getMessage());
                        }
                        dialog.cancel();
                    }
                });
                bt_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

            }
        });
    }

    /**
     * Scratch bitmap set by addPhoto and addCapturedPhoto just before it goes into a new
     * ImageView.
     */
    private Bitmap bitmap;
    FileUtils fileStorage = new FileUtils();//文件操作
    /**
     * Holds one Photo per child of imgs, in the same order; saveRecord and updatePhotos serialise
     * it as the PHOTOS JSON.
     */
    private List<Photo> photos;
    private List<Video> videos;

    /**
     * Incremented on every launchCamera call that gets a directory, including calls that then open
     * no camera.
     */
    private int picCount = 0;
    /**
     * Stays 0 until a last-known location or a GPS fix arrives, which the thresholds in onClick
     * (below 3) and saveRecord (below 1) treat as having no location.
     */
    private double longitude;
    private double latitude;
    /**
     * Updated on every accelerometer event; updateOrientation reads its heading.
     */
    private CompassHelper orientationHelper = new CompassHelper();

    private final int sensorDelay = SensorManager.SENSOR_DELAY_UI;
    /**
     * These arrays are overwritten in place from sensor events and handed to the compass helper,
     * so the helper sees the latest value from each sensor.
     */
    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];
    /**
     * Buffers passed to the compass helper on every update.
     */
    private float[] rotationMatrix = new float[9];
    private float[] remapMatrix = new float[9];
    /**
     * Latest direction label; launchCamera refuses to start while it is empty and copies it into
     * pendingOrientation before launching.
     */
    private String orientationText = "";
    /**
     * Direction label captured when the camera was launched; addCapturedPhoto stores it as the
     * photo's ORIATION, which saveRecord requires to be non-empty.
     */
    private String pendingOrientation = "";
    private String northCode = "";

    // 将度数转换为EXIF所需的"度/1,分/1,秒/1"格式
    private String toExifRational(double value) {
        // Minutes and seconds are truncated, not rounded, and lose their sign, so only the degree
        // part carries it. For 36.6512: 0.6512 × 60 = 39.072 gives 39 minutes, and 0.072 × 60 =
        // 4.32 gives 4 seconds, so the result is 36/1,39/1,4/1. For -36.6512 the result is
        // -36/1,39/1,4/1.
        double tempValue = (value - (int) value) * 60;
        String minute = "";
        if ((int) tempValue < 0) {
            minute = (int) tempValue * -1 + "";
        } else {
            minute = (int) tempValue + "";
        }
        double second = (tempValue - (int) tempValue) * 60;
        String degreePart = (int) value + "/1";
        String minutePart = minute + "/1";
        String secondPart = "";
        if (second < 0) {
            secondPart = (int) second * -1 + "";
        } else {
            secondPart = (int) second + "";
        }
        secondPart += "/1";
        return degreePart + "," + minutePart + "," + secondPart;

    }

    /**
     * 在gps照片信息中写入方向，gps信息等信息
     *
     * @param path      照片路径
     * @param latitude  纬度
     * @param longitude 经度
     * @param ori       方向
     */
    private void writeExifGps(String path, double latitude, double longitude, String directionCode) {
        File myfile = new File(path);
        // A missing file is skipped without any message, and so is any exception while reading or
        // saving the tags.
        if (!myfile.exists()) {
            return;
        }

        try {

            ExifInterface exifInterface = new ExifInterface(path);
            String gpsLatitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String gpsLongitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            // Coordinates are written only when both the latitude and longitude tags are absent,
            // so values the camera already wrote are kept. The references are fixed to N and E.
            if (gpsLatitude == null && gpsLongitude == null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toExifRational(latitude));
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toExifRational(longitude));
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            }
            // The activity passes a direction code from "1" (north) to "8" (northwest), clockwise,
            // or empty. It goes in as the sector's centre heading from magnetic north, e.g. "3" as
            // 90/1; the orientation tag stays as the camera wrote it, and an empty code writes
            // nothing.
            if (directionCode.matches("[1-8]")) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION, (Integer.parseInt(directionCode) - 1) * 45 + "/1");
                exifInterface.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION_REF, "M");
            }
            // Writes the changed tags back into the JPEG file itself.
            exifInterface.saveAttributes();

        } catch (Exception e) {

        }

    }

    /**
     * Rebuilds one saved photo. A missing file still gets an entry, shown with the not_exist
     * placeholder, so the stored list keeps its length. The x and y arguments are
     * passed to the Photo constructor in the same order they were read back, so a stored entry
     * round-trips unchanged.
     */
    private void addPhoto(String picPath, String photoName, String pickertime, Double x, Double y, String oriation) {

        // A null path returns before any entry is added, so unlike a missing file it does shorten
        // the rebuilt list.
        if (picPath == null) {
            ToastUtil.showError("图片路径为空！");
            return;
        }
        if (!new File(picPath).exists()) {
            ToastUtil.showError("图片文件丢失！");
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.not_exist);
        } else {
            // Decodes through the file helper, passing 800 and 800 as the requested size.
            bitmap = fileStorage.decodeSampledBitmap(picPath, picPath, 800, 800);
        }

        try {
            ExifInterface exifInterface = new ExifInterface(picPath);
            String model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
            String width = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            String height = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            String tLatitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String tLongitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("picPath", picPath);
        final ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(bitmap);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        // Each cell is a seventh of the narrower screen side, using integer division, e.g. 1080 /
        // 7 = 154 px square.
        params.width = screenWidth / 7;//横向字段的数目
        params.height = screenWidth / 7;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The listener is attached before the view joins the grid; that order is fine because the
        // position is only looked up when the thumbnail is tapped.
        bindPhotoClick(imageView, photos.size());
        //添加相应的控件
        //图片拍摄时间
        Photo photo = new Photo(picPath, photoName, pickertime, x, y, oriation);
        imgs.addView(imageView);

        // Added right after the view so that imgs and photos grow together.
        photos.add(photo);

    }

    /**
     * Needs bindViews to have run, because it uses videoGrid and videoButton. The stored timestamp
     * and coordinates are the values at the moment the video is added, not values read from the
     * file.
     */
    private void addVideo(String videoPath) {

        VideoView videoView = new VideoView(this);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        Log.e(logTag, screenWidth + " screenWidth" + screenHeight);
        // Video cells are a third of the narrower side, e.g. 1080 / 3 = 360 px.
        params.width = screenWidth / 3;//横向字段的数目
        params.height = screenWidth / 3;
        videoView.setLayoutParams(params);
        Uri uri = Uri.parse(videoPath);

        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(uri);
        // The name is the text after the last slash, e.g. a path ending /A1-x.mp4 gives A1-x.mp4.
        String videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
        timestamp = dateFormat.format(new java.sql.Date(System.currentTimeMillis()));
        Video video = new Video(videoPath, videoName, timestamp, longitude, latitude);

        videoGrid.addView(videoView);
        videos.add(video);
        // The video button becomes visible once at least one video has been added.
        videoButton.setVisibility(View.VISIBLE);


    }

    /**
     * Registers one listener at UI rate for the accelerometer, the magnetometer and the gyroscope.
     * Gyroscope events fall into the listener's default branch, so only the first two have any
     * effect.
     */
    private void registerSensors() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), sensorDelay);
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), sensorDelay);
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), sensorDelay);
    }

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            // A magnetometer event only stores the field. The compass helper and the label are
            // refreshed on the next accelerometer event, which then uses the latest values of
            // both.
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    for (int i = 0; i < 3; i++) {
                        gravity[i] = event.values[i];
                    }
                    // The compass helper must be fed before updateOrientation reads its heading.
                    orientationHelper.updateOrientation(ScqcEditActivity.this, rotation, remapMatrix, rotationMatrix, gravity, geomagnetic);
                    updateOrientation();

                    break;

                case Sensor.TYPE_MAGNETIC_FIELD:
                    for (int i = 0; i < 3; i++) {
                        geomagnetic[i] = event.values[i];
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Set to one of "1" to "8" once a heading falls into a sector, and empty before that;
     * onActivityResult passes its value at return time to writeExifGps.
     */
    private String directionCode = "";//照片方向
    private int unusedCount = 0;

    // 直接使用传感器数组的监听器，未注册
    final SensorEventListener fallbackSensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic = event.values;
            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                gravity = event.values;
            }
            updateOrientation();
        }
    };

    /**
     * Chooses a code from 1 to 8 and a label from orientationHelper.heading, taken in degrees from
     * -180 to 180. The sectors are tested in order, so a shared edge goes to the earlier test: 15
     * gives 2, 105 gives 3, 180 gives 5 and -165 gives 6. A heading that matches no test keeps the
     * previous code and label. The azimuth computed locally is only logged, apart from picking
     * between the two south labels.
     */
    private void updateOrientation() {

        float[] values = new float[3];
        // This local matrix hides the rotation field; the display rotation is not used in this
        // method.
        float[] rotation = new float[9];
        SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic);
        SensorManager.getOrientation(rotation, values);
        values[0] = (float) Math.toDegrees(values[0]);
        Log.i(logTag, values[0] + "");
        if (orientationHelper.heading >= -15 && orientationHelper.heading < 15) {

            Log.i(logTag, "正北");
            directionCode = "1";//正北
            if (orientationHelper.heading >= 0) {
                orientationText = "角度:" + Float.toString(orientationHelper.heading) + "方向:正北";
            } else {
                orientationText = "角度:" + Float.toString(orientationHelper.heading) + "方向:正北";
            }

            tvOriation.setText(orientationText);
        } else if (orientationHelper.heading >= 15 && orientationHelper.heading < 75) {
            Log.i(logTag, "东北");
            directionCode = "2";
            orientationText = "角度:" + Float.toString(orientationHelper.heading) + "方向:东北";
            tvOriation.setText(orientationText);

        } else if (orientationHelper.heading >= 75 && orientationHelper.heading <= 105) {
            Log.i(logTag, "正东");
            directionCode = "3";
            orientationText = "角度:" + Float.toString(orientationHelper.heading) + "方向:正东";
            tvOriation.setText(orientationText);
        } else if (orientationHelper.heading >= 105 && orientationHelper.heading < 165) {
            Log.i(logTag, "东南");
            directionCode = "4";
            orientationText = "角度:" + Float.toString(orientationHelper.heading) + "方向:东南";
            tvOriation.setText(orientationText);

        } else if ((orientationHelper.heading >= 165 && orientationHelper.heading <= 180)
                || (orientationHelper.heading >= -180 && orientationHelper.heading < -165)) {
            Log.i(logTag, "正南");
            directionCode = "5";
            //正南的编码为5
            if (values[0] > 0) {
                orientationText = "角度:" + Float.toString(orientationHelper.heading) + "方向:正南";
            } else {
                orientationText = "角度:" + Float.toString(orientationHelper.heading) + "方向:正南";
            }

            tvOriation.setText(orientationText);

        } else if (orientationHelper.heading >= -165 && orientationHelper.heading < -105) {
            Log.i(logTag, "西南");
            directionCode = "6";
            orientationText = "角度:" + Float.toString(orientationHelper.heading) + "方向:西南";
            tvOriation.setText(orientationText);

        } else if (orientationHelper.heading >= -105 && orientationHelper.heading < -75) {
            Log.i(logTag, "正西");
            directionCode = "7";
            orientationText = "角度:" + Float.toString(orientationHelper.heading) + "方向:正西";
            tvOriation.setText(orientationText);
        } else if (orientationHelper.heading >= -75 && orientationHelper.heading < -15) {
            Log.i(logTag, "西北");
            directionCode = "8";
            orientationText = "角度:" + Float.toString(orientationHelper.heading) + "方向:西北";
            tvOriation.setText(orientationText);
        }
    }

    /**
     * “停止”按钮处理逻辑
     */
    private void stopRecord() {
        // Stops and releases the recorder, then makes start and pause clickable again and greys
        // out stop. Any exception is shown as a toast, and the buttons are left as they were.
        try {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
            recorderState = MediaRecorderState.STOPPED;
            pauseButton.setClickable(true);
            pauseButton.setTextColor(Color.BLACK);
            startButton.setClickable(true);
            startButton.setTextColor(Color.BLACK);
            stopButton.setClickable(false);
            stopButton.setTextColor(0xff666666);

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showError("start  failed! IOException");
        }
    }

    /**
     * Path of the last picked video: the copy when copying succeeded, otherwise the original path.
     */
    private String selectedPath = "";
    private String[] pathsArray = new String[4];

    private String extraText = "";


    /**
     * 开始位置更新
     */
    public void startLocationUpdates() {
        // The last known location seeds the coordinates, so the checks in onClick and saveRecord
        // can pass before the first GPS fix arrives. Each later fix overwrites the coordinates and
        // the label. An exception from the helper becomes a toast and leaves the coordinates
        // unchanged.
        try {
            LocationHelper.showGpsDialog(this);
            Location lastLocation = LocationHelper.getLastLocation(this);
            if (lastLocation != null) {
                latitude = lastLocation.getLatitude();// 纬度
                longitude = lastLocation.getLongitude();// 经度
                tvgps.setText("经度:" + longitude + "   纬度:" + latitude);
            }
            // Only the GPS provider is requested; back and onDestroy stop these updates.
            LocationHelper.requestUpdates(this, LocationManager.GPS_PROVIDER, new LocationHelper.LocationCallback() {
                @Override
                public void onLocation(Location location) {
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        tvgps.setText("经度:" + longitude + "   纬度:" + latitude);
                    }
                }
            });
        } catch (Exception ex) {
            ToastUtil.showError(ex.toString());
        }
    }

    /**
     * Continues the permission request at once without showing any explanation.
     */
    void showStorageRationale(PermissionRequest callback) {
        callback.proceed();
    }

    /**
     * Order matters here. mapType must be set before loadSpotByType, and spot must be loaded
     * before bindViews dereferences it. If no row matches, the screen closes with a toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scqc_edit);

        ButterKnife.bind(this);

        try {

            // The display rotation is read once, so a later rotation of the screen does not update
            // it.
            WindowManager windowManager = ((WindowManager) this.getSystemService(this.WINDOW_SERVICE));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                rotation = windowManager.getDefaultDisplay().getOrientation();
            } else {
                rotation = windowManager.getDefaultDisplay().getRotation();
            }

            //全屏显示
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ButterKnife.bind(this);
            Display display = this.getWindowManager().getDefaultDisplay();
            android.graphics.Point outSize = new android.graphics.Point();
            display.getSize(outSize);
            // The value from getSize is overwritten on the next lines by getWidth and getHeight,
            // and the width is then capped by the height, e.g. 1920 × 1080 in landscape leaves
            // screenWidth at 1080.
            screenWidth = outSize.x > outSize.y ? outSize.y : outSize.x;
            Log.e(logTag, outSize.x + " outSize " + outSize.y + "  display.getWidth()=" + display.getWidth());
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();

            if (screenWidth > screenHeight) {
                screenWidth = screenHeight;
            }




            // Initialised before the first toast this method can show, including the
            // missing-record warning.
            ToastUtil.getInstance().init(this);
            userPrefs = getSharedPreferences("userInfo", MODE_PRIVATE);
            userId = userPrefs.getInt("USER_ID", 0);
            tbbh = getIntent().getStringExtra("TBBH");//
            mapType = getIntent().getIntExtra("TYPE", 0);//图斑类型，决定所用的表

            regionCode = getIntent().getStringExtra("XZQDM");//地区编码
            // Defaults to 0 when the extra is absent, so such a call can only find rows whose
            // STATE is 0.
            state = getIntent().getIntExtra("STATE", 0);//图斑的状态
            // The lists have to exist before bindViews loads the saved photos into them.
            photos = new ArrayList<>();
            videos = new ArrayList<>();
            dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
            dbHelper = new DatabaseHelper(this, "myDB", 1);
            spot = loadSpotByType(dbHelper, tbbh, state, regionCode);
            if (spot == null) {
                ToastUtil.showWarn("没有图斑数据!");
                finish();
                return;
            }

            // Sensors and location start only after a record has loaded; the early return above
            // skips both, which is why onDestroy checks sensorManager for null.
            bindViews();
            registerSensors();
            startLocationUpdates();

        } catch (Exception ex) {
            // Any exception during setup is shown as a toast, and the screen stays open with
            // whatever was set up before it.
            ToastUtil.showError(ex.getMessage());
        }

    }

    private void bindViews() {

        // Needs spot to be non-null. It wires only the photo and save buttons, fills the header
        // from spot, and then loads the saved fields and photos.
        etBZ = (EditText) findViewById(R.id.et_BZ);
        tvOriation = (TextView) findViewById(R.id.tv_oriation);
        tvTBBH = (TextView) findViewById(R.id.tv_TBBH);
        tvState = (TextView) findViewById(R.id.tv_state);
        tvShow = (TextView) findViewById(R.id.tv_show);
        photoButton = (ImageButton) findViewById(R.id.bt_photo);
        etWtbl = (EditText) findViewById(R.id.et_wtbl);
        etWtms = (EditText) findViewById(R.id.et_wtms);


        imgs = (GridLayout) findViewById(R.id.imgs);
        videoGrid = (GridLayout) findViewById(R.id.videos);
        videoButton = (Button) findViewById(R.id.bt_video);
        saveButton = (Button) findViewById(R.id.bt_save);
        photoButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        tvTBBH.setText(spot.getTBBH());
        // STATE 0, 1 or 2 selects its label; any other value throws, and onCreate's catch shows
        // that as a toast.
        tvState.setText(stateLabels[spot.getSTATE()]);
        tvShow.setText(spot.getShowString());
        // Called last because it uses imgs, the edit texts and screenWidth, all of which are set
        // by then.
        loadSavedPhotos();

    }

    private void loadSavedPhotos() {
        // The literal text "null" in WTBL or WTMS counts as no value and leaves the field empty.
        if (spot.getWTBL() != null && !spot.getWTBL().equals("null")) {
            etWtbl.setText(spot.getWTBL().toString());
        }
        if (spot.getWTMS() != null && !spot.getWTMS().equals("null")) {
            etWtms.setText(spot.getWTMS().toString());
        }
        etBZ.setText(spot.getBZ());
        try {
            // A null PHOTOS value or "[]" skips parsing. A JSONException is only printed, leaving
            // whatever photos were added before it.
            if (spot.getPHOTOS() != null && !spot.getPHOTOS().equals("[]")) {
                JSONArray array = new JSONArray(spot.getPHOTOS());
                Photo[] savedPhotos = JsonUtils.fromJsonArray(array, Photo.class);
                for (int i = 0; i < savedPhotos.length; i++) {
                    // Each saved photo goes through addPhoto in stored order, so grid positions
                    // match list indexes, and the stored coordinates and orientation are kept.
                    addPhoto(savedPhotos[i].getImgUrl(), savedPhotos[i].getPHOTONAME(), savedPhotos[i].getPICKERTIME(), savedPhotos[i].getX(), savedPhotos[i].getY(), savedPhotos[i].getORIATION());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Validates in a fixed order and stops at the first failure with a warning: not already
     * approved, a location fix, within range, WTMS present, WTBL present and all digits, at least
     * one photo, no quotes, and orientation text on every photo. It then copies the form into
     * spot, serialises spot to JSON, reads the six fields back from that JSON, and writes them
     * with STATE 1 in one transaction before closing the screen.
     */
    private void saveRecord() throws JSONException, IOException {
        if (spot.getApprove() != null) {
            if (spot.getApprove().equals("通过")) {
                ToastUtil.showWarn("以上传并审核通过，不可再编辑保存！");
                return;
            }
        }
        // A longitude below 1 is taken to mean no fix, because it starts at 0; the photo button
        // uses 3 as its threshold.
        if (longitude < 1) {
            ToastUtil.showWarn("无法获得定位信息，请检查GPS是否开启，并处于空旷室外。");
            return;
        }

        if (!isWithinRange()) {
            ToastUtil.showWarn("您的位置超出图斑2000米范围!无法保存!");
            return;
        }

        if (etWtms.getText().toString().equals("")) {
            ToastUtil.showWarn("现场情况不能为空!");
            return;
        }
        if (etWtbl.getText().toString().equals("")) {
            ToastUtil.showWarn("动工开发建设占总面积比例不能为空!");
            return;
        }
        // Digits only, so "50" passes while "12.5" and "-5" are rejected.
        if (!isNumeric(etWtbl.getText().toString())) {
            ToastUtil.showWarn("动工开发建设占总面积比例必须为数字类型!");
            return;
        }
        if (photos.size() < 1) {
            ToastUtil.showWarn("请将信息填写完整");
            return;
        }
        if (etWtms.getText().toString().contains("'") || etBZ.getText().toString().contains("'") || etWtms.getText().toString().contains("'")) {
            ToastUtil.showWarn("填报信息不能有单引号!");
            return;
        }
        if (etWtms.getText().toString().contains("\"") || etBZ.getText().toString().contains("\"") || etWtms.getText().toString().contains("\"")) {
            ToastUtil.showWarn("填报信息不能有双引号!");
            return;
        }

        // Loaded photos keep the orientation text they were saved with, so only photos stored with
        // an empty one block the save.
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).getORIATION().equals("")) {
                ToastUtil.showWarn("有的照片没有方向信息，请重新拍照!");
                return;
            }
        }

        //保存数据
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] fields = {"HCSJ", "WTBL", "WTMS", "BZ", "PHOTOS", "VIDEOS"};
        String photosJson = JsonUtils.toJson(photos);//将图片编辑界面的数据转为json

        spot.setBZ(etBZ.getText().toString());//保存备注
        // Written again into the update values below, so the row always ends with state 1.
        spot.setSTATE(1);//修改状态
        if (etWtms.getText() != null) {
            spot.setWTMS(etWtms.getText().toString());
        }
        if (etWtbl.getText() != null) {
            spot.setWTBL(etWtbl.getText().toString());
        }
        spot.setPHOTOS(photosJson);
        // When no video was added in this session, VIDEOS keeps the value loaded with the record.
        if (videos.size() > 0) {
            spot.setVIDEOS(JsonUtils.toJson(videos));//
        }
        spot.setTYPE(mapType + "");
        // Check time in the yyyy_MM_dd_HH_mm_ss pattern.
        spot.setHCSJ(dateFormat.format(new java.sql.Date(System.currentTimeMillis())));
        Log.e(logTag, " && " + JsonUtils.toJson(spot));
        db.beginTransaction();
        // The column values are read from spot's JSON rather than from the widgets, so each name
        // in fields must be a key in that JSON; a missing key throws JSONException, which onClick
        // only prints.
        JSONObject object = new JSONObject(JsonUtils.toJson(spot));//修改后的图斑
        ContentValues values = new ContentValues();
        for (int i = 0; i < fields.length; i++) {
            values.put(fields[i], object.getString(fields[i]));
            Log.e(logTag, fields[i] + "___" + object.get(fields[i]));
        }
        // STATE is forced to 1, which is "已核查" in stateLabels.
        values.put("STATE", 1);
        if (mapType == 3) {
            // The update matches TBBH, XZQDM and TASKNAME as the load does, not the STATE that the
            // save changes.
            db.update("jbnthd", values, "TBBH=? and XZQDM=? and TASKNAME=?",
                    new String[]{tbbh, regionCode, "市场网清查"});
        } else if (mapType == 4) {
            db.update("jbntgh", values, "TBBH=? and XZQDM=? and TASKNAME=?",
                    new String[]{tbbh, regionCode, "市场网清查"});
        } else if (mapType == 5) {
            db.update("jbntxzgd", values, "TBBH=? and XZQDM=? and TASKNAME=?",
                    new String[]{tbbh, regionCode, "市场网清查"});
        } else if (mapType == 6) {
            db.update("jbntgdkx", values, "TBBH=? and XZQDM=? and TASKNAME=?",
                    new String[]{tbbh, regionCode, "市场网清查"});
        } else if (mapType == 7) {
            db.update("jbntpdkx", values, "TBBH=? and XZQDM=? and TASKNAME=?",
                    new String[]{tbbh, regionCode, "市场网清查"});
        } else if (mapType == 8) {
            db.update("qydc", values, "TBBH=? and XZQDM=? and TASKNAME=?",
                    new String[]{tbbh, regionCode, "市场网清查"});
        } else if (mapType == 9) {
            db.update("scqc", values, "TBBH=? and XZQDM=? and TASKNAME=?",
                    new String[]{tbbh, regionCode, "市场网清查"});
        }

        // Commits, closes the database and finishes the screen, so the success toast is the only
        // feedback.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        ToastUtil.showSuccess("保存成功！");
        finish();
    }

    //拍照
    private void capturePhoto() {
        // The camera is started through the permission helper rather than directly.
        ScqcEditPermissionHelper.requestCamera(this);
    }

    /**
     * A position inside the shape is in range. Outside it, distance is measured from the current
     * position to each polygon vertex only, in degree units times 100000, taking one degree as
     * about 100 km. For example, a vertex 0.015 degrees away gives 1500, which is within range.
     */
    private boolean isWithinRange() {
        Polygon polygon = (Polygon) GeometryWkt.fromWkt(spot.getSHAPE());
        Point point = new Point(longitude, latitude);
        // Containment alone is enough; the vertex loop below can only turn a false result into
        // true.
        boolean withinRange = GeometryEngine.contains(polygon, point, null);
        double dist = 0;
        for (int i = 0; i < polygon.getPointCount(); i++) {
            Line line = new Line();
            line.setStart(polygon.getPoint(i));
            line.setEnd(point);
            dist = line.calculateLength2D() * 100000;
            if (dist < 2000) {
                withinRange = true;
                break;
            }
        }
        return withinRange;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_photo://拍照
                // No fix yet, since longitude is still 0 or near it.
                if (longitude < 3) {
                    ToastUtil.showError("无法添加定位信息，请检查GPS是否开启，并处于空旷室外。");
                    return;
                }
                if (!isWithinRange()) {
                    ToastUtil.showWarn("您的位置超出图斑范围2000米！");
                    return;
                }
                // Refuses when exactly ten photos are held.
                if (photos.size() == 10) {
                    ToastUtil.showError("最多十张！");
                    return;
                }
                capturePhoto();
                break;
            case R.id.bt_save:
                try {
                    // JSON and I/O errors from saving are only printed; no toast is shown.
                    saveRecord();
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Builds the same thumbnail as addPhoto, but the record gets the current time and coordinates
     * and the label captured at launch, rather than stored values. The name is the text after the
     * last slash of the path.
     */
    private void addCapturedPhoto(String imagePath) {


        if (imagePath == null) {
            ToastUtil.showError("图片路径为空！");
            return;
        }
        if (!new File(imagePath).exists()) {
            ToastUtil.showError("图片文件丢失！");
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.not_exist);
        } else {
            bitmap = fileStorage.decodeSampledBitmap(imagePath, imagePath, 800, 800);
        }

        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            String model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
            String width = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            String height = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            String tLatitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String tLongitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("picPath", imagePath);
        final ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(bitmap);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = screenWidth / 7;//横向字段的数目
        params.height = screenWidth / 7;

        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        //控件点击事件
        bindPhotoClick(imageView, photos.size());

        //添加相应的控件
        //图片拍摄时间
        String photoName = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length());
        timestamp = dateFormat.format(new java.sql.Date(System.currentTimeMillis()));
        // For example, a photo taken at longitude 117.1 and latitude 36.6 with pendingOrientation
        // "角度:10.0方向:正北" stores exactly those values.
        Photo photo = new Photo(imagePath, photoName, timestamp, longitude, latitude, pendingOrientation);
        imgs.addView(imageView);
        photos.add(photo);
    }

    //向数据库中修改最新的照片值
    public void updatePhotos(DatabaseHelper dbHelper) {
        // Rewrites only the PHOTOS column, matching on TBBH, XZQDM and TASKNAME, so a deletion
        // persists even if the form is never saved. Errors are shown as a toast.
        try {
            String photosJson = JsonUtils.toJson(photos);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("PHOTOS", photosJson);
            if (mapType == 3) {
                db.update("jbnthd", values, "TBBH=? and XZQDM=? and TASKNAME=?",
                        new String[]{tbbh, regionCode, "市场网清查"});
            } else if (mapType == 4) {
                db.update("jbntgh", values, "TBBH=? and XZQDM=? and TASKNAME=?",
                        new String[]{tbbh, regionCode, "市场网清查"});
            } else if (mapType == 5) {
                db.update("jbntxzgd", values, "TBBH=? and XZQDM=? and TASKNAME=?",
                        new String[]{tbbh, regionCode, "市场网清查"});
            } else if (mapType == 6) {
                db.update("jbntgdkx", values, "TBBH=? and XZQDM=? and TASKNAME=?",
                        new String[]{tbbh, regionCode, "市场网清查"});
            } else if (mapType == 7) {
                db.update("jbntpdkx", values, "TBBH=? and XZQDM=? and TASKNAME=?",
                        new String[]{tbbh, regionCode, "市场网清查"});
            } else if (mapType == 8) {
                db.update("qydc", values, "TBBH=? and XZQDM=? and TASKNAME=?",
                        new String[]{tbbh, regionCode, "市场网清查"});
            } else if (mapType == 9) {
                db.update("scqc", values, "TBBH=? and XZQDM=? and TASKNAME=?",
                        new String[]{tbbh, regionCode, "市场网清查"});
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } catch (Exception e) {
            ToastUtil.showError(e.getMessage());
        }


    }

    /**
     * Releases the sensor listener and the location updates before finishing; onDestroy repeats
     * both.
     */
    public void back(View view) {//返回对象
        //后退执行的函数，销毁其中的传感器
        // 取消注册
        sensorManager.unregisterListener(sensorListener);
        LocationHelper.stopUpdates(this);
        this.finish();

    }

    @Override

    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On each press, hides the soft keyboard when the focused view is an EditText and the
        // press lands outside it, then dispatches as usual so the touched view still receives the
        // event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();

            if (isOutsideEditText(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            }

            return super.dispatchTouchEvent(ev);

        }

        // 必不可少，否则所有的组件都不会有TouchEvent了

        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);

    }

    /*判定坐标是否在编辑框区域内 */
    public boolean isOutsideEditText(View view, MotionEvent event) {

        // Returns false when nothing has focus or the focused view is not an EditText. Otherwise
        // it compares the press with the view's rectangle in window coordinates using strict
        // bounds: for left 100 and width 200, x = 150 is inside, while x = 100 or x = 300 counts
        // as outside.
        boolean flag = false;

        if (view != null && (view instanceof EditText)) {

            int[] location = {0, 0};
            view.getLocationInWindow(location);

            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                flag = false;
            } else {
                flag = true;
            }

        }

        return flag;

    }

    public boolean isNumeric(String str) {
        // Accepts digit strings only, including the empty string, which is why saveRecord checks
        // for empty first.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Prepares the output file and starts the camera with request code 12. The file is created
     * empty in the per-type photo directory under tbbh, so onActivityResult can delete it if the
     * capture is cancelled; e.g. TBBH A1 gives A1-yyyy_MM_dd_HH_mm_ss.jpg. Nothing is launched
     * while orientationText is empty, and when the camera permission is missing it is requested
     * instead.
     */
    void launchCamera() {
        File appDir = null;
        if (mapType == 3) {
            appDir = fileStorage.createDirectory(PathConfig.photosJbnthdDir, tbbh);
        } else if (mapType == 4) {
            appDir = fileStorage.createDirectory(PathConfig.photosJbntghDir, tbbh);
        } else if (mapType == 5) {
            appDir = fileStorage.createDirectory(PathConfig.photosJbntxzgdDir, tbbh);
        } else if (mapType == 6) {
            appDir = fileStorage.createDirectory(PathConfig.photosJbntgdkxDir, tbbh);
        } else if (mapType == 7) {
            appDir = fileStorage.createDirectory(PathConfig.photosJbntpdkxDir, tbbh);
        } else if (mapType == 8) {
            appDir = fileStorage.createDirectory(PathConfig.photosQydcDir, tbbh);
        } else if (mapType == 9) {
            appDir = fileStorage.createDirectory(PathConfig.photosScqcDir, tbbh);
        }


        // Also reached for a type outside 3 to 9, because appDir then stays null.
        if (appDir == null) {
            ToastUtil.showWarn("文件夹创建失败！");
            return;
        }
        timestamp = dateFormat.format(new java.sql.Date(System.currentTimeMillis()));
        File mFile = new File(appDir, tbbh + "-" + timestamp + ".jpg");
        try {
            ExifInterface exifInterface = new ExifInterface(mFile.getPath());
            String model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
            String width = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            String height = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            String tLatitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String tLongitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        picCount++;
        try {
            // A file already present for the same second is reused as the target.
            if (!mFile.exists()) {
                mFile.createNewFile();//完全是个空文件
                currentPicPath = mFile.getPath();
                Log.e("picPath", currentPicPath);
            } else {
                currentPicPath = mFile.getPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "文件夹创建失败！" + e.toString(), Toast.LENGTH_SHORT).show();
        }

        // The camera opens only once a direction label exists.
        if (orientationText.equals("")) {
            Toast.makeText(this, "没有方向信息，请重新拍照！", Toast.LENGTH_SHORT).show();
        } else {
            try {
                //获得相机权限
                if (ContextCompat.checkSelfPermission(ScqcEditActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ScqcEditActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
                } else {
                    // Copied right before launch, so the stored label matches the direction at the
                    // moment the camera opened.
                    pendingOrientation = orientationText;
                    Uri imageUri;
                    // From API 24 the file is shared through a FileProvider content URI, because
                    // passing a file URI to another app throws there; the authority has to match
                    // the provider the app declares.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(ScqcEditActivity.this, "think.sdhcmap.MapActivity.fileprovider", mFile);//通过FileProvider创建一个content类型的Uri
                    } else {
                        imageUri = Uri.fromFile(mFile);
                    }

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // Request 12 is handled in onActivityResult.
                    startActivityForResult(intent, 12);
                }
            } catch (Exception ex) {
                ToastUtil.showWarn(ex.getMessage());
            }

        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.jctb_edit, menu);
        return true;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // 取消注册; none when onCreate closed the screen for a missing spot
        if (sensorManager != null)
            sensorManager.unregisterListener(sensorListener);
        LocationHelper.stopUpdates(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both branches defer to the default handling, so the back key closes the screen without
        // calling back(View), and onDestroy does the cleanup.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2 receives a picked video and request 12 the camera result. After the switch,
        // any non-OK result for request 12 deletes the empty file created in advance.
        File appDir = null;
        switch (requestCode) {
            //从相册选取视频
            case 2:
                if (resultCode == RESULT_OK) {
                    String sourcePath = "";
                    // Reads the file-system path from the MediaStore DATA column of the returned
                    // URI.
                    Uri selectedVideo = data.getData();
                    Cursor cursor = getContentResolver().query(selectedVideo,
                            null, null, null, null);
                    if (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                        sourcePath = path;

                        if (mapType == 3) {
                            appDir = fileStorage.createDirectory(PathConfig.photosJbnthdDir, tbbh);
                        } else if (mapType == 4) {
                            appDir = fileStorage.createDirectory(PathConfig.photosJbntghDir, tbbh);
                        } else if (mapType == 5) {
                            appDir = fileStorage.createDirectory(PathConfig.photosJbntxzgdDir, tbbh);
                        } else if (mapType == 6) {
                            appDir = fileStorage.createDirectory(PathConfig.photosJbntgdkxDir, tbbh);
                        } else if (mapType == 7) {
                            appDir = fileStorage.createDirectory(PathConfig.photosJbntpdkxDir, tbbh);
                        } else if (mapType == 8) {
                            appDir = fileStorage.createDirectory(PathConfig.photosQydcDir, tbbh);
                        } else if (mapType == 9) {
                            appDir = fileStorage.createDirectory(PathConfig.photosScqcDir, tbbh);
                        }
                        if (appDir == null) {
                            ToastUtil.showWarn("文件夹创建失败！");
                            // This break leaves the switch, so no video is added.
                            break;
                        }
                        timestamp = dateFormat.format(new java.sql.Date(System.currentTimeMillis()));//最新的时间映射
                        // The copy is named like the photos, tbbh and the timestamp, plus the
                        // source's extension, e.g. a source ending .mp4 for TBBH A1 gives
                        // A1-timestamp.mp4.
                        String videoPath = appDir.getAbsolutePath() + File.separator
                                + tbbh + "-" + timestamp + path.substring(path.lastIndexOf('.'), path.length());
                        // When the copy fails, the video is still added, pointing at the original
                        // path.
                        boolean success = fileStorage.copyFile(sourcePath, videoPath);
                        if (success) {
                            selectedPath = videoPath;
                        } else {
                            selectedPath = sourcePath;
                        }
                        addVideo(selectedPath);

                    }

                }

                break;
            case 12:
                if (resultCode == RESULT_OK) {

                    // The thumbnail is added before the EXIF write, so the grid entry exists even
                    // if the write fails. The EXIF image direction comes from the direction code
                    // current at return time.
                    addCapturedPhoto(currentPicPath);
                    writeExifGps(currentPicPath, latitude, longitude, directionCode);//写入GPS和方向信息

                    try {
                        ExifInterface exifInterface = new ExifInterface(currentPicPath);
                        String model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
                        String width = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                        String height = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                        String tLatitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String tLongitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            default:
                break;
        }
        if (resultCode != RESULT_OK) {//取消拍照时删除预先创建的文件
            switch (requestCode) {
                case 12://拍照
                    // Removes the empty file created in advance, so a cancelled capture leaves
                    // nothing in the photo directory.
                    fileStorage.deleteFile(currentPicPath);
                    break;


            }
        }

    }

    @Override
    public void onPause() {
        // Sensors and GPS stay registered while paused; only back and onDestroy release them.
        super.onPause();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Values for recorderState; stopRecord sets STOPPED.
     */
    private enum MediaRecorderState {STOPPED, RECORDING, PAUSED}

}
