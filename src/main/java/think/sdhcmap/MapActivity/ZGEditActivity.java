/*
 * Edits one rectification spot record: onCreate reads TBBH and TYPE from the intent, and the
 * static type chooses the table (20 jctb_zg, 21 kxtd_zg, 22 gengdi_zg) and the photo directory.
 * loadSpot reads the row into spot, and fillFields puts its values into the form and its PHOTOS
 * JSON into the thumbnail grid. While the activity is resumed, orientationListener keeps
 * directionCode and directionText current. The photo button goes through a permission helper to
 * capturePhoto, which creates the target file and starts the camera; onActivityResult then adds
 * the Photo and stamps EXIF. The photos list and the photoGrid children are kept aligned by index,
 * and save checks the form before writing the row back in one transaction.
 */
package think.sdhcmap.MapActivity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.MediaController;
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import json.JsonUtils;
import permissions.dispatcher.PermissionRequest;
import think.sdhcmap.R;
import think.sdhcmap.download.FileUtils;
import think.sdhcmap.geotools.GeometryWkt;
import think.sdhcmap.util.MapSpot;
import think.sdhcmap.util.PathConfig;
import think.sdhcmap.util.Photo;
import think.sdhcmap.util.Video;

/**
 * Listens for clicks itself, but bindViews registers it only on the save and photo buttons, so
 * onClick handles just those two ids.
 */
public class ZGEditActivity extends Activity implements View.OnClickListener {
    private final String logTag = "Edit ";

    /**
     * File made for the camera capture in progress. capturePhoto sets it; onActivityResult request
     * 12 reads it to add the photo, or to delete the file if the capture was cancelled.
     */
    private String photoPath = "";
    private String pendingPath = "";
    private String selectedPath = "";
    private String extraPath = "";
    private String extraText = "";
    private String[] placeholders = new String[4];
    private String[] percentLabels = new String[]{"0", "10", "20", "30",
            "40", "50", "60", "70", "80", "90", "100"};
    /**
     * Static, so it is shared by every instance and by the static loadSpot. onCreate sets it from
     * the TYPE extra, defaulting to 1; only 20, 21 and 22 map to a table or directory in this
     * class.
     */
    static int type;
    FileUtils fileManager = new FileUtils();

    private static String savePathKey = "SAVEPATH";
    /**
     * Indexed directly by spot.getSTATE() in onCreate, so a stored STATE outside 0–2 throws there;
     * save always writes 1.
     */
    private static final String[] stateLabels = new String[]{"未核查",
            "已核查", "已上传"};
    /**
     * Empty until onCreate replaces it with the loaded row. save changes its fields and serializes
     * the whole object to build the update.
     */
    private MapSpot spot = new MapSpot();
    /**
     * Computed once when the class loads, from the external storage root at that moment.
     */
    public static String spotDirectory = Environment
            .getExternalStorageDirectory().getPath()
            + "/SpotInfo/spots";

    private DatabaseHelper dbHelper;

    /**
     * TBBH of the record being edited. It is the key for every query and update, the photo
     * subdirectory name and the prefix of photo file names.
     */
    String spotCode;
    private TextView stateText;
    private TextView codeText;
    private TextView orientationText;
    private TextView showText;

    private EditText ccblEdit, hfydlblEdit, syblEdit;
    private GridLayout photoGrid;
    private GridLayout videoGrid;
    /**
     * Index i here is the Photo for child i of photoGrid. Both are appended together when adding
     * and removed together when deleting; this order becomes the PHOTOS JSON order.
     */
    private List<Photo> photos;
    /**
     * Filled only by addVideo. save writes VIDEOS only when this list is non-empty.
     */
    private List<Video> videos;
    /**
     * Used for photo file names, Photo and Video times, and HCSJ. It resolves to the second, so
     * two captures in the same second for the same spot get the same file name, and capturePhoto
     * reuses an existing file.
     */
    SimpleDateFormat dateFormat;
    private Button saveButton;
    private ImageButton backButton, photoButton;
    private int userId;
    private SharedPreferences userPrefs;

    /**
     * After onCreate this is the shorter display side; thumbnails use one seventh of it and video
     * tiles one third.
     */
    private int screenWidth, screenHeight;
    /**
     * Holds only the most recently decoded thumbnail and is overwritten on each add.
     */
    private Bitmap currentBitmap;
    private EditText remarkEdit;
    private int captureCount = 0;
    /**
     * Shared timestamp string, overwritten by each capture, pick and add, so it holds only the
     * latest value.
     */
    private String photoTime;
    private SensorManager sensorManager;
    private Sensor orientationSensor;

    /**
     * Filled by sensorListener and combined with magneticValues in updateOrientation.
     */
    float[] accelerometerValues = new float[3];
    float[] magneticValues = new float[3];

    /**
     * Sector code "1" to "8", clockwise from north, from the latest sensor reading; empty until
     * the first reading arrives.
     */
    private String directionCode = "";
    /**
     * Label shown in orientationText. capturePhoto refuses to start the camera while it is empty.
     */
    private String directionText = "";
    /**
     * Copy of directionText taken when the camera is launched. It becomes the Photo's ORIATION,
     * which save requires to be non-empty.
     */
    private String pendingDirection = "";
    /**
     * Request code passed to requestPermissions for the camera. It only shares the number 2 with
     * the gallery case in onActivityResult, which is a different callback.
     */
    private final int permissionCode = 2;
    private int extraCount = 0;

    /**
     * Builds the EXIF rational string "degrees/1,minutes/1,seconds/1". Example: 36.75 gives
     * degrees 36, tempValue 45.0, minutes 45, fraction 0, so "36/1,45/1,0/1". Seconds are
     * truncated, not rounded.
     */
    private String formatGpsCoordinate(double value) {
        int degrees = (int) value;

        // Java's % keeps the sign, so a negative value gives negative minutes and seconds here.
        // Only the degrees part keeps that sign in the result.
        double tempValue = (value % 1) * 60;
        double seconds = tempValue % 1;

        int minutes = (int) tempValue;

        // Minutes and seconds are made positive, so -36.75 becomes "-36/1,45/1,0/1".
        String absMinutes = String.valueOf((minutes < 0) ? minutes * -1 : minutes);
        int totalSeconds = (int) (seconds * 60);

        String absSeconds = String.valueOf((totalSeconds < 0) ? totalSeconds * -1: totalSeconds);

        return String.valueOf(degrees)
                + "/1," + absMinutes
                + "/1," + absSeconds + "/1";
    }

    /**
     * Reads the static type, so onCreate must set it first. Each of the three branches builds the
     * same MapSpot from the fourteen columns of cfieldInEdit4, with column 4 read as an int. If
     * several rows match, the last one wins; with no rows the result is null.
     */
    public static MapSpot loadSpot(DatabaseHelper dbHelper,
                                   String spotCode) {
        MapSpot spot = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = null;
        String tableName = "";

        // For a type other than 20–22, columns stays null and tableName stays empty for the query.
        if (ZGEditActivity.type == 20) {
            columns = MapSpot.cfieldInEdit4;
            tableName = "jctb_zg";
        } else if (ZGEditActivity.type == 21) {
            columns = MapSpot.cfieldInEdit4;
            tableName = "kxtd_zg";
        } else if (ZGEditActivity.type == 22) {
            columns = MapSpot.cfieldInEdit4;
            tableName = "gengdi_zg";
        }

        Cursor cursor = db.query(tableName, columns, "TBBH=?",
                new String[]{spotCode}, null, null, null);

        // getCount is checked first so that an empty result returns null straight away.
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                if (ZGEditActivity.type == 20)
                    spot = new MapSpot(cursor.getString(0),
                            cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getInt(4),
                            cursor.getString(5), cursor.getString(6),
                            cursor.getString(7), cursor.getString(8),
                            cursor.getString(9), cursor.getString(10),
                            cursor.getString(11), cursor.getString(12),
                            cursor.getString(13));
                else if (ZGEditActivity.type == 21) {
                    spot = new MapSpot(cursor.getString(0),
                            cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getInt(4),
                            cursor.getString(5), cursor.getString(6),
                            cursor.getString(7), cursor.getString(8),
                            cursor.getString(9), cursor.getString(10),
                            cursor.getString(11), cursor.getString(12),
                            cursor.getString(13));
                }
                else if (ZGEditActivity.type == 22) {
                    spot = new MapSpot(cursor.getString(0),
                            cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getInt(4),
                            cursor.getString(5), cursor.getString(6),
                            cursor.getString(7), cursor.getString(8),
                            cursor.getString(9), cursor.getString(10),
                            cursor.getString(11), cursor.getString(12),
                            cursor.getString(13));
                }

            }
            cursor.close();
            db.close();
        } else
            spot = null;
        return spot;
    }

    /**
     * Same query as loadSpot, but the type comes from the parameter, so the static type is neither
     * read nor changed. With no matching row it returns null before the loop.
     */
    public static MapSpot loadSpotOfType(DatabaseHelper dbHelper,String spotCode,int type) {
        MapSpot spot = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = null;
        String tableName = "";

        if (type == 20) {
            columns = MapSpot.cfieldInEdit4;
            tableName = "jctb_zg";
        } else if (type == 21) {
            columns = MapSpot.cfieldInEdit4;
            tableName = "kxtd_zg";
        } else if (type == 22) {
            columns = MapSpot.cfieldInEdit4;
            tableName = "gengdi_zg";
        }
        Cursor cursor = db.query(tableName, columns, "TBBH=?",
                new String[]{spotCode}, null, null, null);
        if (cursor.getCount() == 0) {
            return spot;
        }
        // Each matching row overwrites spot, so the last row read is returned.
        while (cursor.moveToNext()) {
            if (type == 20)
                spot = new MapSpot(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getInt(4),
                        cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), cursor.getString(8),
                        cursor.getString(9), cursor.getString(10),
                        cursor.getString(11), cursor.getString(12),
                        cursor.getString(13));
            else if (type == 21) {
                spot = new MapSpot(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getInt(4),
                        cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), cursor.getString(8),
                        cursor.getString(9), cursor.getString(10),
                        cursor.getString(11), cursor.getString(12),
                        cursor.getString(13));
            }
            else if (type == 22) {
                spot = new MapSpot(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getInt(4),
                        cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), cursor.getString(8),
                        cursor.getString(9), cursor.getString(10),
                        cursor.getString(11), cursor.getString(12),
                        cursor.getString(13));
            }
        }
        cursor.close();
        db.close();
        return spot;
    }

    /**
     * position, the tile's index in photoGrid read at each click, is the photo's index in photos.
     */
    private void bindPhotoClick(final ImageView photoIcon) {
        photoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lookup happens now rather than at bind time. Earlier tiles may have been
                // deleted since, and removeViewAt shifts the later children down by one.
                final int position = photoGrid.indexOfChild(photoIcon);
                View dialogView = LayoutInflater.from(ZGEditActivity.this).inflate(
                        R.layout.dialog_photo_entry, null);

                // The inflated view is given to the dialog before show, and the button listeners
                // are set afterwards on the same view objects.
                final AlertDialog dialog = new AlertDialog.Builder(
                        ZGEditActivity.this).create();
                ImageView largeImage = (ImageView) dialogView.findViewById(R.id.large_image);
                Button imgBack = (Button) dialogView.findViewById(R.id.img_back);
                Button imgDel = (Button) dialogView.findViewById(R.id.img_delete);
                TextView imgOration = (TextView) dialogView.findViewById(R.id.img_oration);
                // Shows the direction text stored with the photo, which is the pendingDirection
                // from when the camera was launched.
                imgOration.setText(photos.get(position).getORIATION());

                largeImage.setImageDrawable(photoIcon.getDrawable());

                dialog.setView(dialogView);

                dialog.show();
                // A tap on the dialog's background view closes it without changes.
                dialogView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();// 销毁当前对话框

                    }
                });

                // Steps in order: delete the file, remove the tile and the list entry at the same
                // index, then rewrite PHOTOS from the shortened list so the record matches the
                // grid.
                imgDel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try
                        {
                            // Any exception in this block is shown as a toast and the dialog
                            // still closes.
                            fileManager.deleteFile(photos.get(position).getImgUrl());
                            // The tile and the list entry are removed at one index so that index i
                            // still pairs grid child i with photos entry i.
                            photoGrid.removeViewAt(position);
                            photos.remove(position);
                            deletePhotoRecord(dbHelper);

                        } catch (Exception e)
                        {
                            ToastUtil.showError(e.getMessage());
                        }

                        dialog.cancel();
                    }
                });

                imgBack.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
            }
        });
    }

    /**
     * Does nothing when the file is missing. Any exception is swallowed, so a failed write gives
     * no message.
     */
    private void writeExifLocation(String imagePath, double latitude,
                                   double longitude,String directionCode)
    {
        File f = new File(imagePath);
        if (f.exists())
        {
            try
            {
                ExifInterface exif = new ExifInterface(imagePath);
                // Check if the file has already lat/long set

                // Get the image lat/long values
                String curr_latitude = exif
                        .getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                String curr_longitude = exif
                        .getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                String oldOrientation=exif
                        .getAttribute(ExifInterface.TAG_ORIENTATION);
                // GPS is written only when the file has neither coordinate, so values the camera
                // already wrote are kept.
                if (curr_latitude == null && curr_longitude == null)
                {
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
                            formatGpsCoordinate(latitude));

                    // The references are always N and E. A negative input still reaches the tag
                    // through the signed degrees from formatGpsCoordinate.
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,
                            "N");

                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
                            formatGpsCoordinate(longitude));

                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,
                            "E");
                }

                // directionCode, the code "1" (north) to "8" (northwest) clockwise, goes in as the
                // sector's centre heading from magnetic north, e.g. "3" as 90/1; the orientation
                // tag stays as the camera wrote it, and an empty code writes nothing.
                if(directionCode.matches("[1-8]")){
                    // Example: code "8" gives (8 - 1) * 45 = 315, written as "315/1".
                    exif.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION, (Integer.parseInt(directionCode) - 1) * 45 + "/1");
                    exif.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION_REF, "M");
                }

                // setAttribute changes only the in-memory copy, so this call is what writes the
                // tags to the file.
                exif.saveAttributes();



            } catch (Exception e)
            {

            }
        }
    }

    //绑定数据
    private void addPhotoView(String photoPath, String imgName,
                              String picktime, Double x, Double y,String oration) {
        // Adds a tile for a photo that is already recorded, keeping its stored name, time,
        // coordinates and direction. A null path shows an error and adds nothing to the grid or
        // the list.
        if(photoPath==null)
        {
            ToastUtil.showError("图片路径为空！");
        }
        else{
            if (!new File(photoPath).exists())
            {
                ToastUtil.showError("图片文件丢失！");
                // A missing file still gets a placeholder tile and a list entry, so it stays in
                // PHOTOS and can still be opened and deleted.
                currentBitmap = BitmapFactory.decodeResource(
                        getResources(), R.mipmap.not_exist);
            } else
                currentBitmap = fileManager
                        .decodeSampledBitmap(photoPath,
                                photoPath, 800, 800);


            try
            {
                ExifInterface exifInterface = new ExifInterface(photoPath);
                String make = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
                String width = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                String length = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                String lat = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                String lng = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            Log.e("picPath", photoPath);
            ImageView photoIcon = new ImageView(this);

            photoIcon.setImageBitmap(currentBitmap);
            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            // The square tile is one seventh of the shorter side; for example 1080 gives 154
            // pixels after integer division.
            param.width = screenWidth / 7;
            param.height = screenWidth / 7;
            photoIcon.setLayoutParams(param);

            photoIcon.setScaleType(ScaleType.CENTER_INSIDE);

            // The click handler finds the tile's index when clicked, so it can be bound before
            // addView.
            bindPhotoClick(photoIcon);
            // Built from the stored values, not from the current location or sensor.
            Photo savePhoto = new Photo(photoPath, imgName, picktime, x, y,oration);

            // The tile and the entry are appended together to keep the grid and the list aligned.
            photoGrid.addView(photoIcon);
            photos.add(savePhoto);
        }

    }

    /**
     * Looks up the widgets. backButton is found but is given no listener here.
     */
    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.bt_back);
        showText = (TextView) findViewById(R.id.tv_show);
        stateText = (TextView) findViewById(R.id.tv_state);
        codeText = (TextView) findViewById(R.id.tv_TBBH);
        orientationText=(TextView)findViewById(R.id.tv_oriation);
        ccblEdit = (EditText) findViewById(R.id.et_ccbl);
        hfydlblEdit = (EditText) findViewById(R.id.et_hfydlbl);
        syblEdit = (EditText) findViewById(R.id.et_sybl);
        photoButton = (ImageButton) findViewById(R.id.bt_photo);
        remarkEdit = (EditText) findViewById(R.id.et_BZ);

        saveButton = (Button) findViewById(R.id.bt_save);
        photoGrid = (GridLayout) findViewById(R.id.imgs);
        videoGrid = (GridLayout) findViewById(R.id.videos);
        saveButton = (Button) findViewById(R.id.bt_save);

        photoButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * Adds a video tile one third of the shorter side wide and a Video record stamped with the
     * current time and MainActivity's current longitude and latitude. onActivityResult calls it
     * for items picked with request 2.
     */
    private void addVideo(String videoPath) {
        VideoView videoView = new VideoView(this);
        GridLayout.LayoutParams param = new GridLayout.LayoutParams();
        Log.e(logTag, screenWidth + " screenWidth" + screenHeight);
        param.width = screenWidth / 3;
        param.height = screenWidth / 3;
        videoView.setLayoutParams(param);

        Uri uri = Uri.parse(videoPath);
        MediaController mc = new MediaController(this);
        videoView.setMediaController(mc);
        videoView.setVideoURI(uri);
        // Takes the text after the last '/'. With no slash, lastIndexOf gives -1 and the whole
        // path is used.
        String video_name = videoPath.substring(videoPath.lastIndexOf("/") + 1,
                videoPath.length());
        photoTime = dateFormat.format(new Date(System.currentTimeMillis()));
        Video videoSave = new Video(videoPath, video_name, photoTime,
                MainActivity.currentLongitude, MainActivity.currentLatitude);

        videoGrid.addView(videoView);
        videos.add(videoSave);
    }

    /**
     * Called from onResume. Only orientationListener is registered, on the default
     * TYPE_ORIENTATION sensor; onPause and back unregister it.
     */
    private void registerSensors() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        orientationSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_ORIENTATION);
        sensorManager.registerListener(orientationListener, orientationSensor,
                SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Same tile building as addPhotoView, but for a new capture. The name comes from the path, the
     * time is now, the coordinates come from MainActivity, and the direction is pendingDirection.
     */
    private void addCapturedPhoto(String photoPath) {
        if(photoPath==null)
        {
            ToastUtil.showError("图片路径为空！");
        }
        else{
            if (!new File(photoPath).exists())
            {
                ToastUtil.showError("图片文件丢失！");
                currentBitmap = BitmapFactory.decodeResource(
                        getResources(), R.mipmap.not_exist);
            } else
                currentBitmap = fileManager
                        .decodeSampledBitmap(photoPath,
                                photoPath, 800, 800);


            try
            {
                ExifInterface exifInterface = new ExifInterface(photoPath);
                String make = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
                String width = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                String length = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                String lat = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                String lng = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            Log.e("picPath", photoPath);
            ImageView photoIcon = new ImageView(this);

            photoIcon.setImageBitmap(currentBitmap);
            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            param.width = screenWidth / 7;
            param.height = screenWidth / 7;
            photoIcon.setLayoutParams(param);
            photoIcon.setScaleType(ScaleType.CENTER_INSIDE);
            bindPhotoClick(photoIcon);

            String imgName = photoPath.substring(photoPath.lastIndexOf("/") + 1,
                    photoPath.length());
            // This is the time the camera result arrives. The file name used the time the camera
            // was launched, so the two can differ.
            photoTime = dateFormat.format(new Date(System.currentTimeMillis()));
            Photo savePhoto = new Photo(photoPath, imgName, photoTime,
                    MainActivity.currentLongitude,
                    MainActivity.currentLatitude,pendingDirection);
            photoGrid.addView(photoIcon);
            photos.add(savePhoto);
        }

    }

    //绑定数据
    private void fillFields() {
        // Null fields leave the edit text as it is. PHOTOS is parsed before any tile is added, so
        // a malformed string throws here, is printed, and leaves the grid empty.
        if (spot.getCCBL() != null)
            ccblEdit.setText(spot.getCCBL().toString());
        if (spot.getHFYDLBL() != null)
            hfydlblEdit.setText(spot.getHFYDLBL().toString());
        if (spot.getSYBL() != null)
            syblEdit.setText(spot.getSYBL().toString());
        if (spot.getBZ() != null)
            remarkEdit.setText(spot.getBZ().toString());
        try
        {
            // onCreate calls this only when PHOTOS is non-null.
            JSONArray jsonArray = new JSONArray(spot.getPHOTOS());

            // Entries are added in array order, which sets both the grid order and the photos
            // order.
            Photo[] datas = JsonUtils.fromJsonArray(
                    jsonArray, Photo.class);
            for (int i = 0; i < datas.length; i++)
            {
                addPhotoView(datas[i].getImgUrl(),
                        datas[i].getPHOTONAME(),
                        datas[i].getPICKERTIME(), datas[i].getX(),
                        datas[i].getY(),datas[i].getORIATION());
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Checks in order: an approve value of "通过" refuses; longitude below 1 refuses; being out of
     * range only warns; no photos warns; then the number fields, the remark quotes and every
     * photo's direction. Only then does it write HCSJ, CCBL, HFYDLBL, SYBL, BZ, PHOTOS, VIDEOS and
     * STATE to the type's row.
     */
    private void save() throws JSONException, IOException {
        if(spot.getApprove()!=null&&spot.getApprove().equals("通过"))
        {
            ToastUtil.showError("以上传并审核通过，不可再编辑保存！");
        }
        else if (MainActivity.currentLongitude < 1) {
            ToastUtil.showError("无法获得定位信息，请检查GPS是否开启，并处于空旷室外。");

        } else {
            // out of range only warns, saving still goes on
            if (!isWithinRange())
            {
                ToastUtil.showWarn("您的位置超出图斑500米范围!");
            }

            if (photos.size() < 1) {
                ToastUtil.showWarn("请将信息填写完整");
            } else {
                // onCreate disables these two only for type 21, so they are checked for every
                // other type; SYBL is checked only where it stays enabled.
                if (hfydlblEdit.isEnabled()) {
                    // isNumeric accepts only digits or empty text, so "12" and "" pass while
                    // "12.5" and "-3" fail.
                    if (!isNumeric(ccblEdit.getText().toString()))
                    {
                        ToastUtil.showWarn("拆除比例必须为数字类型!");
                        return;
                    }
                    if (!isNumeric(hfydlblEdit.getText().toString()))
                    {
                        ToastUtil.showWarn("恢复原地类比例必须为数字类型!");
                        return;
                    }
                }
                // Only the remark field is checked for single and double quotes; the number fields
                // have already passed isNumeric.
                if (syblEdit.isEnabled()
                        && !isNumeric(syblEdit.getText().toString()))
                {
                    ToastUtil.showWarn("使用比例必须为数字类型!");
                } else if (remarkEdit.getText().toString().contains("'")
                        || remarkEdit.getText().toString().contains("'")
                        || remarkEdit.getText().toString().contains("'"))
                {
                    ToastUtil.showWarn("填报信息不能有单引号!");
                } else if (remarkEdit.getText().toString().contains("\"")
                        || remarkEdit.getText().toString().contains("\"")
                        || remarkEdit.getText().toString().contains("\""))
                {
                    ToastUtil.showWarn("填报信息不能有双引号!");
                } else
                {
                    // One photo with an empty direction stops the whole save, before anything is
                    // written.
                    for (int i = 0; i < photos.size(); i++) {
                        if (photos.get(i).getORIATION().equals("")) {
                            ToastUtil.showError("有的照片没有方向信息，请重新拍照!");
                            return;
                        }

                    }
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    String[] columns = new String[]{"HCSJ", "CCBL",
                            "HFYDLBL", "SYBL", "BZ", "PHOTOS", "VIDEOS"};
                    // Serialized in grid order, which is the order that fillFields will restore.
                    String photosData = JsonUtils.toJson(photos);
                    spot.setBZ(remarkEdit.getText().toString());

                    spot.setSTATE(1);
                    if (ccblEdit.getText() != null)
                        spot.setCCBL(ccblEdit.getText().toString());
                    if (hfydlblEdit.getText() != null)
                        spot.setHFYDLBL(hfydlblEdit.getText().toString());
                    if (syblEdit.getText() != null)
                        spot.setSYBL(syblEdit.getText().toString());
                    spot.setPHOTOS(photosData);
                    // Without videos in this session, VIDEOS keeps the value loaded with the
                    // record.
                    if (videos.size() > 0)
                        spot.setVIDEOS(JsonUtils.toJson(videos));

                        // HCSJ becomes the save time in dateFormat's pattern.
                        spot.setHCSJ(dateFormat.format(new Date(System
                                .currentTimeMillis())));

                    Log.e(logTag, " && " + JsonUtils.toJson(spot));
                    db.beginTransaction();
                    // Values go through the JSON of the whole spot, so each entry in columns must
                    // be a serialized field name. A missing key makes getString throw
                    // JSONException, which goes up to onClick and is printed there.
                    JSONObject jsonObj = new JSONObject(JsonUtils.toJson(spot));
                    ContentValues cvs = new ContentValues();
                    for (int i = 0; i < columns.length; i++) {
                        cvs.put(columns[i],
                                jsonObj.getString(columns[i]));
                        Log.e(logTag, columns[i] + "___"
                                + jsonObj.get(columns[i]));
                    }

                    // STATE is not in columns, so it is added here as an integer.
                    cvs.put("STATE", 1);

                    // Only types 20–22 have a table here; the TBBH key comes from the intent.
                    if (type == 20)
                        db.update("jctb_zg", cvs, "TBBH=?",
                                new String[]{spotCode});
                    else if (type == 21)
                        db.update("kxtd_zg", cvs, "TBBH=?",
                                new String[]{spotCode});
                    else if (type == 22)
                        db.update("gengdi_zg", cvs, "TBBH=?",
                                new String[]{spotCode});

                    db.setTransactionSuccessful();
                    db.endTransaction();
                    db.close();
                    ToastUtil.showSuccess("保存成功！");
                }
            }
        }
    }

    /**
     * The camera flow is started through ZGEditPermissions.requestStoragePermissions rather than
     * by calling capturePhoto here.
     */
    private void takePhoto()
    {
        ZGEditPermissions.requestStoragePermissions(this);
    }

    /**
     * A fix inside the polygon is in range. Outside it, this measures only from the fix to each
     * polygon vertex, not to edges. An empty polygon returns false.
     */
    private boolean isWithinRange()
    {
        // SHAPE must parse as a polygon; another geometry type makes the cast throw.
        Polygon polygon=(Polygon)GeometryWkt.fromWkt(spot.getSHAPE());
        // The point is built as x = longitude, y = latitude, the axis order the contains test and
        // the distances use.
        Point point=new Point(MainActivity.currentLongitude,MainActivity.currentLatitude);
        boolean isWithinRange=GeometryEngine.contains(polygon,point,null);
        for(int i=0;i<polygon.getPointCount();i++)
        {

            Line line=new Line();
            line.setStart(polygon.getPoint(i));
            line.setEnd(point);
            // The 2D length is multiplied by 100000 and compared with 500. Example: 0.004 gives
            // 400 and counts as in range; 0.006 gives 600 and does not. The loop stops at the
            // first close enough vertex.
            if(line.calculateLength2D()*100000<500)
            {
                isWithinRange=true;
                break;
            }
        }
        return isWithinRange;
    }

    /**
     * Maps the azimuth in degrees to eight sectors: north 350–10, NE (10,80], E (80,100], SE
     * (100,170], S (170,190], SW (190,260], W (260,280], NW (280,350). Cardinal sectors are 20°
     * wide and the others 70°. Every value from 0 up to 360 falls in one branch; for example 95
     * gives "3".
     */
    SensorEventListener orientationListener = new SensorEventListener()
    {
        @Override
        public void onSensorChanged(SensorEvent event)
        {
            // values[0] of a TYPE_ORIENTATION event is the azimuth in degrees.
            float degree = event.values[0];
            if(degree >=350||degree<=10)
            {

                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "正北");
                directionCode = "1";
                directionText="角度:" + Float.toString(degree) +"方向:"+ "正北";
            }
            else if(degree>10&&degree<=80)
            {

                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "东北");
                directionCode = "2";
                directionText="角度:" + Float.toString(degree) +"方向:"+ "东北";
            }
            else if(degree>80&&degree<=100)
            {
                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "正东");
                directionCode = "3";
                directionText="角度:" + Float.toString(degree) +"方向:"+ "正东";
            }
            else if(degree>100&&degree<=170)
            {
                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "东南");
                directionCode = "4";
                directionText="角度:" + Float.toString(degree) +"方向:"+ "东南";
            }
            else if(degree>170&&degree<=190)
            {
                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "正南");
                directionCode = "5";
                directionText="角度:" + Float.toString(degree) +"方向:"+ "正南";
            }
            else if(degree>190&&degree<=260)
            {
                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "西南");
                directionCode = "6";
                directionText="角度:" + Float.toString(degree) +"方向:"+ "西南";
            }
            else if(degree>260&&degree<=280)
            {
                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "正西");
                directionCode = "7";
                directionText="角度:" + Float.toString(degree) +"方向:"+ "正西";
            }
            else if(degree>280&&degree<=350)
            {
                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "西北");
                directionCode = "8";
                directionText="角度:" + Float.toString(degree) +"方向:"+ "西北";
            }

            // The label is refreshed on every event, so it always shows the latest reading.
            orientationText.setText(directionText);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    };

    /**
     * Works out the heading from the accelerometer and magnetometer arrays instead. getOrientation
     * gives the azimuth from -180 to 180; cardinal sectors are 30° wide and diagonal ones 60°, and
     * negative angles are shown plus 360. Example: -30 gives "8", shown as 330. sensorListener is
     * the only caller.
     */
    private void updateOrientation() {
        // 1.将加速度传感器的数据用数组保存
        // 2.将地磁传感器的数据用数组保存
        // 3.通过SensorManager的getRotationMatrix方法获得旋转矩阵
        // 4.通过SensorManager的getOrientation方法获得方位角数据
        float[] values = new float[3];
        // This local R hides the resource class R for the rest of the method.
        float[] R = new float[9];
        SensorManager.getRotationMatrix(R, null, accelerometerValues,
                magneticValues);
        SensorManager.getOrientation(R, values);

        // 弧度转换为角度
        values[0] = (float) Math.toDegrees(values[0]);
        Log.i(logTag, "" + values[0]);
        // Boundaries go to the lower-index sector; for example exactly 105 gives east because that
        // test runs first.
        if (values[0] >= -15.0f
                && values[0] < 15.0f) {
            Log.i(logTag, "正北");
            directionCode = "1";
            if (values[0] >= 0)
                directionText = "角度:" + Float.toString(values[0]) + "方向:正北";
            else
                directionText = "角度:" + Float.toString(values[0] + 360)
                        + "方向:正北";
            orientationText.setText(directionText);
        } else if (values[0] >= 15.0f
                && values[0] < 75.0f) {
            Log.i(logTag, "东北");
            directionCode = "2";
            directionText = "角度:" + Float.toString(values[0]) + "方向:东北";
            orientationText.setText(directionText);
        } else if (values[0] >= 75.0f
                && values[0] <= 105.0f) {
            Log.i(logTag, "正东");
            directionCode = "3";
            directionText = "角度:" + Float.toString(values[0]) + "方向:正东";
            orientationText.setText(directionText);
        } else if (values[0] >= 105.0f
                && values[0] < 165.0f) {
            Log.i(logTag, "东南");
            directionCode = "4";
            directionText = "角度:" + Float.toString(values[0]) + "方向:东南";
            orientationText.setText(directionText);
        } else if ((values[0] >= 165.0f
                && values[0] <= 180.0f)
                || (values[0] >= -180.0f
                && values[0] < -165.0f)) {
            Log.i(logTag, "正南");
            directionCode = "5";
            if (values[0] > 0)
                directionText = "角度:" + Float.toString(values[0]) + "方向:正南";
            else
                directionText = "角度:" + Float.toString(values[0] + 360)
                        + "方向:正南";
            orientationText.setText(directionText);
        } else if (values[0] >= -165.0f
                && values[0] < -105.0f) {
            Log.i(logTag, "西南");
            directionCode = "6";
            directionText = "角度:" + Float.toString(values[0] + 360) + "方向:西南";
            orientationText.setText(directionText);
        } else if (values[0] >= -105.0f
                && values[0] < -75.0f) {
            Log.i(logTag, "正西");
            directionCode = "7";
            directionText = "角度:" + Float.toString(values[0] + 360) + "方向:正西";
            orientationText.setText(directionText);
        } else if (values[0] >= -75.0f
                && values[0] < -15.0f) {
            Log.i(logTag, "西北");
            directionCode = "8";
            directionText = "角度:" + Float.toString(values[0] + 360) + "方向:西北";
            orientationText.setText(directionText);
        }
    }

    /**
     * Stores whichever array the event carries and recomputes at once, so each update combines the
     * newest reading of one sensor with the last stored reading of the other.
     */
    final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticValues = event.values;
            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerometerValues = event.values;
            }
            updateOrientation();

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Creates spotCode's folder under the type's photo directory and an empty spotCode-time.jpg
     * file there. It then needs a direction and the camera permission before it starts the camera
     * with request 12.
     */
    void capturePhoto() {
        File dir = null;
        if(type==20)
        {
            dir = fileManager
                    .createDirectory(PathConfig.photosJczgDir, spotCode);
        }
        else if(type==21)
        {
            dir = fileManager
                    .createDirectory(PathConfig.photosKxzgDir, spotCode);
        }
        else if(type==22)
        {
            dir = fileManager
                    .createDirectory(PathConfig.photosGdzgDir, spotCode);
        }


        // createDirectory returning null, and a type outside 20–22, both end here without a file.
        if (dir == null)
        {
            ToastUtil.showError("文件夹创建失败！");

        } else {
            photoTime = dateFormat.format(new Date(System
                    .currentTimeMillis()));
            // For spotCode "A01" the name is "A01-" plus the dateFormat timestamp plus ".jpg".
            File destFile = new File(dir, spotCode + "-" + photoTime + ".jpg");

            try {
                ExifInterface exifInterface = new ExifInterface(
                        destFile.getPath());
                String model = exifInterface
                        .getAttribute(ExifInterface.TAG_MODEL);
                String width = exifInterface
                        .getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                String length = exifInterface
                        .getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                String latitude = exifInterface
                        .getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                String longitude = exifInterface
                        .getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            captureCount++;
            try {
                // photoPath points to the file whether it was just created or already existed. If
                // createNewFile throws, photoPath keeps its previous value.
                if (!destFile.exists()) {
                    destFile.createNewFile();
                    photoPath = destFile.getPath();
                    Log.e("picPath", photoPath);
                } else
                    photoPath = destFile.getPath();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(ZGEditActivity.this, "文件夹创建失败！"+e.toString(),
                        Toast.LENGTH_SHORT).show();
            }

            // The sensor must have reported at least once; otherwise the camera is not started.
            if(directionText.equals(""))
            {
                Toast.makeText(ZGEditActivity.this, "没有方向信息，请重新拍照！",
                     Toast.LENGTH_SHORT).show();
            }
            else
            {
                try {
                    // Without the permission, the request is made and this call ends without
                    // starting the camera.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA},
                                permissionCode);
                    } else {
                        // The direction is fixed now, so the Photo records where the device
                        // pointed when the camera opened.
                        pendingDirection=directionText;
                        Uri imgUri=null;
                        // From API 24 the file goes out as a content Uri through the FileProvider
                        // authority; older versions pass a file Uri.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                        {
                            imgUri=FileProvider.getUriForFile(this,
                                    "think.sdhcmap.MapActivity.fileprovider",
                                    destFile);
                        }
                        else {
                            imgUri = Uri.fromFile(destFile);
                        }
                        Intent captureIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                        // The result arrives in onActivityResult under request code 12.
                        startActivityForResult(captureIntent, 12);
                    }
                } catch (Exception e) {
                    ToastUtil.showError(e.getMessage());
                }
            }
        }
    }

    /**
     * Continues the permission request at once, without showing any explanation.
     */
    void showStorageRationale(PermissionRequest callback) {
        callback.proceed();
    }


    /**
     * 判断点击的区域是否在edittext之外
     */
    public boolean isOutsideEditText(View view, MotionEvent event) {
        // Returns false for null or for any view that is not an EditText. The bounds are strict,
        // so a touch exactly on an edge counts as outside; for example with left 100 and width
        // 200, x must lie strictly between 100 and 300.
        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0], top = location[1], right = left
                    + view.getWidth(), bottom = top + view.getHeight();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点在了EditText的编辑上或范围内
                return false;
            } else {
                // 点击在了外部；
                return true;
            }
        }
        return false;
    }

    public boolean isNumeric(String str) {
        // The pattern is compiled on each call. Example: "" and "007" match, "1.5" does not.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Rewrites PHOTOS of the spot's row, in the table for the current type, from photos. With a
     * type outside 20–22 nothing is written, yet the transaction still commits.
     */
    public void deletePhotoRecord(DatabaseHelper dbHelper) throws IOException
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        ContentValues cvs = new ContentValues();
        // Callers remove the entry from photos first, so the JSON written here leaves out the
        // deleted photo.
        cvs.put("PHOTOS", JsonUtils.toJson(photos));
        String[] whereArgs = new String[]{spotCode};
        if (type == 20)
            db.update("jctb_zg", cvs, "TBBH=?", whereArgs);
        else if (type == 21)
            db.update("kxtd_zg", cvs, "TBBH=?", whereArgs);
        else if (type == 22)
            db.update("gengdi_zg", cvs, "TBBH=?", whereArgs);

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Stops orientation updates, then ends the activity.
     */
    public void back(View view)
    {
        sensorManager.unregisterListener(orientationListener);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件等板块）
        // 将该View的坐标与用户点击的坐标进行对比，如果位于EditText的区域之外，则收起键盘。
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN checks focus; other actions skip the keyboard logic.
            View v = getCurrentFocus();
            if (isOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // 必不可少，否则所有的组件都不会有TouchEvent了
            return super.dispatchTouchEvent(ev);
        }

        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Other events go to the window first and then to onTouchEvent, the same steps Activity's
        // own dispatch uses for them.
        return onTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both request codes are handled only on RESULT_OK; other results go to the else branch
        // below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The picked item is copied into the type's photo directory as spotCode-time plus its
                // original extension. If the copy fails, the original path is used instead. The
                // provider must expose a "_data" column.
                case 2:// 从手机相册选择
                {
                    Uri uri = data.getData();
                    Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);

                    if (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex("_data"));

                        // Type 20 uses the Jczg directory, 21 the Kxzg directory, and any other
                        // type the Gdzg directory.
                        File dir = fileManager.createDirectory(type == 20 ? PathConfig.photosJczgDir : type == 21 ? PathConfig.photosKxzgDir : PathConfig.photosGdzgDir, spotCode);
                        if (dir == null) {
                            ToastUtil.showError("文件夹创建失败！");
                        } else {

                            photoTime = dateFormat.format(new Date(System.currentTimeMillis()));

                            // Keeps the source extension; for example ".../IMG.png" becomes
                            // spotCode-time.png. The path must contain a '.' for substring to
                            // work.
                            String copyPath = dir.getAbsolutePath() + File.separator + spotCode +"-"+ photoTime + path.substring(path.lastIndexOf('.'), path.length());

                            if (fileManager.copyFile(path, copyPath)) {
                                selectedPath = copyPath;
                            } else {
                                selectedPath = path;
                            }
                            // The picked item is added through addVideo, as a video tile and a
                            // Video record.
                            addVideo(selectedPath);
                        }

                    }

                    break;
                }
                case 12:
                {
                    // Adds the Photo entry and thumbnail first, then writes EXIF to the same file.
                    addCapturedPhoto(photoPath);
                    // The EXIF image direction comes from directionCode as it stands when the
                    // result arrives. The Photo record made just above holds pendingDirection,
                    // taken when the camera was launched.
                    writeExifLocation(photoPath, MainActivity.currentLatitude,MainActivity.currentLongitude,directionCode);
                    try {
                        ExifInterface exifInterface = new ExifInterface(
                                photoPath);
                        String model = exifInterface
                                .getAttribute(ExifInterface.TAG_MODEL);
                        String width = exifInterface
                                .getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                        String length = exifInterface
                                .getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                        String latitude = exifInterface
                                .getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String longitude = exifInterface
                                .getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
                default:
                    break;
            }
        }
        else
        {
            // When a capture fails or is cancelled, the file capturePhoto made is deleted; other
            // request codes are ignored.
            switch(requestCode)
            {
                case 12:
                    fileManager.deleteFile(photoPath);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_save:
                try {
                    // Exceptions from save are only printed, so the user sees no message for them.
                    save();
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.bt_photo:
                // Without a fix no photo is taken; out of range does not stop the flow.
                if (MainActivity.currentLongitude < 3) {
                    ToastUtil.showError("无法添加定位信息，请检查GPS是否开启，并处于空旷室外。");
                    break;

                }
                else if(!isWithinRange())
                {
                };
                // Tested with equality, so the button stops when the list holds exactly fifteen.
                if (photos.size() == 15) {
                    ToastUtil.showWarn("最多十五张！");
                } else {
                    takePhoto();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zgedit);
        bindViews();

        Display display = getWindowManager().getDefaultDisplay();
        android.graphics.Point outSize = new android.graphics.Point();
        display.getSize(outSize);

        screenWidth = (outSize.x > outSize.y ? outSize.y : outSize.x);
        Log.e(logTag, outSize.x + " outSize " + outSize.y
                + "  display.getWidth()=" + display.getWidth());

        // screenWidth ends up as the shorter of the display's width and height; for example 1080
        // by 1920 gives 1080.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        if (screenWidth > screenHeight)
            screenWidth = screenHeight;
        // 初始化Toast
        ToastUtil.getInstance().init(this);
        userPrefs = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = userPrefs.getInt("USER_ID", 0);
        Intent intent = getIntent();
        spotCode = intent.getStringExtra("TBBH");
        // Must be set before loadSpot, which reads this static field.
        type = intent.getIntExtra("TYPE", 1);
        photos = new ArrayList<Photo>();
        videos = new ArrayList<Video>();

        dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss",
                Locale.getDefault());
        // Opens "myDB" at version 1; every query and update in this class goes through this
        // helper.
        dbHelper = new DatabaseHelper(this, "myDB", 1);

        // Types 20 and 22 lock SYBL and type 21 locks the two rate fields, which also decides
        // which fields save checks.
        if (type == 20
                || type == 22) {
            syblEdit.setEnabled(false);
            syblEdit.setBackgroundColor(Color.GRAY);
        } else if (type == 21) {
            ccblEdit.setEnabled(false);
            hfydlblEdit.setEnabled(false);
            ccblEdit.setBackgroundColor(Color.GRAY);
            hfydlblEdit.setBackgroundColor(Color.GRAY);
        }

        // A missing row ends the activity right after a warning, before any fields are read.
        spot = loadSpot(dbHelper, spotCode);
        if (spot == null) {
            ToastUtil.showWarn("没有图斑数据!");
            finish();
            return;
        }

        codeText.setText(spot.getTBBH());
        stateText.setText(stateLabels[spot.getSTATE()]);
        showText.setText(spot.getShowString());

        // Without PHOTOS, the form fields are not filled from the record either.
        if (spot.getPHOTOS() != null) {
            fillFields();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.jctb_edit, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // No key is handled here; every key, including back, goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:// 捕获back事件
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Stops sensor updates while the activity is not in the foreground; onResume registers
        // them again.
        sensorManager.unregisterListener(orientationListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerSensors();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds nothing to the bundle, so fields such as photoPath and pendingDirection are not
        // kept in it.
        super.onSaveInstanceState(outState);

    }
}
