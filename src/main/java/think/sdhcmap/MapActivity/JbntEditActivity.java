/*
 * Lets a worker check one map spot on site and record the result. onCreate reads the TBBH, TYPE,
 * XZQDM and STATE extras and loads the matching row with findSpot. initViews then fills the labels
 * and spinners, and restoreFormValues rebuilds the thumbnails from the stored PHOTOS JSON. While
 * the screen is in front, rawSensorListener keeps directionCode and directionText current and
 * LocationHelper keeps longitude and latitude current; the photo button and saveRecord both depend
 * on these. The static spotType chooses the table, the photo directory and several form rules, so
 * it is set before any of these run.
 */
package think.sdhcmap.MapActivity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import android.location.LocationListener;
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
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Spinner;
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
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import json.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

public class JbntEditActivity extends Activity implements View.OnClickListener {
    private static final String[] stateLabels = {"未核查", "已核查", "已上传"};
    private static String savePathKey = "SAVEPATH";
    /**
     * Static so that the static findSpot can read it; onCreate assigns it from the TYPE extra just
     * before calling findSpot. Only 3 to 8 name a table in findSpot, capturePhoto and saveRecord,
     * and savePhotos also accepts 9.
     */
    static int spotType;
    private final String logTag = "Edit ";
    @Bind(R.id.bt_photo)
    ImageButton btPhoto;
    @Bind(R.id.bt_save)
    Button btSave;
    /**
     * Created in onCreate with one-second resolution and used for HCSJ, photo times and photo file
     * names. Two captures within the same second therefore get the same name, and capturePhoto
     * then reuses the existing file.
     */
    SimpleDateFormat dateFormat;
    @Bind(R.id.et_BZ)
    EditText etBZ;
    @Bind(R.id.et_wtbl)
    EditText etWtbl;
    @Bind(R.id.et_wtms)
    EditText etWtms;
    @Bind(R.id.imgs)
    GridLayout imgs;

    @Bind(R.id.linelayoutwtlb)
    LinearLayout layoutwtbl;
    @Bind(R.id.sfjzlayoyt)
    LinearLayout sfjzlayout;
    @Bind(R.id.spinner_sfjz)
    Spinner spinnerSfjz;
    @Bind(R.id.spinner_jzlc)
    Spinner spinnerjzlc;
    @Bind(R.id.spinner_wtlb)
    Spinner spinnerwtlb;
    @Bind(R.id.tv_oriation)
    TextView tvOriation;
    @Bind(R.id.tv_oriation1)
    TextView tvOriation1;
    @Bind(R.id.tv_show)
    TextView tvShow;
    @Bind(R.id.tv_state)
    TextView tvState;
    @Bind(R.id.tv_TBBH)
    TextView tvTBBH;
    @Bind(R.id.tv_gps)
    TextView tvgps;

    @Bind(R.id.tv_wtbl)
    TextView tvwtbl;
    /**
     * The TBBH extra, used as the key in every update and for photo directories and file names.
     * The TBBH label and the type checks use spot.getTBBH() from the loaded row instead.
     */
    String tbbh;
    SensorEventListener orientationListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Maps a 0 to 360 heading onto the eight direction codes. Each cardinal sector is 30
            // degrees wide and each diagonal one 60, and each bound belongs to the sector below
            // it: 100 falls in (75, 105] and gives "3", and exactly 15 is still "1". A value that
            // matches no branch, such as NaN, keeps the previous code and text.
            float degree = event.values[0];
            if (degree >= 345 || degree <= 15) {
                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "正北");
                directionCode = "1";
                directionText = "角度:" + Float.toString(degree) + "方向:" + "正北";
            } else if (degree > 15 && degree <= 75) {
                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "东北");
                directionCode = "2";
                directionText = "角度:" + Float.toString(degree) + "方向:" + "东北";
            } else if (degree > 75 && degree <= 105) {
                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "正东");
                directionCode = "3";
                directionText = "角度:" + Float.toString(degree) + "方向:" + "正东";
            } else if (degree > 105 && degree <= 165) {
                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "东南");
                directionCode = "4";
                directionText = "角度:" + Float.toString(degree) + "方向:" + "东南";
            } else if (degree > 165 && degree <= 195) {
                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "正南");
                directionCode = "5";
                directionText = "角度:" + Float.toString(degree) + "方向:" + "正南";
            } else if (degree > 195 && degree <= 255) {
                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "西南");
                directionCode = "6";
                directionText = "角度:" + Float.toString(degree) + "方向:" + "西南";
            } else if (degree > 255 && degree <= 285) {
                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "正西");
                directionCode = "7";
                directionText = "角度:" + Float.toString(degree) + "方向:" + "正西";
            } else if (degree > 285 && degree <= 345) {
                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "西北");
                directionCode = "8";
                directionText = "角度:" + Float.toString(degree) + "方向:" + "西北";
            }
            tvOriation.setText(directionText);
            tvgps.setText("经度:" + longitude + "   纬度:" + latitude);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    /**
     * After onCreate this holds the shorter side of the display, so thumbnail sizes do not depend
     * on rotation. Photo thumbnails use a seventh of it and videos a third.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Kept in the same order as the child views of imgs. Both add methods append to both, and the
     * delete handler removes the same index from both, so a thumbnail's position in the grid finds
     * its Photo.
     */
    private List<Photo> photos;
    private List<Video> videos;
    private MediaPlayer mediaPlayer = null;
    private DatabaseHelper dbHelper;
    private MediaRecorder mediaRecorder = null;
    /**
     * onKeyDown reads it to block Back while it is RECORDING. stopRecord sets it back to STOPPED.
     */
    private MediaRecorderState recorderState = MediaRecorderState.STOPPED;
    private Button saveButton, videoButton;
    private Button recordButton, stopButton, pauseButton;
    private String timestamp;
    private ImageButton photoButton;
    private Bitmap bitmap;
    /**
     * Path of the file the camera was told to write. capturePhoto sets it and onActivityResult
     * reads it to add the photo or delete the file, so it has to stay the same between launching
     * the camera and getting the result.
     */
    private String currentPicPath = "";
    private String recordedVideoPath = "";
    private String pickedPath = "";
    private SharedPreferences userPrefs;
    private String[] answers = new String[4];
    /**
     * Position 0, "--", means no answer. restoreFormValues matches the stored SFJZ text against
     * these strings, so renaming an entry stops saved answers from being restored.
     */
    private String[] yesNoOptions = new String[]{"--", "是", "否"};
    /**
     * JZLC is stored as the chosen text. initViews and saveRecord both select position 2, the last
     * entry.
     */
    private String[] checkRoundOptions = new String[]{"--", "第一次", "第二次"};
    /**
     * WTLB is saved as an index into this array, so inserting or reordering entries changes the
     * meaning of rows that were already saved.
     */
    private String[] problemTypes = {"--", "建筑物构筑物及附属设施", "堆放占压",
            "设施农用地", "水渠河流及水工建筑", "山", "海面及沙滩", "道路",
            "采石场及矿坑", "公园绿化", "高尔夫球场用地", "光伏用地", "平整场地", "无问题(耕地)", "其他非耕地"};

    /**
     * Category list for spots whose TBBH contains xzgd but none of the earlier keys. The same rule
     * applies: the stored WTLB is a position here.
     */
    private String[] occupyTypes = {"--", "原地类", "建筑物占用", "道路占用", "水库水面占用", "硬化地面占用", "堆放占用", "采矿占用", "无问题"};
    private String[] percentages = {"0", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};
    /**
     * Creates per-spot photo directories, decodes sampled thumbnails, and copies and deletes media
     * files.
     */
    FileUtils mediaStorage = new FileUtils();
    private int userId;
    private int photoCounter = 0;
    // 加速器、地磁传感器显示
    private float[] accelValues = new float[3];
    private float[] geomagneticValues = new float[3];
    private float[] rotationMatrix = new float[9];
    private float[] inclinationMatrix = new float[9];
    /**
     * "" until the first heading, then "1" to "8". writeExif turns it into the EXIF image
     * direction when a capture returns.
     */
    private String directionCode = "";
    /**
     * Empty until the first sensor reading. While it is empty, capturePhoto will not open the
     * camera.
     */
    private String directionText = "";
    /**
     * Copied from directionText when the camera is launched and stored with the new Photo.
     * saveRecord refuses to save while any photo has an empty direction.
     */
    private String photoDirection = "";
    private String directionLabel = "";
    /**
     * Its heading field is updated from accelerometer readings and drives the sector choice in
     * updateOrientation.
     */
    private CompassHelper orientationHelper = new CompassHelper();
    /**
     * Replaced in onCreate by the row findSpot returns. saveRecord copies the form values into it
     * and then turns it into the column values for the update.
     */
    private MapSpot spot = new MapSpot();
    private String lastDirection = "";
    /**
     * The STATE extra. findSpot matches only a row whose STATE equals it, and it defaults to 0.
     */
    private int savedState = 0;
    /**
     * The XZQDM extra, part of the key in every query and update here.
     */
    private String regionCode = "";

    private int index = 0;
    private final int permissionRequestCode = 2;

    private int displayRotation;

    private void initSensorManager() {

        // Runs from onCreate. onResume registers rawSensorListener on this manager and onPause
        // unregisters it.
        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);

    }

    /**
     * Builds the spot from columns by position, so the order of MapSpot.cfieldInEdit5 must match
     * the constructor's arguments. type picks the table: 3 jbnthd, 4 jbntgh, 5 jbntxzgd, 6
     * jbntgdkx, 7 jbntpdkx and 8 qydc. If no row matches, the result is null.
     */
    public static MapSpot loadSpot(DatabaseHelper helper, String key, int type, int state, String regionCode) {

        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        MapSpot spot = null;
        String tableName = "";
        String[] columns = MapSpot.cfieldInEdit5;
        if (type == 3)
            tableName = "jbnthd";
        else if (type == 4)
            tableName = "jbntgh";
        else if (type == 5)
            tableName = "jbntxzgd";
        else if (type == 6) {
            tableName = "jbntgdkx";
        } else if (type == 7) {
            tableName = "jbntpdkx";
        } else if (type == 8) {
            tableName = "qydc";
        }
        // Only rows of the 例行督察二次核查 task match. TBBH, STATE and XZQDM are passed as bound
        // selection arguments rather than spliced into the SQL.
        Cursor cursor = sqLiteDatabase.query(tableName, columns, "TBBH=? and STATE=? and XZQDM=? and TASKNAME='例行督察二次核查'",
                new String[]{key, "" + String.valueOf(state), regionCode}, null, null, null);
        if (cursor.getCount() == 0) {
        } else {
            // Each row overwrites spot, so when several rows match, the last one is returned.
            while (cursor.moveToNext()) {
                spot = new MapSpot(
                        cursor.getString(0),  //TBBH
                        cursor.getString(1),  //showString
                        cursor.getString(2),  //TYPE
                        cursor.getString(3),  //HCSJ
                        cursor.getInt(4),   //STATE
                        cursor.getString(5),  //BZ
                        cursor.getString(6), //PHOTOS
                        cursor.getString(7), //VIDEOS
                        cursor.getString(8), //HCR
                        cursor.getString(9), //SHAPE
                        cursor.getString(10), //approve
                        cursor.getString(11), //jCBH
                        cursor.getString(12), //jCMJ
                        cursor.getString(13), //wTLB
                        cursor.getString(14), //WTBL
                        cursor.getString(15), //WTMS
                        cursor.getString(16), //SFJZ
                        cursor.getString(17)); //JZLC
            }
            cursor.close();
            sqLiteDatabase.close();
        }
        return spot;
    }


    /**
     * Runs the same query as loadSpot, but takes the table from the static spotType and reads each
     * column by name. Column order therefore does not matter, but every name read below must be
     * among the queried columns: getColumnIndex gives -1 for a missing name, and getString(-1)
     * then fails.
     */
    public static MapSpot findSpot(DatabaseHelper helper, String key, int state, String regionCode) {

        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        MapSpot spot = null;
        String tableName = "";
        String[] columns = MapSpot.cfieldInEdit5;
        // For a spotType outside 3 to 8, tableName stays empty, and the query then has no table to
        // read from.
        if (spotType == 3)
            tableName = "jbnthd";
        else if (spotType == 4)
            tableName = "jbntgh";
        else if (spotType == 5)
            tableName = "jbntxzgd";
        else if (spotType == 6) {
            tableName = "jbntgdkx";
        } else if (spotType == 7) {
            tableName = "jbntpdkx";
        } else if (spotType == 8) {
            tableName = "qydc";
        }
        Cursor cursor = sqLiteDatabase.query(tableName, columns, "TBBH=? and STATE=? and XZQDM=? and TASKNAME='例行督察二次核查'",
                new String[]{key, "" + String.valueOf(state), regionCode}, null, null, null);

        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                spot = new MapSpot();
                spot.setTBBH(cursor.getString(cursor.getColumnIndex("TBBH")));
                spot.setShowString(cursor.getString(cursor.getColumnIndex("showString")));
                spot.setTYPE(cursor.getString(cursor.getColumnIndex("TYPE")));
                spot.setHCSJ(cursor.getString(cursor.getColumnIndex("HCSJ")));
                spot.setSTATE(cursor.getInt(cursor.getColumnIndex("STATE")));
                spot.setBZ(cursor.getString(cursor.getColumnIndex("BZ")));
                spot.setPHOTOS(cursor.getString(cursor.getColumnIndex("PHOTOS")));
                spot.setVIDEOS(cursor.getString(cursor.getColumnIndex("VIDEOS")));
                spot.setHCR(cursor.getString(cursor.getColumnIndex("HCR")));
                spot.setSHAPE(cursor.getString(cursor.getColumnIndex("SHAPE")));
                spot.setApprove(cursor.getString(cursor.getColumnIndex("APPROVE")));
                spot.setJCBH(cursor.getString(cursor.getColumnIndex("JCBH")));
                spot.setJCMJ(cursor.getString(cursor.getColumnIndex("JCMJ")));

                spot.setWTLB(cursor.getString(cursor.getColumnIndex("WTLB")));
                spot.setWTBL(cursor.getString(cursor.getColumnIndex("WTBL")));
                spot.setWTMS(cursor.getString(cursor.getColumnIndex("WTMS")));
                spot.setSFJZ(cursor.getString(cursor.getColumnIndex("SFJZ")));
                spot.setJZLC(cursor.getString(cursor.getColumnIndex("JZLC")));

            }
            cursor.close();
            sqLiteDatabase.close();
        }
        return spot;
    }


    /**
     * Opens a dialog with the tapped thumbnail at full size, its stored direction text and a
     * delete button. Deleting removes the file, the grid child and the Photo at the same position,
     * then writes PHOTOS at once. The stored list therefore matches the screen even if the form is
     * never saved.
     */
    private void bindPhotoClick(final ImageView imageView, final int index) {

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the position may have shifted after earlier deletions
                final int position = imgs.indexOfChild(imageView);
                final View dialogView = LayoutInflater.from(JbntEditActivity.this).inflate(R.layout.dialog_photo_entry, null);

                final AlertDialog dialog = new AlertDialog.Builder(JbntEditActivity.this).create();

                ImageView image = (ImageView) dialogView.findViewById(R.id.large_image);
                Button button = (Button) dialogView.findViewById(R.id.img_back);
                Button deleteButton = (Button) dialogView.findViewById(R.id.img_delete);
                TextView textView = (TextView) dialogView.findViewById(R.id.img_oration);
                textView.setText(photos.get(position).getORIATION());

                // Reuses the thumbnail's sampled drawable instead of decoding the file again.
                image.setImageDrawable(imageView.getDrawable());
                dialog.setView(dialogView);

                dialog.show();

                // Tapping anywhere on the dialog's content closes it, just as the back button
                // does.
                dialogView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The view and the Photo are removed at the same index before
                            // savePhotos serialises photos, so the written JSON no longer holds
                            // the deleted entry.
                            mediaStorage.deleteFile(photos.get(position).getImgUrl());
                            imgs.removeViewAt(position);
                            photos.remove(position);
                            savePhotos(dbHelper);
                        } catch (Exception ex) {

                        }
                        dialog.cancel();
                    }
                });

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
            }
        });

    }

    /**
     * Splits decimal degrees into whole degrees, minutes and seconds, each an EXIF rational over
     * 1, and truncates the seconds. For 116.5 the steps give 116, then 0.5 × 60 = 30 minutes, then
     * 0 seconds: "116/1,30/1,0/1". Only the degrees keep a sign, so -1.5 gives "-1/1,30/1,0/1".
     */
    private String toExifRational(double value) {
        String degStr = String.valueOf((int) value);

        value = value % 1 * 60;
        String minStr = String.valueOf((int) value < 0 ? (int) value * -1 : (int) value);

        value = value % 1 * 60;
        String secStr = String.valueOf((int) value < 0 ? (int) value * -1 : (int) value);
        return degStr + "/1" + "," + minStr + "/1" + "," + secStr + "/1";
    }

    /**
     * Does nothing if the file is missing. GPS tags are written only when the photo has neither
     * latitude nor longitude, so a position already stored by the camera is kept. The refs are set
     * to N and E. The direction code "1" (north) to "8" (northwest), clockwise, goes in as the
     * sector's centre heading from magnetic north, e.g. "3" as 90/1; the orientation tag stays as
     * the camera wrote it, and an empty code writes nothing. Any failure is ignored.
     */
    private void writeExif(String photoPath, double lat, double lon, String directionCode) {
        if (!(new File(photoPath).exists()))
            return;
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(photoPath);
            String oldLat = ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String oldLong = ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String oldphotoOri = ei.getAttribute(ExifInterface.TAG_ORIENTATION);

            if ((oldLat == null) && (oldLong == null)) {

                ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toExifRational(lat));
                ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
                ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toExifRational(lon));
                ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            }
            // matches needs the whole string to be one digit from 1 to 8. Code "8" becomes 7 × 45
            // = 315/1.
            if (directionCode.matches("[1-8]")) {
                ei.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION, (Integer.parseInt(directionCode) - 1) * 45 + "/1");
                ei.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION_REF, "M");
            }
            // saveAttributes rewrites the file; until it runs, the attributes set above exist only
            // in this ExifInterface object.
            ei.saveAttributes();

        } catch (Exception ex) {
        }
    }

    /**
     * Used when restoring saved photos, so it keeps the stored name, time, coordinates and
     * direction text instead of taking current ones. A null path returns before anything is added.
     * A missing file still gets a placeholder thumbnail and keeps its Photo, so that entry stays
     * in PHOTOS on the next save.
     */
    private void addPhotoView(String picPath, String pictureName, String pickertime, Double x, Double y, String photoDirectionCode) {
        if (picPath == null) {
            ToastUtil.showError("图片路径为空！");
            return;
        } else if (!(new File(picPath).exists())) {
            ToastUtil.showError("图片文件丢失！");
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.not_exist);
        } else {
            bitmap = mediaStorage.decodeSampledBitmap(picPath, picPath, 800, 800);
        }

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(picPath);
            String model = ei.getAttribute(ExifInterface.TAG_MODEL);
            String width = ei.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            String length = ei.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            String lat = ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String lon = ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String ori = ei.getAttribute(ExifInterface.TAG_ORIENTATION);

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        Log.e("picPath", picPath);
        ImageView imgView = new ImageView(this);
        imgView.setImageBitmap(bitmap);
        GridLayout.LayoutParams gp = new GridLayout.LayoutParams();

        // Thumbnails are square, a seventh of the shorter screen side; on a 1080-pixel side that
        // is 1080 / 7 = 154 pixels.
        int width = screenWidth;
        int height = screenWidth;
        gp.width = width / 7;
        gp.height = height / 7;

        imgView.setLayoutParams(gp);

        imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // The handler is attached before the view joins the grid, but it looks the position up
        // only when clicked, and by then the view is in imgs.
        bindPhotoClick(imgView, photos.size());
        Photo photo = new Photo(picPath, pictureName, pickertime, x, y, photoDirectionCode);
        // The view and the Photo are appended together so that index i in imgs and in photos is
        // the same photo.
        imgs.addView(imgView);
        photos.add(photo);

    }


    /**
     * Adds a playable thumbnail a third of the screen side wide and records a Video with the file
     * name, the current time and the current coordinates. It also makes videoButton visible. The
     * request 2 branch of onActivityResult calls it.
     */
    private void addVideoView(String VideoPath) {

        final VideoView videoView = new VideoView(this);
        GridLayout.LayoutParams gp = new GridLayout.LayoutParams();
        Log.e(logTag, screenWidth + " screenWidth" + screenHeight);
        gp.width = screenWidth / 3;
        gp.height = screenWidth / 3;
        videoView.setLayoutParams(gp);
        Uri uri = Uri.parse(VideoPath);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(uri);

        // The name is everything after the last slash. A path with no slash keeps the whole
        // string, because lastIndexOf returns -1 and the substring then starts at 0.
        String pictureName = VideoPath.substring(VideoPath.lastIndexOf("/") + 1, VideoPath.length());

        timestamp = dateFormat.format(new Date(System.currentTimeMillis()));
        Video video = new Video(VideoPath, pictureName, timestamp, longitude, latitude);
        videosLayout.addView(videoView);
        videos.add(video);
        videoButton.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the thumbnail the same way as addPhotoView, but the Photo gets its name from the
     * path, the current time, the coordinates as they are when the result arrives, and
     * photoDirection as fixed at camera launch.
     */
    private void addCapturedPhoto(String path) {
        if (path == null) {
            ToastUtil.showError("图片路径为空！");
            return;
        } else if (!(new File(path).exists())) {
            ToastUtil.showError("图片文件丢失！");
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.not_exist);
        } else {
            bitmap = mediaStorage.decodeSampledBitmap(path, path, 800, 800);
        }

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(path);
            String model = ei.getAttribute(ExifInterface.TAG_MODEL);
            String width = ei.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            String length = ei.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            String lat = ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String lon = ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String ori = ei.getAttribute(ExifInterface.TAG_ORIENTATION);

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        Log.e("picPath", path);
        ImageView imgView = new ImageView(this);
        imgView.setImageBitmap(bitmap);
        GridLayout.LayoutParams gp = new GridLayout.LayoutParams();

        int width = screenWidth;
        int height = screenWidth;
        gp.width = width / 7;
        gp.height = height / 7;

        imgView.setLayoutParams(gp);

        imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        bindPhotoClick(imgView, photos.size());
        String pictureName = path.substring(path.lastIndexOf("/") + 1, path.length());

        timestamp = dateFormat.format(new Date(System.currentTimeMillis()));
        Photo photo = new Photo(path, pictureName, timestamp, longitude, latitude, photoDirection);
        imgs.addView(imgView);
        photos.add(photo);
    }

    /**
     * Finds several views again by id, wires the two buttons, sets the labels and the spinner
     * adapters, and then calls restoreFormValues. The adapters have to be set first, because
     * restoreFormValues searches them for the stored values.
     */
    private void initViews() {

        this.etBZ = (EditText) this.findViewById(R.id.et_BZ);
        this.tvOriation = (TextView) this.findViewById(R.id.tv_oriation);
        this.tvTBBH = (TextView) this.findViewById(R.id.tv_TBBH);
        this.tvState = (TextView) this.findViewById(R.id.tv_state);
        this.tvShow = (TextView) this.findViewById(R.id.tv_show);
        this.photoButton = (ImageButton) this.findViewById(R.id.bt_photo);
        this.etWtbl = (EditText) this.findViewById(R.id.et_wtbl);
        this.etWtms = (EditText) this.findViewById(R.id.et_wtms);
        this.imgs = (GridLayout) this.findViewById(R.id.imgs);
        // videosLayout and videoButton have no ButterKnife binding and are set only here.
        this.videosLayout = (GridLayout) this.findViewById(R.id.videos);
        this.videoButton = (Button) this.findViewById(R.id.bt_video);
        this.saveButton = (Button) this.findViewById(R.id.bt_save);
        photoButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        tvTBBH.setText(spot.getTBBH());
        // STATE indexes stateLabels, so only 0, 1 and 2 are valid here.
        tvState.setText(stateLabels[spot.getSTATE()]);
        if (spotType == 0)
            ;
        tvShow.setText(spot.getShowString());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, checkRoundOptions);
        adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
        spinnerjzlc.setAdapter(adapter);
        final ArrayAdapter<String> sfjzAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, yesNoOptions);

        sfjzAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
        spinnerSfjz.setAdapter(sfjzAdapter);
        // Choosing 否 disables the category, ratio, description and remark fields, and any other
        // choice, including "--", enables them again. Disabling does not clear a field, so
        // saveRecord still writes whatever text it holds.
        spinnerSfjz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String choice = sfjzAdapter.getItem(position);
                if (choice.equals("否")) {
                    spinnerwtlb.setEnabled(false);
                    etWtbl.setEnabled(false);
                    etWtms.setEnabled(false);
                    etBZ.setEnabled(false);

                } else {
                    spinnerjzlc.setEnabled(false);
                    spinnerwtlb.setEnabled(true);
                    etWtbl.setEnabled(true);
                    etWtms.setEnabled(true);
                    etBZ.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // JZLC is set to position 2, 第二次, and locked. restoreFormValues may select a stored value
        // after this, but saveRecord selects position 2 again before reading it.
        spinnerjzlc.setSelection(2);
                spinnerjzlc.setEnabled(false);

        // Types 6 and 7 get no category adapter. Because the tests run in this order, a TBBH
        // containing both "jbnt" and "xzgd" gets the problemTypes list, not occupyTypes.
        if (spotType == 6 || spotType == 7) {
        } else if (spot.getTBBH().contains("hd") || spot.getTBBH().contains("gh") || spot.getTBBH().contains("jbnt") || spot.getTBBH().contains("GDCY")) {
            ArrayAdapter<String> adapterwtlb = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, problemTypes);
            adapterwtlb.setDropDownViewResource(android.R.layout.select_dialog_item);
            spinnerwtlb.setAdapter(adapterwtlb);

        } else if (spot.getTBBH().contains("xzgd")) {
            ArrayAdapter<String> adapterwtlb = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, occupyTypes);
            adapterwtlb.setDropDownViewResource(android.R.layout.select_dialog_item);
            spinnerwtlb.setAdapter(adapterwtlb);
        }
        restoreFormValues();
    }

    /**
     * Copies the spot's stored values into the form and treats the text "null" the same as a null
     * value. SFJZ and JZLC are matched by text against the adapter entries, and a value that is
     * not found leaves the selection as it was. WTLB is parsed as a position.
     */
    private void restoreFormValues() {

        if (spot.getWTBL() != null && !spot.getWTBL().equals("null"))
            etWtbl.setText(spot.getWTBL().toString());
        if (spot.getWTMS() != null && !spot.getWTMS().equals("null"))
            etWtms.setText(spot.getWTMS().toString());
        if (spot.getJZLC() != null && !spot.getJZLC().equals("null")) {
            Adapter jzlcadapter = spinnerjzlc.getAdapter();
            int jzlccount = jzlcadapter.getCount();
            for (int i = 0; i < jzlccount; i++) {
                if (spot.getJZLC().equals(jzlcadapter.getItem(i).toString())) {
                    spinnerjzlc.setSelection(i, true);

                    break;
                }
            }
        }

        if (spot.getSFJZ() != null && !spot.getSFJZ().equals("null")) {
            Adapter sfjzadapter = spinnerSfjz.getAdapter();
            int sfjzcount = sfjzadapter.getCount();
            for (int i = 0; i < sfjzcount; i++) {
                if (spot.getSFJZ().equals(sfjzadapter.getItem(i).toString())) {
                    spinnerSfjz.setSelection(i, true);
                    break;
                }
            }
        }

        // These conditions cover the same keys as in initViews, so a selection is only tried when
        // the spinner has an adapter. Integer.valueOf throws on non-numeric WTLB, and onCreate's
        // catch turns that into a toast.
        if (spotType == 6 || spotType == 7) {
        } else if (spot.getTBBH().contains("jbnt") || spot.getTBBH().contains("hd") || spot.getTBBH().contains("gh") || spot.getTBBH().contains("GDCY")) {
            if (spot.getWTLB() != null && !spot.getWTLB().equals("null"))
                spinnerwtlb.setSelection(Integer.valueOf(spot.getWTLB()), true);
        } else if (spot.getTBBH().contains("xzgd")) {
            if (spot.getWTLB() != null && !spot.getWTLB().equals("null"))
                spinnerwtlb.setSelection(Integer.valueOf(spot.getWTLB()), true);
        }
        // BZ is set without the "null" check used above; setText with a null string shows an empty
        // field.
        this.etBZ.setText(spot.getBZ());

        JSONArray array = null;
        try {
            // A null PHOTOS or an empty list restores nothing. Otherwise each stored photo goes
            // through addPhotoView, which rebuilds both the grid and the photos list in the stored
            // order.
            if (spot.getPHOTOS() != null && !spot.getPHOTOS().equals("[]")) {
                array = new JSONArray(spot.getPHOTOS());

                Photo[] photoinfo;
                photoinfo = JsonUtils.fromJsonArray(array, Photo.class);
                for (int i = 0; i < photoinfo.length; i++) {
                    addPhotoView(photoinfo[i].getImgUrl(), photoinfo[i].getPHOTONAME(), photoinfo[i].getPICKERTIME(), photoinfo[i].getX(), photoinfo[i].getY(), photoinfo[i].getORIATION());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the checks in order and returns at the first failure with a toast, so nothing is
     * written unless all of them pass. It then copies the form values into spot, serialises spot
     * to JSON, reads the listed columns back out of that JSON, and updates the row for spotType's
     * table. On success it closes the screen.
     */
    private void saveRecord() throws JSONException, IOException {
        if (spot.getApprove() != null && spot.getApprove().equals("通过")) {
            ToastUtil.showError("以上传并审核通过，不可再编辑保存！");
            return;
        } else if (longitude < 1) {
            ToastUtil.showError("无法获得定位信息，请检查GPS是否开启，并处于空旷室外。");
            return;
        } else {
            if (!isWithinRange()) {
                ToastUtil.showWarn("您的位置超出图斑2000米范围!无法保存!");
                return;
            }

        }

//spinner中选择
        spinnerjzlc.setSelection(2);

        // gdkx spots hide this question, so only they may leave it at "--".
        if (!spot.getTBBH().contains("gdkx") && spinnerSfjz.getSelectedItemPosition() == 0) {
            ToastUtil.showWarn("请选择是否举证再保存!");
            return;
        }
        // The checks below run only when the answer is 是. For 否 a save needs no category, ratio or
        // photo.
        if (spinnerSfjz.getSelectedItem().toString().equals("是")) {

            if (spinnerwtlb.getSelectedItemPosition() == 0) {
                ToastUtil.showWarn("请选择问题类别再保存!");
                return;
            }
            if ((etWtms.getText().toString().equals(""))) {
                ToastUtil.showWarn("现场情况不能为空!");
                return;
            }
            if ((etWtbl.getText().toString().equals(""))) {
                ToastUtil.showWarn("问题比例不能为空!");
                return;
            }
            if (spinnerjzlc.getSelectedItemPosition() == 0) {
                ToastUtil.showWarn("请选择举证轮次再保存!");
                return;
            }
            // Placed after the empty-ratio check, because isNumeric accepts "".
            if (!isNumeric(etWtbl.getText().toString())) {
                ToastUtil.showWarn("问题比例必须为数字类型!");
                return;
            }
            if (photos.size() < 1) {
                ToastUtil.showWarn("请将信息填写完整");
                return;
            }
        }
        // Quotes are refused in the description and remark before anything is written.
        if (etWtms.getText().toString().contains("\'") || etBZ.getText().toString().contains("\'") || etWtms.getText().toString().contains("\'")) {
            ToastUtil.showWarn("填报信息不能有单引号!");
            return;
        } else if (etWtms.getText().toString().contains("\"") || etBZ.getText().toString().contains("\"") || etWtms.getText().toString().contains("\"")) {
            ToastUtil.showWarn("填报信息不能有双引号!");
            return;
        }


        // A photo with an empty direction blocks the save until it is deleted. getORIATION must
        // not be null, or equals throws.
        for (int j = 0; j < photos.size(); j++) {
            if (photos.get(j).getORIATION().equals("")) {
                ToastUtil.showError("有的照片没有方向信息，请重新拍照!");
                return;
            }

        }


        // Android's getReadableDatabase returns the writable database unless it can only be opened
        // read-only, so the update below can use this handle.
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        // Each name is read from the serialised spot with getString, which throws JSONException
        // for a key missing from that JSON, and onClick only logs that.
        String[] columns = {"HCSJ", "WTBL", "WTLB", "WTMS", "JZLC", "SFJZ", "BZ", "PHOTOS", "VIDEOS"};
        String photosJson = JsonUtils.toJson(photos);
        //更新填写信息、拍照信息、核查时间、核查状态
        spot.setBZ(etBZ.getText().toString());

        // A save always marks the spot as 1, which is 已核查 in stateLabels.
        spot.setSTATE(1);
        if (etWtms.getText() != null)
            spot.setWTMS(etWtms.getText().toString());
        if (etWtbl.getText() != null)
            spot.setWTBL(etWtbl.getText().toString());
        if (spinnerjzlc.getSelectedItem() != null)
            spot.setJZLC(spinnerjzlc.getSelectedItem().toString());

        // gdkx spots always store 是, since their SFJZ question is hidden.
        if (spot.getTBBH().contains("gdkx")) {
            spot.setSFJZ("是");
        } else if (spinnerSfjz.getSelectedItem() != null)
            spot.setSFJZ(spinnerSfjz.getSelectedItem().toString());
        // WTLB stores the spinner position as a string. For example, 道路 at position 7 of
        // problemTypes becomes "7", and restoreFormValues parses it back.
        if (spotType != 6 && spotType != 7 && !spot.getTBBH().contains("kx")) {
            // If no category is chosen and the answer is not 是, the previously stored WTLB is
            // written back unchanged.
            if (spinnerwtlb.getSelectedItemPosition() > 0) {
                spot.setWTLB(String.valueOf(spinnerwtlb.getSelectedItemPosition()));
            } else if (spinnerSfjz.getSelectedItem().toString().equals("是")) {
                ToastUtil.showWarn("请选择问题类别再保存!");
                return;
            }
        }


        spot.setPHOTOS(photosJson);

        // VIDEOS changes only when videos were added on this screen. Otherwise the loaded value is
        // written back as it was.
        if (videos.size() > 0)
            spot.setVIDEOS(JsonUtils.toJson(videos));
        // TYPE is rewritten from spotType, the same value that chooses the table below.
        spot.setTYPE(String.valueOf(spotType));
        spot.setHCSJ(dateFormat.format(new Date(System.currentTimeMillis())));

        Log.e(logTag, " && " + JsonUtils.toJson(spot));
        sqLiteDatabase.beginTransaction();
        JSONObject jsonObject = new JSONObject(JsonUtils.toJson(spot));

        ContentValues values = new ContentValues();

        for (int i = 0; i < columns.length; i++) {
            values.put(columns[i], jsonObject.getString(columns[i]));
            Log.e(logTag, columns[i] + "___" + jsonObject.get(columns[i]));
        }
        // Put after the loop; STATE is not in columns, so its JSON value plays no part.
        values.put("STATE", 1);

        // The row is matched by TBBH, XZQDM and TASKNAME as in findSpot, not by the STATE that the
        // save changes. Only types 3 to 8 have a table in this method.
        if (spotType == 3) {

            sqLiteDatabase.update("jbnthd", values, "TBBH=? and XZQDM=? and TASKNAME=?", new String[]{tbbh, regionCode, "例行督察二次核查"});
        } else if (spotType == 4) {

            sqLiteDatabase.update("jbntgh", values, "TBBH=? and XZQDM=? and TASKNAME=?", new String[]{tbbh, regionCode, "例行督察二次核查"});
        } else if (spotType == 5) {

            sqLiteDatabase.update("jbntxzgd", values, "TBBH=? and XZQDM=? and TASKNAME=?", new String[]{tbbh, regionCode, "例行督察二次核查"});
        } else if (spotType == 6) {

            sqLiteDatabase.update("jbntgdkx", values, "TBBH=? and XZQDM=? and TASKNAME=?", new String[]{tbbh, regionCode, "例行督察二次核查"});
        } else if (spotType == 7) {

            sqLiteDatabase.update("jbntpdkx", values, "TBBH=? and XZQDM=? and TASKNAME=?", new String[]{tbbh, regionCode, "例行督察二次核查"});
        } else if (spotType == 8) {

            sqLiteDatabase.update("qydc", values, "TBBH=? and XZQDM=? and TASKNAME=?", new String[]{tbbh, regionCode, "例行督察二次核查"});
        }

        sqLiteDatabase.setTransactionSuccessful();

        sqLiteDatabase.endTransaction();

        sqLiteDatabase.close();
        ToastUtil.showSuccess("保存成功！");
        finish();
    }

    /**
     * Goes through the generated permissions dispatcher, whose capturePhotoWithCheck runs
     * capturePhoto once the permission check passes.
     */
    private void takePhoto() {
        JbntEditActivityPermissionsDispatcher.capturePhotoWithCheck(this);
    }

    /**
     * Measures a straight line from the current position to each polygon vertex in degrees and
     * multiplies by 100000, taking one degree as about 100 km. A gap of 0.015 degrees gives 1500
     * and passes; 0.025 gives 2500 and fails. A position inside the polygon is in range; outside
     * it only vertices are tested, not edges. SHAPE must be polygon WKT, because the parsed result
     * is cast to Polygon.
     */
    private boolean isWithinRange() {
        boolean withinRange = false;
        Polygon polygon = (Polygon) GeometryWkt.fromWkt(spot.getSHAPE());

        Point point = new Point(longitude, latitude);
        // Point takes longitude as x and latitude as y, so SHAPE has to use the same axis order
        // for contains and the vertex distances to mean anything.
        withinRange = GeometryEngine.contains(polygon, point, null);
        // Stops at the first vertex closer than 2000. If none is that close, the result from
        // contains stands.
        for (int i = 0; i < polygon.getPointCount(); i++) {
            Line line = new Line();
            line.setStart(polygon.getPoint(i));
            line.setEnd(point);
            double distance = line.calculateLength2D() * 100000;
            if (distance < 2000) {
                withinRange = true;
                break;
            }
        }
        return withinRange;
    }

    private SensorManager sensorManager;

    /**
     * Chooses the sector from orientationHelper.heading, not from the angle computed on the first
     * lines, which is only logged. Its table expects -180 to 180 with 0 as north, so negative
     * values are the west side: -90 falls in [-105, -75) and gives "7". Headings outside that
     * range change nothing.
     */
    private void updateOrientation() {
        float[] values = new float[3];
        float[] R = new float[9];
        SensorManager.getRotationMatrix(R, null, accelValues, geomagneticValues);

        SensorManager.getOrientation(R, values);

        values[0] = (float) Math.toDegrees(values[0]);
        Log.i(logTag, values[0] + "");

        if (orientationHelper.heading >= -15 && orientationHelper.heading < 15) {
            Log.i(logTag, "正北");
            directionCode = "1";
            if (orientationHelper.heading >= 0)
                directionText = "角度:" + Float.toString(orientationHelper.heading) + "方向:" + "正北";
            else
                directionText = "角度:" + Float.toString(orientationHelper.heading) + "方向:" + "正北";
            tvOriation.setText(directionText);
        }

        else if (orientationHelper.heading >= 15 && orientationHelper.heading < 75) {
            Log.i(logTag, "东北");
            directionCode = "2";
            directionText = "角度:" + Float.toString(orientationHelper.heading) + "方向:" + "东北";
            tvOriation.setText(directionText);
        } else if (orientationHelper.heading >= 75 && orientationHelper.heading <= 105) {
            Log.i(logTag, "正东");
            directionCode = "3";
            directionText = "角度:" + Float.toString(orientationHelper.heading) + "方向:" + "正东";
            tvOriation.setText(directionText);
        } else if (orientationHelper.heading >= 105 && orientationHelper.heading < 165) {
            Log.i(logTag, "东南");
            directionCode = "4";


            directionText = "角度:" + Float.toString(orientationHelper.heading) + "方向:" + "东南";
            tvOriation.setText(directionText);

        } else if ((orientationHelper.heading >= 165 && orientationHelper.heading <= 180) || (orientationHelper.heading >= -180 && orientationHelper.heading < -165)) {
            Log.i(logTag, "正南");
            directionCode = "5";
            directionText = "角度:" + Float.toString(orientationHelper.heading) + "方向:" + "正南";
            tvOriation.setText(directionText);

        } else if (orientationHelper.heading >= -165 && orientationHelper.heading < -105) {
            Log.i(logTag, "西南");
            directionCode = "6";
            directionText = "角度:" + Float.toString(orientationHelper.heading) + "方向:" + "西南";
            tvOriation.setText(directionText);
        } else if (orientationHelper.heading >= -105 && orientationHelper.heading < -75) {
            Log.i(logTag, "正西");
            directionCode = "7";

            directionText = "角度:" + Float.toString(orientationHelper.heading) + "方向:" + "正西";
            tvOriation.setText(directionText);
        } else if (orientationHelper.heading >= -75 && orientationHelper.heading < -15) {
            Log.i(logTag, "西北");
            directionCode = "8";
            directionText = "角度:" + Float.toString(orientationHelper.heading) + "方向:" + "西北";
            tvOriation.setText(directionText);
        }
    }


    // Media type constants
    private final int MEDIA_TYPE_IMAGE = 1;

    // 停止
    private void stopRecord() {
        try {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
            recorderState = MediaRecorderState.STOPPED;
            recordButton.setClickable(true);
            recordButton.setTextColor(Color.BLACK);
            pauseButton.setClickable(true);
            pauseButton.setTextColor(Color.BLACK);
            stopButton.setClickable(false);
            stopButton.setTextColor(0xff666666);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showError("start  failed! IOException");
        }
    }

    /**
     * 0.0 until the first fix. The photo button needs a longitude of at least 3 and saveRecord at
     * least 1, so these starting values count as no position.
     */
    private double longitude = 0.0;
    private double latitude = 0.0;

    /**
     * Shows the GPS prompt, takes the last known location so the form can be used before a new fix
     * arrives, and then asks for GPS updates until stopUpdates runs in back or onDestroy. Any
     * exception is shown as a toast and leaves the coordinates at their last values.
     */
    public void startLocationUpdates() {

        try {
            LocationHelper.showGpsDialog(this);
            Location old = LocationHelper.getLastLocation(this);
            if (old != null) {
                latitude = old.getLatitude();
                longitude = old.getLongitude();
                tvgps.setText("经度:" + longitude+"   纬度:"+latitude);
            }
            LocationHelper.requestUpdates(this, LocationManager.GPS_PROVIDER, new LocationHelper.LocationCallback() {
                @Override
                public void onLocation(Location location) {
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        tvgps.setText("经度:" + longitude+"   纬度:"+latitude);
                    }
                }
            });

        } catch (Exception e) {
            ToastUtil.showError(e.toString());
        }
    }

    /**
     * Goes on with the pending permission request without explaining it to the user.
     */
    void showStorageRationale(PermissionRequest cb) {
        cb.proceed();
    }

    /**
     * Returns true only for an EditText when the touch lands outside its bounds. Both the bounds
     * and the touch are in window coordinates. The comparisons are strict, so a touch exactly on
     * an edge counts as outside.
     */
    public boolean isOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);

            int left = leftTop[0], top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Writes only the PHOTOS column, keyed by TBBH, XZQDM and TASKNAME, so a photo deletion
     * persists without running the form's other checks. Unlike saveRecord, it also covers type 9
     * (scqc). A failure shows the exception message.
     */
    public void savePhotos(DatabaseHelper helper) {
        try {

            // Serialises photos as it stands when called, so callers change the list first.
            String photosJson = JsonUtils.toJson(photos);
            SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
            sqLiteDatabase.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("PHOTOS", photosJson);
            if (spotType == 3) {
                sqLiteDatabase.update("jbnthd", values, "TBBH=? and XZQDM=? and TASKNAME=?", new String[]{tbbh, regionCode, "例行督察二次核查"});
            } else if (spotType == 4) {
                sqLiteDatabase.update("jbntgh", values, "TBBH=? and XZQDM=? and TASKNAME=?", new String[]{tbbh, regionCode, "例行督察二次核查"});
            } else if (spotType == 5) {
                sqLiteDatabase.update("jbntxzgd", values, "TBBH=? and XZQDM=? and TASKNAME=?", new String[]{tbbh, regionCode, "例行督察二次核查"});
            } else if (spotType == 6) {
                sqLiteDatabase.update("jbntgdkx", values, "TBBH=? and XZQDM=? and TASKNAME=?", new String[]{tbbh, regionCode, "例行督察二次核查"});
            } else if (spotType == 7) {
                sqLiteDatabase.update("jbntpdkx", values, "TBBH=? and XZQDM=? and TASKNAME=?", new String[]{tbbh, regionCode, "例行督察二次核查"});
            } else if (spotType == 8) {
                sqLiteDatabase.update("qydc", values, "TBBH=? and XZQDM=? and TASKNAME=?", new String[]{tbbh, regionCode, "例行督察二次核查"});
            } else if (spotType == 9) {
                sqLiteDatabase.update("scqc", values, "TBBH=? and XZQDM=? and TASKNAME=?", new String[]{tbbh, regionCode, "例行督察二次核查"});
            }
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        } catch (Exception e) {
            ToastUtil.showError(e.getMessage());
        }
    }

    /**
     * The * lets the empty string match, so "" returns true. Only the digits 0 to 9 count, so
     * "5.5" and "-1" return false.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Creates the photo file in the spot's directory and opens the camera to write into it,
     * keeping the path in currentPicPath for onActivityResult. The name is the TBBH, a dash, the
     * timestamp and ".jpg", and an existing file with that name is reused. With no heading yet, or
     * without CAMERA permission, it returns without opening the camera, and in the second case it
     * requests the permission with code 2.
     */
    void capturePhoto() {

        File dir = null;

        if (spotType == 3) {
            dir = mediaStorage.createDirectory(PathConfig.photosJbnthdDir, tbbh);
        } else if (spotType == 4) {
            dir = mediaStorage.createDirectory(PathConfig.photosJbntghDir, tbbh);
        } else if (spotType == 5) {
            dir = mediaStorage.createDirectory(PathConfig.photosJbntxzgdDir, tbbh);
        } else if (spotType == 6) {
            dir = mediaStorage.createDirectory(PathConfig.photosJbntgdkxDir, tbbh);
        } else if (spotType == 7) {
            dir = mediaStorage.createDirectory(PathConfig.photosJbntpdkxDir, tbbh);
        } else if (spotType == 8) {
            dir = mediaStorage.createDirectory(PathConfig.photosQydcDir, tbbh);
        }

        // A spotType outside 3 to 8 also ends here, since it leaves dir null.
        if (null == dir) {
            ToastUtil.showError("文件夹创建失败！");
            return;
        }

        timestamp = dateFormat.format(new Date(System.currentTimeMillis()));
        File mediaFile = new File(dir, tbbh + "-" + timestamp + ".jpg");

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(mediaFile.getPath());
            String model = ei.getAttribute(ExifInterface.TAG_MODEL);
            String width = ei.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            String length = ei.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            String lat = ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String lon = ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String ori = ei.getAttribute(ExifInterface.TAG_ORIENTATION);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        photoCounter++;
        try {
            if (!mediaFile.exists()) {
                mediaFile.createNewFile();
                currentPicPath = mediaFile.getPath();
                Log.e("picPath", currentPicPath);

            } else {
                currentPicPath = mediaFile.getPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "文件夹创建失败！" + e.toString(), Toast.LENGTH_SHORT).show();


        }

        // The camera opens only after a heading has been seen. photoDirection is fixed when the
        // camera launches, so turning while the camera is open does not change the stored
        // direction text. The EXIF image direction, by contrast, comes from directionCode as it
        // stands when the result returns.
        if (directionText.equals("")) {
            Toast.makeText(this, "没有方向信息，请重新拍照！", Toast.LENGTH_SHORT).show();
        }

        else {
            try {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
                } else {
                    photoDirection = directionText;

                    Uri fileUri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileUri = FileProvider.getUriForFile(this, "think.sdhcmap.MapActivity.fileprovider", mediaFile);
                    } else {
                        fileUri = Uri.fromFile(mediaFile);
                    }

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    // Request code 12 is the one onActivityResult treats as a camera capture.
                    startActivityForResult(intent, 12);
                }

            } catch (Exception e) {
                ToastUtil.showError(e.getMessage());
            }
        }
    }

    private GridLayout videosLayout;

    private enum MediaRecorderState {
        STOPPED, RECORDING, PAUSED;
    }

    /**
     * Stops the orientation listener and location updates, then closes the screen.
     */
    public void back(View v) {

        sensorManager.unregisterListener(rawSensorListener);
        LocationHelper.stopUpdates(this);
        finish();
    }

    /**
     * On a press outside the focused EditText the soft keyboard is hidden, and the press still
     * goes through the normal dispatch, so the touched view gets it. Other actions go to the
     * window first and fall back to onTouchEvent, in the same order as Activity's own dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }


    /**
     * For request 12, a successful capture is added to the grid and then its EXIF tags are
     * written, while a cancelled or failed one has its prepared file deleted. For request 2, the
     * picked item's file is copied into the spot's directory under a timestamped name and added as
     * a video.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 12:


                    addCapturedPhoto(currentPicPath);
                    // Uses latitude, longitude and directionCode as they stand when the result
                    // arrives.
                    writeExif(currentPicPath, latitude, longitude, directionCode);

                    ExifInterface ei = null;
                    try {
                        ei = new ExifInterface(currentPicPath);
                        String model = ei.getAttribute(ExifInterface.TAG_MODEL);
                        String width = ei.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                        String length = ei.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                        String lat = ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String lon = ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        String orin = ei.getAttribute(ExifInterface.TAG_ORIENTATION);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    break;
                case 2:
                    // Reads the file path from the _data column. If the copy fails, the original
                    // path is kept and used for the video.
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    if (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex("_data"));
                        File dir = null;

                        if (spotType == 3) {
                            dir = mediaStorage.createDirectory(PathConfig.photosJbnthdDir, tbbh);
                        } else if (spotType == 4) {
                            dir = mediaStorage.createDirectory(PathConfig.photosJbntghDir, tbbh);
                        } else if (spotType == 5) {
                            dir = mediaStorage.createDirectory(PathConfig.photosJbntxzgdDir, tbbh);
                        } else if (spotType == 6) {
                            dir = mediaStorage.createDirectory(PathConfig.photosJbntgdkxDir, tbbh);
                        } else if (spotType == 7) {
                            dir = mediaStorage.createDirectory(PathConfig.photosJbntpdkxDir, tbbh);
                        } else if (spotType == 8) {
                            dir = mediaStorage.createDirectory(PathConfig.photosQydcDir, tbbh);
                        }

                        if (null == dir) {
                            ToastUtil.showError("文件夹创建失败！");
                            return;
                        }

                        timestamp = dateFormat.format(new Date(System.currentTimeMillis()));

                        // The new name keeps the source's extension, everything from its last dot,
                        // so a clip ending in .mp4 becomes TBBH, a dash, the timestamp and .mp4.
                        String newpath = dir.getAbsolutePath() + File.separator + tbbh + "-" + timestamp + path.substring(path.lastIndexOf('.'), path.length());
                        if (mediaStorage.copyFile(path, newpath)) {
                            path = newpath;

                        }
                        pickedPath = path;
                        addVideoView(pickedPath);
                    }
                    break;
            }
        } else {
            switch (requestCode) {
                case 12:

                    // Deletes the empty file that capturePhoto created, so a cancelled capture
                    // leaves nothing behind.
                    mediaStorage.deleteFile(currentPicPath);
                    break;
            }

        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.bt_photo:
                // The camera flow needs a longitude of at least 3 and a position in range of the
                // spot. With exactly 10 photos it shows a message instead.
                if (longitude < 3) {
                    ToastUtil.showError("无法添加定位信息，请检查GPS是否开启，并处于空旷室外。");
                    break;
                } else if (!isWithinRange()) {
                    ToastUtil.showWarn("您的位置超出图斑范围2000米！");
                    break;
                } else if (photos.size() == 10) {
                    ToastUtil.showSuccess("最多十张！");
                } else {
                    takePhoto();
                }
                break;

            case R.id.bt_save:

                try {
                    saveRecord();
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

                break;
        }
    }


    /**
     * No spot from findSpot closes the screen with a toast. Any other exception goes to the toast
     * in the catch below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jbnt_edit);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ButterKnife.bind(this);

            Display display = this.getWindowManager().getDefaultDisplay();
            android.graphics.Point outSize = new android.graphics.Point();
            display.getSize(outSize);
            screenWidth = Math.min(outSize.x, outSize.y);
            Log.e(logTag,outSize.x+" outSize "+outSize.y+"  display.getWidth()="+display.getWidth());
            // screenWidth ends up as the shorter side, from getWidth and getHeight, replacing the
            // value computed just above.
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
            if (screenWidth > screenHeight)
                screenWidth = screenHeight;
            ToastUtil.getInstance().init(this);
            userPrefs = getSharedPreferences("userInfo", MODE_PRIVATE);
            userId = userPrefs.getInt("USER_ID", 0);
            // A missing TYPE gives 0, which names no table. STATE defaults to 0, and findSpot uses
            // it to match the row.
            tbbh = getIntent().getStringExtra("TBBH");
            spotType = getIntent().getIntExtra("TYPE", 0);
            regionCode = getIntent().getStringExtra("XZQDM");

            savedState = getIntent().getIntExtra("STATE", 0);
            photos = new ArrayList<>();
            videos = new ArrayList<>();
            dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
            dbHelper = new DatabaseHelper(this, "myDB", 1);

            // findSpot reads the static spotType, which is why spotType is assigned above before
            // this call.
            spot = findSpot(dbHelper, tbbh, savedState, regionCode);
            if (spot == null) {
                ToastUtil.showWarn("没有图斑数据!");
                finish();
                return;
            }

            // Types 6 and 7 hide the category row and relabel the ratio field, and so does any
            // TBBH containing kx. A gdkx TBBH also hides the SFJZ question, which saveRecord then
            // answers as 是.
            if (spotType == 6 || spotType == 7) {
                layoutwtbl.setVisibility(View.GONE);
                tvwtbl.setText("*空闲比例(%):");
            }
            if (spot.getTBBH().contains("kx")) {
                layoutwtbl.setVisibility(View.GONE);
                tvwtbl.setText("*空闲比例(%):");

                if (spot.getTBBH().contains("gdkx")) {
                    sfjzlayout.setVisibility(View.GONE);
                }


            }
            // initViews needs spot and the bound views. initSensorManager has to run before
            // onResume registers the sensor listener.
            initViews();
            initSensorManager();
            startLocationUpdates();
        } catch (Exception e) {
            ToastUtil.showError(e.getMessage());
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
        // none when onCreate closed the screen for a missing spot
        if (sensorManager != null)
            sensorManager.unregisterListener(rawSensorListener);
        LocationHelper.stopUpdates(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // While recording, Back shows a warning and skips super, so the press does not close the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (recorderState == MediaRecorderState.RECORDING) {
                ToastUtil.showWarn("请停止录音！");
                ret = false;
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Takes coordinates from a network fix and labels the line as network-based. The location
     * passed in must not be null.
     */
    LocationListener networkListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // Called when a new location is found by the network location provider.
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            tvgps.setText("网络基站信号--经度:" + longitude + "   纬度:" + latitude);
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

    /**
     * Same as networkListener, but labels the line as GPS.
     */
    LocationListener gpsListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            tvgps.setText("GPS信号--经度:" + longitude + "   纬度:" + latitude);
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
    public void onPause() {
        // Pairs with the registration in onResume, so headings arrive only while the screen is in
        // front, and directionText keeps its last value in between.
        sensorManager.unregisterListener(rawSensorListener);
        super.onPause();
    }

    /**
     * onResume registers it only for TYPE_ORIENTATION, whose branch uses the same 0 to 360 table
     * as orientationListener and refreshes the direction label. The accelerometer and magnetometer
     * branches copy the values element by element, because the platform may reuse a SensorEvent's
     * arrays. The accelerometer branch also recomputes the heading through CompassHelper and
     * updateOrientation.
     */
    private final SensorEventListener rawSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    for (int i = 0; i < 3; i++) {
                        accelValues[i] = event.values[i];
                    }
                    orientationHelper.updateOrientation(JbntEditActivity.this, displayRotation,
                            inclinationMatrix, rotationMatrix, accelValues, geomagneticValues);
                    updateOrientation();
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    for (int i = 0; i < 3; i++) {
                        geomagneticValues[i] = event.values[i];
                    }
                    break;
                case Sensor.TYPE_ORIENTATION: {
                    // For example, 200 falls in (195, 255] and gives "6", 西南.
                    float degree = event.values[0];
                    if (degree >= 345 || degree <= 15) {
                        Log.i("角度:", Float.toString(degree));
                        Log.i("方向:", "正北");
                        directionCode = "1";
                        directionText = "角度:" + Float.toString(degree) + "方向:" + "正北";
                    } else if (degree > 15 && degree <= 75) {
                        Log.i("角度:", Float.toString(degree));
                        Log.i("方向:", "东北");
                        directionCode = "2";
                        directionText = "角度:" + Float.toString(degree) + "方向:" + "东北";
                    } else if (degree > 75 && degree <= 105) {
                        Log.i("角度:", Float.toString(degree));
                        Log.i("方向:", "正东");
                        directionCode = "3";
                        directionText = "角度:" + Float.toString(degree) + "方向:" + "正东";
                    } else if (degree > 105 && degree <= 165) {
                        Log.i("角度:", Float.toString(degree));
                        Log.i("方向:", "东南");
                        directionCode = "4";
                        directionText = "角度:" + Float.toString(degree) + "方向:" + "东南";
                    } else if (degree > 165 && degree <= 195) {
                        Log.i("角度:", Float.toString(degree));
                        Log.i("方向:", "正南");
                        directionCode = "5";
                        directionText = "角度:" + Float.toString(degree) + "方向:" + "正南";
                    } else if (degree > 195 && degree <= 255) {
                        Log.i("角度:", Float.toString(degree));
                        Log.i("方向:", "西南");
                        directionCode = "6";
                        directionText = "角度:" + Float.toString(degree) + "方向:" + "西南";
                    } else if (degree > 255 && degree <= 285) {
                        Log.i("角度:", Float.toString(degree));
                        Log.i("方向:", "正西");
                        directionCode = "7";
                        directionText = "角度:" + Float.toString(degree) + "方向:" + "正西";
                    } else if (degree > 285 && degree <= 345) {
                        Log.i("角度:", Float.toString(degree));
                        Log.i("方向:", "西北");
                        directionCode = "8";
                        directionText = "角度:" + Float.toString(degree) + "方向:" + "西北";
                    }
                    tvOriation.setText(directionText);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    private int index2Unused;

    /**
     * Keeps references to the event arrays instead of copying them, and calls updateOrientation
     * after a reading from either sensor.
     */
    final SensorEventListener accelMagneticListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagneticValues = event.values;


            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelValues = event.values;

            }
            updateOrientation();


        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    protected void onResume() {
        //onResume()方法是Activity切换到前台可操作的状态，也就是Activity总是会调用该方法切换到前台可进行操作的状态
        sensorManager.registerListener(rawSensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        // sensorManager must already be set by onCreate. SENSOR_DELAY_GAME gives frequent updates,
        // so the direction label follows the device closely.
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
}
