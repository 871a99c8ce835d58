/*
 * Edits one spot stored in the local mapSpotTB table under its TBBH code: onCreate loads the row
 * through loadSpot and, when it exists, bindViews and fillForm put its fields and stored photos on
 * screen. Each photo is both a cell in photoGrid and an entry at the same index of the photos
 * list, and the delete dialog and saveSpot rely on that. The orientation sensor, registered in
 * onResume and released in onPause, keeps directionText and directionCode current for capturePhoto
 * and for the EXIF tags that onActivityResult writes after the camera returns. saveSpot checks
 * position, photos and form fields, then writes the edited columns back and closes the screen.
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
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import json.JsonUtils;
import think.sdhcmap.R;
import think.sdhcmap.download.FileUtils;
import think.sdhcmap.geotools.GeometryWkt;
import think.sdhcmap.util.MapSpot;
import think.sdhcmap.util.PathConfig;
import think.sdhcmap.util.Photo;
import think.sdhcmap.util.Video;

/**
 * onClick handles the photo and save buttons; back(View) and onKeyDown both refuse to leave while
 * recorderState is RECORDING.
 */
public class KxtdEditActivity extends Activity implements OnClickListener {

    private final String logTag = "Edit ";

    private static final String[] stateLabels = {"未核查", "已核查", "已上传"};

    /**
     * Position 0 is a prompt: saveSpot refuses to save while the spinner is there, and fillForm
     * selects 1 for a stored 是 and 2 for 否.
     */
    private static final String[] yesNoItems = {"请选择", "是", "否"};

    /**
     * Positions 1 to 4 match fillForm's mapping of the stored JSXZ text, and saveSpot stores the
     * selected text itself; position 0 is a prompt that saveSpot rejects.
     */
    private static final String[] buildStates = {"请选择", "未开工", "已建设", "正在建设", "刚开工"};

    private static String savePathKey = "SAVEPATH";

    /**
     * Built once when the class is loaded, from the external storage root at that moment.
     */
    public static String spotsDir = Environment.getExternalStorageDirectory().getPath() + "/SpotInfo/spots";

    /**
     * Static, so every instance shares it and the static loadSpot can read it; onCreate overwrites
     * it from the launching intent each time the screen opens.
     */
    static int spotType = 1;

    private SharedPreferences prefs;

    /**
     * Replaced in onCreate by the row from loadSpot; when no row matches it becomes null and the
     * activity finishes before any view is bound.
     */
    private MapSpot spot = new MapSpot();

    private EditText remarkEdit;

    private TextView tbbhView, stateView;

    private TextView showView, orientationView;

    private Button saveButton;

    private Button playButton;

    private Button startButton, pauseButton, stopButton;

    private ImageButton photoButton;

    private GridLayout photoGrid;

    private GridLayout videoGrid;

    private EditText kxxzEdit, kxblEdit, kxyyEdit;

    Spinner sfyjsSpinner, jsxzSpinner;

    private MediaPlayer mediaPlayer = null;

    private MediaRecorder mediaRecorder = null;

    /**
     * back and onKeyDown check this before letting the user leave; stopRecord resets it to STOPPED
     * once the recorder is released.
     */
    private MediaRecorderState recorderState = MediaRecorderState.STOPPED;

    /**
     * currentPicPath is the file capturePhoto prepared for the camera, read by onActivityResult to
     * show, tag or delete that picture; pickedPath is where a returned file ended up after
     * copying.
     */
    private String sharePath = "", currentPicPath = "", pendingPath = "",
            pickedPath = "", spotPath = "", recordPath = "", latText = "", lngText = "", dirText = "";

    /**
     * screenWidth ends up as the shorter side of the display and sizes the grid cells: with 1080
     * by 1920 it is 1080, giving 154 px photo cells (1080/7) and 360 px video cells (1080/3).
     */
    private int screenWidth, screenHeight, userId;

    /**
     * Scratch field: each addPhotoView or addCapturedPhoto call overwrites it just before handing
     * it to a new ImageView.
     */
    private Bitmap thumbnail;

    /**
     * Kept in step with photoGrid's children by position, since bindPhotoClick looks an entry up
     * by the view's index. Serialised as JSON into the PHOTOS column by saveSpot and
     * deletePhotoRecord.
     */
    private List<Photo> photos;

    /**
     * One entry per view added to videoGrid; saveSpot writes it to VIDEOS only when it has at
     * least one entry.
     */
    private List<Video> videos;

    private String[] slots = new String[4];

    private String[] percentItems = {"0", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};

    private Spinner[] spinners = new Spinner[4];

    /**
     * Direction text captured when the camera is launched and stored with the next captured photo;
     * saveSpot refuses to save while any photo has an empty one.
     */
    private String photoOrientation = "";

    private DatabaseHelper dbHelper;

    FileUtils fileHelper = new FileUtils();

    private SensorManager sensorManager;

    private Sensor orientationSensor;
    
    /**
     * The TBBH from the intent. It is the database key, the name of the per-spot photo folder and
     * the prefix of file names, and saveSpot derives TYPE from substrings of it.
     */
    String spotCode;

    /**
     * Formats as year_month_day_hour_minute_second, so file names and times built from it have
     * one-second resolution.
     */
    SimpleDateFormat dateFormat;

    private String[] spinnerTexts = new String[4];
    /**
     * Holds the most recent stamp produced by a capture, a copy or a video add; each of them
     * overwrites it.
     */
    private String timeStamp;
    private int shotCount = 0;
    /**
     * Request code passed with the CAMERA permission request in capturePhoto.
     */
    private final int cameraPermissionCode = 2;
    private int compassCount = 0;

    /**
     * 将经纬度转为exif需要的格式
     *
     * @param coord 经纬度
     * @return EXIF数据格式
     */
    private String toExifRational(double coord) {
        // Truncates rather than rounds. Example: 36.6512 gives degrees 36, 0.6512*60 = 39.072 so
        // minutes 39, 0.072*60 = 4.32 so seconds 4, returning 36/1,39/1,4/1. For -36.6512 the
        // remainders are negative too, so minutes and seconds come out -39 and -4 and are made
        // positive below, leaving the sign only on the degrees.
        int degrees = (int) coord;
        double minutesDouble = (coord % 1) * 60;
        int minutes = (int) minutesDouble;
        int seconds = (int) ((minutesDouble % 1) * 60);
        // 分和秒取绝对值
        minutes = minutes < 0 ? -minutes : minutes;
        seconds = seconds < 0 ? -seconds : seconds;
        // 拼接字符串
        return degrees + "/1," + minutes + "/1," + seconds + "/1";
    }

    /**
     * 读图设置exif信息。
     *
     * @param picPath     图片路径
     * @param latitude    纬度
     * @param longitude   经度
     * @param orientation 拍摄方向
     */
    private void writeExifGps(String picPath, double latitude, double longitude, String directionCode) {
        // A missing file is skipped, and any exception from reading or saving the tags is
        // swallowed, so the picture stays as the camera wrote it. Coordinates are written only
        // when both GPS tags are absent; the direction tags are set whenever a valid code is
        // given. Nothing reaches the file until saveAttributes runs.
        if (new File(picPath).exists()) {
            try {
                ExifInterface exif = new ExifInterface(picPath);
                String originalLatitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                String originalLongitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                String oldOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

                // 如果图片中没有空间坐标信息才进行写入,以免覆盖
                if (originalLatitude == null && originalLongitude == null) {
                    // 将纬度值进行格式化
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toExifRational(latitude));
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");

                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toExifRational(longitude));
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
                }
                // onActivityResult passes directionCode here, a sector code from "1" (north) to
                // "8" (northwest) clockwise, or empty. It goes in as the sector's centre heading
                // from magnetic north, e.g. "3" as 90/1; the orientation tag stays as the camera
                // wrote it, and an empty code writes nothing.
                if (directionCode.matches("[1-8]")) {
                    exif.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION, (Integer.parseInt(directionCode) - 1) * 45 + "/1");
                    exif.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION_REF, "M");
                }
                // 保存属性
                exif.saveAttributes();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 按图斑编号从本地数据库读取图斑信息
     */
    public static MapSpot loadSpot(DatabaseHelper dataHelper, String spotCode) {
        // Opens its own database and closes it before returning, so callers get a detached
        // MapSpot, or null when no row has this code.
        SQLiteDatabase db = dataHelper.getReadableDatabase();

        // The code is bound as a query argument rather than joined into the SQL; the column list
        // and its order come from MapSpot.cfieldInEdit1.
        Cursor cursor = db.query("mapSpotTB", MapSpot.cfieldInEdit1, "TBBH=?", new String[]{spotCode}, null, null, null);
        // No row: the cursor and database are released before returning null, which makes onCreate
        // warn and finish.
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return null;
        }
        MapSpot spot = null;
        while (cursor.moveToNext()) {
            // A spot is built only when spotType is 1; any other type returns null even when rows
            // match. With several matching rows the last one wins. Column positions follow
            // MapSpot.cfieldInEdit1.
            if (spotType == 1)
                spot = new MapSpot(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getInt(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
                        cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11),
                        cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15));
        }
        cursor.close();
        db.close();
        return spot;
    }

    /**
     * 给图片添加点击事件，单击查看大图，提供删除功能
     */
    private void bindPhotoClick(final ImageView imageView) {
        // The listener closes over imageView, not a fixed index, so it still finds the right entry
        // after other cells are removed.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // the position may have shifted after earlier deletions
                final int position = photoGrid.indexOfChild(imageView);
                // 点击图片弹出大图对话框，显示拍摄方向
                View imgEntryView = LayoutInflater.from(KxtdEditActivity.this).inflate(R.layout.dialog_photo_entry, null);
                final AlertDialog dialog = new AlertDialog.Builder(KxtdEditActivity.this).create();// 创建对话框
                ImageView img = (ImageView) imgEntryView.findViewById(R.id.large_image);
                Button close = imgEntryView.findViewById(R.id.img_back);
                Button delete = imgEntryView.findViewById(R.id.img_delete);
                TextView img_oration = imgEntryView.findViewById(R.id.img_oration);
                // Reads the orientation from the photos entry at the view's index, so that list
                // must stay aligned with the grid's children.
                img_oration.setText(photos.get(position).getORIATION());
                // Shows the same bitmap the grid cell holds rather than decoding the file again.
                img.setImageDrawable(imageView.getDrawable());
                dialog.setView(imgEntryView);    // 将布局设置给对话框
                dialog.show();
                // Tapping anywhere on the dialog content closes it too, as the close button does.
                imgEntryView.setOnClickListener(new OnClickListener() {  //点击关闭高清图窗口
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {  //删除照片文件、视图和数据库记录
                        try {
                            // Steps run in this order: file, view, list entry, then the PHOTOS
                            // column. An exception at any step skips the rest, and the dialog
                            // closes either way.
                            fileHelper.deleteFile(photos.get(position).getImgUrl());
                            photoGrid.removeViewAt(position);
                            photos.remove(position);
                            // Runs after the list entry is removed, so the JSON it writes leaves
                            // out exactly the deleted photo.
                            deletePhotoRecord(dbHelper);
                        } catch (Exception e) {
                        }
                        dialog.cancel();
                    }
                });
                close.setOnClickListener(new OnClickListener() {  //点击关闭高清图窗口
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
            }
        });
    }

    /**
     * 将已保存的照片添加到照片网格。
     * 需要提供图片路径、名称、时间、坐标和方向
     */
    private void addPhotoView(String picPath, String photoName, String timeStamp, Double x, Double y, String photoOrientation) {
        // Used for photos already stored on the spot. A null path only shows an error; a path
        // whose file is gone still gets a cell with the not_exist placeholder and a Photo entry,
        // so the record survives the next save.
        if (picPath == null) {
            ToastUtil.showError("图片路径为空！");
        } else {
            if (!new File(picPath).exists()) {
                ToastUtil.showError("图片文件丢失！");
                thumbnail = BitmapFactory.decodeResource(getResources(), R.mipmap.not_exist);
            } else {
                thumbnail = fileHelper.decodeSampledBitmap(picPath, picPath, 800, 800);
            }
            try {//读取图片属性
                ExifInterface exif = new ExifInterface(picPath);
                exif.getAttribute(ExifInterface.TAG_MODEL);
                exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("picPath", picPath);
            ImageView imgView = new ImageView(this);
            imgView.setImageBitmap(thumbnail);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // Cells are square, a seventh of the shorter screen side; CENTER_INSIDE keeps the
            // whole thumbnail visible inside that square.
            params.width = screenWidth / 7;
            params.height = screenWidth / 7;
            imgView.setLayoutParams(params); // 设置imgView在photos的布局。
            imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);//居中显示
            bindPhotoClick(imgView);
            Photo photo = new Photo(picPath, photoName, timeStamp, x, y, photoOrientation);
            // The view and the Photo are appended together so their positions match for
            // bindPhotoClick.
            photoGrid.addView(imgView);
            photos.add(photo);
        }
    }

    /**
     * 注册传感器，功能是确定方向
     */
    private void registerSensor() {
        // Called from every onResume and paired with the unregister in onPause, so the listener
        // runs only while the screen is in front.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);//获取传感器管理器的实例
        // TYPE_ORIENTATION reports the azimuth in values[0] as degrees from 0 to 360, which
        // orientationListener sorts into sectors.
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);//TYPE_ORIENTATION
        sensorManager.registerListener(orientationListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        //为传感器注册监听器
    }

    /**
     * 添加视频视图，需要提供视频路径
     */
    private void addVideoView(String videoPath) {
        // Each call adds a fixed-size player cell and a Video entry stamped with the current time
        // and position.
        VideoView videoView = new VideoView(this);
        //创建GridLayout布局参数
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();

        Log.e(logTag, screenWidth+" screenWidth"+screenHeight);
        params.width = screenWidth / 3;
        params.height = screenWidth / 3;
        videoView.setLayoutParams(params);
        Uri uri = Uri.parse(videoPath);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(uri);
        // The name is the text after the last slash; with no slash lastIndexOf returns -1 and the
        // whole path is used.
        String videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
        timeStamp = dateFormat.format(new Date(System.currentTimeMillis()));
        // Longitude goes in the x position and latitude in the y position, the same order Photo
        // uses.
        Video video = new Video(videoPath, videoName, timeStamp, MainActivity.currentLongitude, MainActivity.currentLatitude);
        videoGrid.addView(videoView);
        videos.add(video);

        // 显示播放按钮
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the views, attaches the two spinner adapters and shows the spot's code, state label
     * and summary text; spot must already be loaded, since its getters are called here.
     */
    private void bindViews() {
        remarkEdit = (EditText) findViewById(R.id.et_BZ);
        orientationView = (TextView) findViewById(R.id.tv_oriation);
        tbbhView = (TextView) findViewById(R.id.tv_TBBH);
        stateView = (TextView) findViewById(R.id.tv_state);
        showView = (TextView) findViewById(R.id.tv_show);
        photoButton = (ImageButton) findViewById(R.id.bt_photo);

        kxxzEdit = (EditText) findViewById(R.id.et_kxxz);
        kxblEdit = (EditText) findViewById(R.id.et_kxbl);
        kxyyEdit = (EditText) findViewById(R.id.et_kxyy);

        sfyjsSpinner = (Spinner) findViewById(R.id.spinner_sfyjs);
        jsxzSpinner = (Spinner) findViewById(R.id.spinner_jsxz);

        ArrayAdapter<String> sfyjsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, yesNoItems);
        sfyjsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sfyjsSpinner.setAdapter(sfyjsAdapter);

        ArrayAdapter<String> jsxzAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, buildStates);
        jsxzAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        jsxzSpinner.setAdapter(jsxzAdapter);

        photoGrid = (GridLayout) findViewById(R.id.imgs);
        videoGrid = (GridLayout) findViewById(R.id.videos);
        playButton = (Button) findViewById(R.id.bt_video);
        saveButton = (Button) findViewById(R.id.bt_save);

        // Only these two buttons are routed to this activity's onClick.
        photoButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        tbbhView.setText(spot.getTBBH());
        // STATE must be 0, 1 or 2 to index stateLabels.
        stateView.setText(stateLabels[spot.getSTATE()]);
        if (spotType == 0) {

        }
        showView.setText(spot.getShowString());
        // fillForm runs only when PHOTOS is not null, so for a spot without it the other saved
        // fields are left blank as well.
        if (spot.getPHOTOS() != null) {
            fillForm();
        }
    }

    /**
     * 添加相机拍摄的照片，记录当前坐标和拍摄方向
     */
    private void addCapturedPhoto(String photoPath) {
        // Used for a picture just taken: unlike addPhotoView it derives the name from the path and
        // stamps the Photo with the current time, the current position and the orientation
        // captured at launch.
        if (photoPath == null) {
            ToastUtil.showError("图片路径为空！");
        } else {
            if (!new File(photoPath).exists()) {
                ToastUtil.showError("图片文件丢失！");
                thumbnail = BitmapFactory.decodeResource(getResources(), R.mipmap.not_exist);
            } else {
                thumbnail = fileHelper.decodeSampledBitmap(photoPath, photoPath, 800, 800);
            }
            try {//读取图片属性
                ExifInterface exif = new ExifInterface(photoPath);
                exif.getAttribute(ExifInterface.TAG_MODEL);
                exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("picPath", photoPath);
            ImageView imgView = new ImageView(this);
            imgView.setImageBitmap(thumbnail);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = screenWidth / 7;
            params.height = screenWidth / 7;
            imgView.setLayoutParams(params); // 设置imgView在photos的布局。
            imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);//居中显示
            bindPhotoClick(imgView);
            // Everything after the last slash, for a capturePhoto file a name of the form
            // code-stamp.jpg.
            String photoName = photoPath.substring(photoPath.lastIndexOf("/") + 1, photoPath.length());
            timeStamp = dateFormat.format(new Date(System.currentTimeMillis()));
            Photo photo = new Photo(photoPath, photoName, timeStamp, MainActivity.currentLongitude, MainActivity.currentLatitude,
                    photoOrientation);
            photoGrid.addView(imgView);
            photos.add(photo);
        }
    }

    /**
     * Maps stored text back to spinner positions; a value not in the lists leaves the spinner on
     * the prompt, which saveSpot then rejects until the user picks one.
     */
    private void fillForm() {
        if (spot.getSFYJS() != null) {
            if (spot.getSFYJS().equals("是")) {
                sfyjsSpinner.setSelection(1, true);
            } else if (spot.getSFYJS().equals("否")) {
                sfyjsSpinner.setSelection(2, true);
            }
        }

        if (spot.getJSXZ() != null) {
            if (spot.getJSXZ().equals("未开工")) {
                jsxzSpinner.setSelection(1, true);
            } else if (spot.getJSXZ().equals("已建设")) {
                jsxzSpinner.setSelection(2, true);
            } else if (spot.getJSXZ().equals("正在建设")) {
                jsxzSpinner.setSelection(3, true);
            } else if (spot.getJSXZ().equals("刚开工")) {
                jsxzSpinner.setSelection(4, true);
            }
        }
        if (spot.getKXBL() != null) {
            kxblEdit.setText(spot.getKXBL().toString());
        }
        if (spot.getKXXZ() != null) {
            kxxzEdit.setText(spot.getKXXZ().toString());
        }
        if (spot.getKXYY() != null) {
            kxyyEdit.setText(spot.getKXYY().toString());
        }

        remarkEdit.setText(spot.getBZ());
        try {
            // The local array shadows the photos field; addPhotoView appends to the field and the
            // grid. A JSONException is only logged, leaving the other fields as already filled.
            JSONArray jsonArray = new JSONArray(spot.getPHOTOS());
            Photo[] photos = JsonUtils.fromJsonArray(jsonArray, Photo.class);
            for (int i = 0; i < photos.length; i++) {
                addPhotoView(photos[i].getImgUrl(), photos[i].getPHOTONAME(), photos[i].getPICKERTIME(),
                        photos[i].getX(), photos[i].getY(), photos[i].getORIATION());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in this order and the first failure shows its message and returns without
     * writing: approval, a position fix, distance to the spot, at least one photo, a numeric
     * ratio, both spinners chosen, and a direction on every photo.
     */
    private void saveSpot() throws JSONException, IOException {
        // A spot whose approval is 通过 cannot be saved from this screen.
        if (spot.getApprove() != null && spot.getApprove().equals("通过"))
            ToastUtil.showWarn("以上传并审核通过，不可再编辑保存！");
        else if (MainActivity.currentLongitude < 1) {
            ToastUtil.showError("无法获得定位信息，请检查GPS是否开启，并处于空旷室外。");
        } else if (!isWithinRange()) {
            ToastUtil.showWarn("您的位置超出图斑500米范围!");
        } else if (photos.size() < 1) {
            ToastUtil.showWarn("请将信息填写完整");
        } else if (!isNumeric(kxblEdit.getText().toString())) {
            ToastUtil.showWarn("空闲比例必须为数字类型!");
        } else if (sfyjsSpinner.getSelectedItemPosition() == 0) {
            ToastUtil.showWarn("请选择是否已建设!");
        } else if (jsxzSpinner.getSelectedItemPosition() == 0) {
            ToastUtil.showWarn("请选择建设现状!");
        } else {
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).getORIATION().equals("")) {
                    ToastUtil.showError("有的照片没有方向信息，请重新拍照!");
                    return;
                }
            }
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // These columns are copied from spot's JSON form, so they carry whatever was set on
            // spot below; STATE is added separately as an integer.
            String[] columns = new String[]{"HCSJ", "SFYJS", "JSXZ", "KXBL", "KXXZ", "KXYY", "BZ", "PHOTOS", "VIDEOS"};
            String photosJson = JsonUtils.toJson(photos);
            spot.setBZ(remarkEdit.getText().toString());
            // 1 is the index of the checked state in stateLabels.
            spot.setSTATE(1);
            if(kxblEdit.getText()!=null){
                spot.setKXBL(kxblEdit.getText().toString());

            }
            if(kxxzEdit.getText()!=null){
                spot.setKXXZ(kxxzEdit.getText().toString());

            }
            if(kxyyEdit.getText()!=null){
                spot.setKXYY(kxyyEdit.getText().toString());
            }
            if (sfyjsSpinner.getSelectedItemPosition() != 0) {
                spot.setSFYJS(sfyjsSpinner.getSelectedItem().toString());
            }
            if (jsxzSpinner.getSelectedItemPosition() != 0) {
                spot.setJSXZ(jsxzSpinner.getSelectedItem().toString());
            }
            spot.setPHOTOS(photosJson);
            if (videos.size()>0){
                spot.setVIDEOS(JsonUtils.toJson(videos));
            }
            // TYPE is chosen by the first substring found, in the order pd, fp, gd, cl: a code
            // containing both fp and gd gets hctb_fp, and a code with none of them keeps its
            // loaded TYPE.
            if(spotCode.contains("pd")){
                spot.setTYPE("hctb_pd");
            }else if (spotCode.contains("fp")){
                spot.setTYPE("hctb_fp");
            }else if(spotCode.contains("gd")){
                spot.setTYPE("hctb_gd");
            }else if(spotCode.contains("cl")){
                spot.setTYPE("hctb_cl");
            }
            // HCSJ records the save time in the same stamp format as file names.
            spot.setHCSJ(dateFormat.format(new Date(System.currentTimeMillis())));
            Log.e(logTag, " && " + JsonUtils.toJson(spot));

            // The update is committed before the database is closed, and only then is success
            // shown and the screen closed.
            db.beginTransaction();

            // getString throws JSONException when a listed key is absent from the JSON; that
            // exception reaches onClick, which only logs it, and no success message appears.
            JSONObject saveJson = new JSONObject(JsonUtils.toJson(spot));
            ContentValues values = new ContentValues();
            for (int i = 0; i < columns.length; i++) {
                values.put(columns[i], saveJson.getString(columns[i]));
                Log.e(logTag, columns[i] + "___" + saveJson.get(columns[i]));
            }
            values.put("STATE", 1);
            db.update("mapSpotTB", values, "TBBH=?", new String[]{spotCode});
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            ToastUtil.showSuccess("保存成功！");
            finish();
        }
    }

    /**
     * 判断采集地点与斑块之间的位置关系，距离范围
     * 注意单位
     */
    private boolean isWithinRange() {
        Polygon polygon = (Polygon) GeometryWkt.fromWkt(spot.getSHAPE());
        // x is longitude and y is latitude.
        Point point = new Point(MainActivity.currentLongitude, MainActivity.currentLatitude); //通过经纬度获取地理坐标点
        // One Line object is reused, pointed at each vertex in turn.
        Line line = new Line(); //声明一条直线
        // A position inside the polygon is in range.
        boolean withinRange = GeometryEngine.contains(polygon, point, null);
        for (int i = 0; i < polygon.getPointCount(); i++) {
            line.setStart(polygon.getPoint(i));
            line.setEnd(point);
            // Outside it, only the polygon's vertices are tested, not its edges. A position
            // counts as in range when it lies within 500 units of any vertex, where a difference
            // in degrees is multiplied by 100000 with no correction for latitude. Example: a
            // vertex 0.004 degrees away gives 400 and passes; at 0.006 it gives 600 and fails
            // unless another vertex is closer.
            if (line.calculateLength2D() * 100000 < 500) {
                withinRange = true;
                break;
            }
        }
        return withinRange;
    }

    /**
     * 申请权限后启动相机拍照
     */
    private void openCamera() {
        KxtdEditCameraHelper.start(this);
    }

    private String directionText = "", directionCode = "";

    /**
     * Sorts the azimuth into eight sectors, 20 degrees wide for the cardinal directions and 70 for
     * the diagonals. Branches are tried in order, so a shared bound goes to the earlier one: 350
     * and 10 are north, 10.5 is northeast, 85 is east with code 3 and 45 is northeast with code 2.
     */
    SensorEventListener orientationListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            float direction = event.values[0];
            if (direction >= 350 || direction <= 10) { // 正北
                Log.i("角度:", (Float.toString(direction)));
                Log.i("方向:", ("正北"));
                directionCode = "1";
                directionText = "角度:" + (Float.toString(direction)) + "方向:正北";
            } else if (direction > 10 && direction <= 80) { // 东北
                Log.i("角度:", (Float.toString(direction)));
                Log.i("方向:", ("东北"));
                directionCode = "2";
                directionText = "角度:" + (Float.toString(direction)) + "方向:东北";
            } else if (direction > 80 && direction <= 100) { // 正东
                Log.i("角度:", (Float.toString(direction)));
                Log.i("方向:", ("正东"));
                directionCode = "3";
                directionText = "角度:" + (Float.toString(direction)) + "方向:正东";
            } else if (direction > 100 && direction <= 170) { // 东南
                Log.i("角度:", (Float.toString(direction)));
                Log.i("方向:", ("东南"));
                directionCode = "4";
                directionText = "角度:" + (Float.toString(direction)) + "方向:东南";
            } else if (direction > 170 && direction <= 190) { // 正南
                Log.i("角度:", (Float.toString(direction)));
                Log.i("方向:", ("正南"));
                directionCode = "5";
                directionText = "角度:" + (Float.toString(direction)) + "方向:正南";
            } else if (direction > 190 && direction <= 260) { // 西南
                Log.i("角度:", (Float.toString(direction)));
                Log.i("方向:", ("西南"));
                directionCode = "6";
                directionText = "角度:" + (Float.toString(direction)) + "方向:西南";
            } else if (direction > 260 && direction <= 280) { // 正西
                Log.i("角度:", (Float.toString(direction)));
                Log.i("方向:", ("正西"));
                directionCode = "7";
                directionText = "角度:" + (Float.toString(direction)) + "方向:正西";
            } else if (direction > 280 && direction <= 350) { // 西北
                Log.i("角度:", (Float.toString(direction)));
                Log.i("方向:", ("西北"));
                directionCode = "8";
                directionText = "角度:" + (Float.toString(direction)) + "方向:西北";
            }
            // The text view is refreshed on every event, even when the sector has not changed.
            orientationView.setText(directionText);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    /**
     * Latest readings fed by rotationListener and consumed by updateCompass.
     */
    float[] accelerometerValues = new float[3];
    float[] magneticFieldValues = new float[3];

    /**
     * Builds a rotation matrix from gravity and magnetic readings and takes the azimuth, which
     * getOrientation returns in radians from -π to π and is converted to degrees here. Sectors are
     * 30 degrees wide for cardinals and 60 for diagonals, and negative angles are shown plus 360:
     * -30 gives 西北 with code 8 and text 330, -170 gives 正南 shown as 190.
     */
    private void updateCompass() {
        float[] values = new float[3];
        float[] rotate = new float[9];
        SensorManager.getRotationMatrix(rotate, null, accelerometerValues, magneticFieldValues);
        SensorManager.getOrientation(rotate, values);
        values[0] = (float) Math.toDegrees(values[0]);
        Log.i(logTag, values[0] + "");
        if (values[0] >= -15 && values[0] < 15) {
            Log.i(logTag, "正北");
            directionCode = "1";
            if (values[0] >= 0) {
                directionText = "角度:" + (Float.toString(values[0])) + "方向:正北";
            } else {
                directionText = "角度:" + (Float.toString(360 + values[0])) + "方向:正北";
            }
            orientationView.setText(directionText);
        } else if (values[0] >= 15 && values[0] < 75) {
            Log.i(logTag, "东北");
            directionCode = "2";
            directionText = "角度:" + (Float.toString(values[0])) + "方向:东北";
            orientationView.setText(directionText);
        } else if (values[0] >= 75 && values[0] <= 105) {
            Log.i(logTag, "正东");
            directionCode = "3";
            directionText = "角度:" + (Float.toString(values[0])) + "方向:正东";
            orientationView.setText(directionText);
        } else if (values[0] >= 105 && values[0] < 165) {
            Log.i(logTag, "东南");
            directionCode = "4";
            directionText = "角度:" + (Float.toString(values[0])) + "方向:东南";
            orientationView.setText(directionText);
        } else if ((values[0] >= 165 && values[0] <= 180) || (values[0] >= -180 && values[0] < -165)) {
            Log.i(logTag, "正南");
            directionCode = "5";
            if (values[0] > 0) {
                directionText = "角度:" + (Float.toString(values[0])) + "方向:正南";
            } else {
                directionText = "角度:" + (Float.toString(values[0] + 360)) + "方向:正南";
            }
            orientationView.setText(directionText);
        } else if (values[0] >= -165 && values[0] < -105) {
            Log.i(logTag, "西南");
            directionCode = "6";
            directionText = "角度:" + (Float.toString(values[0] + 360)) + "方向:西南";
            orientationView.setText(directionText);
        } else if (values[0] >= -105 && values[0] < -75) {
            Log.i(logTag, "正西");
            directionCode = "7";
            directionText = "角度:" + (Float.toString(values[0] + 360)) + "方向:正西";
            orientationView.setText(directionText);
        } else if (values[0] >= -75 && values[0] < -15) {
            Log.i(logTag, "西北");
            directionCode = "8";
            directionText = "角度:" + (Float.toString(values[0] + 360)) + "方向:西北";
            orientationView.setText(directionText);
        }
    }

    /**
     * Keeps the latest array from each sensor type and recomputes the compass on every event of
     * either type.
     */
    final SensorEventListener rotationListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                // The event's own array is stored by reference, not copied.
                magneticFieldValues = event.values;
            }

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                accelerometerValues = event.values;

            updateCompass();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Stops and releases the recorder, then re-enables start and pause and greys out stop. An
     * exception from stop or release leaves recorderState unchanged and only shows an error.
     */
    private void stopRecord() {
        try {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
            recorderState = MediaRecorderState.STOPPED;
            startButton.setClickable(true);
            startButton.setTextColor(Color.BLACK);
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
     * 创建文件夹，启动拍照功能，设置照片保存路径
     */
    void capturePhoto() {
        // Prepares an empty JPEG in the spot's folder and, when a direction is known and the
        // camera permission is held, starts the camera with request code 12 writing into that
        // file.
        File spotDir = FileUtils.createDirectory(PathConfig.photosKxDir, spotCode);
        if (spotDir == null) {
            ToastUtil.showError("文件夹创建失败！");
            return;
        }
        timeStamp = dateFormat.format(new Date(System.currentTimeMillis()));
        // Named code-stamp.jpg; two calls within the same second build the same name, and the
        // existing file is then reused below.
        File picPath = new File(spotDir, spotCode + "-" + timeStamp + ".jpg");
        try {//读取图片属性
            ExifInterface exif = new ExifInterface(picPath.getPath());
            exif.getAttribute(ExifInterface.TAG_MODEL);
            exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        shotCount++;
        try {
            // currentPicPath changes only when this succeeds; after an IOException it still holds
            // the previous picture's path.
            if (!picPath.exists()) {
                picPath.createNewFile();
                currentPicPath = picPath.getPath();
                Log.e("picPath", currentPicPath);
            } else {
                currentPicPath = picPath.getPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(KxtdEditActivity.this, "文件夹创建失败！" + e.toString(), Toast.LENGTH_SHORT).show();
        }

        // Until the sensor has produced a reading the camera is not started.
        if (directionText.equals("")) {
            Toast.makeText(this, "没有方向信息，请重新拍照！", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // 检测是否需要动态申请权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // When the permission is missing only the request is made; the camera is not
                    // started in this call.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraPermissionCode);
                } else {
                    // The text is captured now, while the code used for EXIF is read later, when
                    // the result arrives.
                    photoOrientation = directionText;
                    // 兼容7.0
                    Uri imageUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //如果API版本大于等于24，需要使用FileProvider
                        imageUri = FileProvider.getUriForFile(this, "think.sdhcmap.MapActivity.fileprovider", picPath);
                    } else {
                        imageUri = Uri.fromFile(picPath);
                    }

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // Request code 12 selects the camera branch of onActivityResult.
                    startActivityForResult(intent, 12);
                }
            } catch (Exception e) {
                //开启拍照失败，弹出提示
                ToastUtil.showError(e.getMessage());
            }
        }
    }
    /**
     * Continues the pending PermissionsDispatcher request without showing any rationale to the
     * user.
     */
    void showStorageRationale(final permissions.dispatcher.PermissionRequest callback) {
        callback.proceed();
    }

    /**
     * Returns true only when the focused view is an EditText and the touch point lies outside its
     * rectangle in window coordinates; edges count as outside because the comparisons are strict.
     * Null or other views give false.
     */
    public boolean isTouchOutsideEdit(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0],
                    top = leftTop[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !((event.getX() > left) && (event.getX() < right)
                    && (event.getY() > top) && (event.getY() < bottom));
        }
        return false;
    }

    public boolean isNumeric(String str) {
        // The pattern must match the whole string, and * allows zero digits.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Rewrites only PHOTOS from the current list; STATE and the other columns are untouched. Opens
     * and closes its own database.
     */
    public void deletePhotoRecord(DatabaseHelper helper) throws IOException {
        SQLiteDatabase db = helper.getReadableDatabase();
        db.beginTransaction();
        // Writes the remaining photos into the spot's PHOTOS column.
        ContentValues values = new ContentValues();
        values.put("PHOTOS", JsonUtils.toJson(photos));
        db.update("mapSpotTB", values, "TBBH=?", new String[]{spotCode});
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    public void back(View v) {
        // Leaving is refused while recording; otherwise the compass listener is released first.
        if (recorderState == MediaRecorderState.RECORDING) {
            ToastUtil.showWarn("请停止录音！");
        } else {
            sensorManager.unregisterListener(orientationListener);
            finish();
        }
    }

    /**
     * On a press outside the focused EditText the soft keyboard is hidden before normal dispatch
     * continues.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEdit(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // Other actions go to the window's views first and fall back to onTouchEvent when none
        // consumes them.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return this.onTouchEvent(event);
    }

    /**
     * Handles two request codes: 2, whose returned item is copied into the spot's folder and shown
     * as a video, and 12, the camera. A cancelled or failed camera result deletes the file
     * prepared for it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    Uri uri = resultIntent.getData();
                    // The item's file path is read from the MediaStore DATA column of the returned
                    // URI.
                    Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
                    if (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                        File dir = FileUtils.createDirectory(PathConfig.photosKxDir, spotCode);
                        if (dir == null) {
                            ToastUtil.showError("文件夹创建失败！");
                            break;
                        }
                        timeStamp = dateFormat.format(new Date(System.currentTimeMillis()));
                        // The target keeps the source's extension: /x/clip.mp4 becomes the spot
                        // folder plus code-stamp.mp4.
                        String targetPath = dir.getAbsolutePath() + File.separator + spotCode + "-" + timeStamp + path.substring(path.lastIndexOf('.'), path.length());
                        // If the copy fails the original path is used, so the video still shows
                        // but stays outside the spot's folder.
                        if (fileHelper.copyFile(path, targetPath))
                            pickedPath = targetPath;
                        else
                            pickedPath = path;
                        addVideoView(pickedPath);
                    }
                    break;
                case 12:   //相机拍照
                // The cell is added before the tags are written, and the tags use the position and
                // directionCode current when the camera returns, not at launch.
                addCapturedPhoto(currentPicPath);
                writeExifGps(currentPicPath, MainActivity.currentLatitude, MainActivity.currentLongitude, directionCode);
                try {//读取图片属性
                    ExifInterface exif = new ExifInterface(currentPicPath);
                    exif.getAttribute(ExifInterface.TAG_MODEL);
                    exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                    exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                    exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                    exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                    exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        } else {
            switch (requestCode) {

                // Deletes the file capturePhoto created for this shot.
                case 12:
                fileHelper.deleteFile(currentPicPath);
                break;
            }
        }
    }

    /**
     * The photo button needs a longitude of at least 3, a position within range of the spot and a
     * photo count other than 15 before it opens the camera.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_photo:
                if (MainActivity.currentLongitude < 3) {
                    ToastUtil.showError("无法添加定位信息，请检查GPS是否开启，并处于空旷室外。");
                    break;
                } else {
                    if (!isWithinRange()) {
                        ToastUtil.showError("您的位置超出图斑范围！");
                        break;
                    }
                }
                if (this.photos.size() == 15) {
                    ToastUtil.showWarn("最多十五张！");
                    break;
                }
                openCamera();
                break;
            // JSON and IO errors from saving are only logged; the screen stays open.
            case R.id.bt_save:
                try {
                    saveSpot();
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kxtd_edit);

        Display display = getWindowManager().getDefaultDisplay();
        android.graphics.Point outSize = new android.graphics.Point();
        display.getSize(outSize);
        screenWidth = outSize.x > outSize.y ? outSize.y : outSize.x;
        Log.e(logTag, outSize.x + " outSize " + outSize.y + "  display.getWidth()=" + display.getWidth());
        // screenWidth ends as the shorter display side: 1920 by 1080 gives 1080, as does 1080 by
        // 1920.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        if (screenWidth > screenHeight) {
            screenWidth = screenHeight;
        }

        ToastUtil.getInstance().init(this);
        prefs = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        userId = prefs.getInt("USER_ID", 0);
        spotCode = this.getIntent().getStringExtra("TBBH");
        // spotType must be set before loadSpot, which reads it; a missing TYPE extra defaults to 1.
        spotType = this.getIntent().getIntExtra("TYPE", 1);
        photos = new ArrayList<>();
        videos = new ArrayList<>();
        dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
        // Database myDB at version 1; loadSpot, saveSpot and deletePhotoRecord all go through this
        // helper.
        dbHelper = new DatabaseHelper(this, "myDB", 1);
        spot = loadSpot(dbHelper, spotCode);
        // Finishing here skips bindViews, so no view is filled from the missing spot.
        if (spot == null) {
            ToastUtil.showWarn("没有图斑数据!");
            finish();
            return;
        }
        bindViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.jctb_edit, menu);
        return true;
    }

    /**
     * Back is swallowed with a warning while recording; any other key, and back otherwise, get the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean safeExit;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (recorderState == MediaRecorderState.RECORDING) {
                ToastUtil.showWarn("请停止录音！");
                safeExit = false;
            } else {
                safeExit = super.onKeyDown(keyCode, event);
            }
        } else {
            safeExit = super.onKeyDown(keyCode, event);
        }
        return safeExit;
    }

    /**
     * Pairs with registerSensor in onResume so the listener does not keep running behind a hidden
     * screen.
     */
    @Override
    public void onPause() {
        sensorManager.unregisterListener(orientationListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerSensor();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    private enum MediaRecorderState {STOPPED, RECORDING, PAUSED}

}
