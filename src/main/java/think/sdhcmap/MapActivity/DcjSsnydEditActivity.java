/*
 * Lets a user check one map spot: it loads the spot's row, shows the stored answers and saves a
 * result with photos and videos. onCreate reads the intent and loads the row through loadSpot. It
 * then fills the views and starts the compass listener and GPS updates, which keep directionCode,
 * directionText, latitude and longitude current. Camera and video results return through
 * onActivityResult, where addPhoto and addVideo append a thumbnail and a list entry together, so a
 * view's index equals its list index. Deleting media rewrites PHOTOS or VIDEOS at once. save
 * validates the form, the position and the photo directions, then writes the answers with STATE 1
 * to the table chosen by type.
 */
package think.sdhcmap.MapActivity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Line;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.cynezo.ssyxmap.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import think.sdhcmap.R;
import think.sdhcmap.download.FileUtils;
import think.sdhcmap.geotools.GeometryWkt;
import think.sdhcmap.util.CompassHelper;
import think.sdhcmap.util.CustomDialog;
import think.sdhcmap.util.LocationHelper;
import think.sdhcmap.util.MapSpot;
import think.sdhcmap.util.PathConfig;
import think.sdhcmap.util.Photo;
import think.sdhcmap.util.Video;
import permissions.dispatcher.PermissionRequest;
import json.JsonUtils;

/**
 * 地块详情编辑界面
 */
public class DcjSsnydEditActivity extends Activity implements View.OnClickListener {

    /**
     * onCreate indexes this array directly with the spot's STATE, so STATE must be 0, 1 or 2.
     */
    private static final String[] statusLabels = {"未核查", "已核查", "已上传"};
    private static String savePathKey = "SAVEPATH";
    private final int spotFlag = 1;
    @Bind(R.id.bt_back)
    ImageButton btBack;
    @Bind(R.id.tv_TBBH)
    TextView tvTBBH;
    @Bind(R.id.tv_state)
    TextView tvState;
    @Bind(R.id.tv_show)
    TextView tvShow;
    @Bind(R.id.tv_oriation)
    TextView tvOriation;
    @Bind(R.id.tv_gps)
    TextView tvgps;
    @Bind(R.id.refreshgps)
    Button refreshgps;
    @Bind(R.id.spinner_ywwf)
    Spinner spinnerYwwf;
    @Bind(R.id.et_jyztmc)
    EditText etJyztmc;
    @Bind(R.id.ywflayout1)
    LinearLayout ywflayout1;
    @Bind(R.id.spinner_fnjsyt)
    Spinner spinnerFnjsyt;
    @Bind(R.id.ywflayout2)
    LinearLayout ywflayout2;
    @Bind(R.id.et_ssnyxmmc)
    EditText etSsnyxmmc;
    @Bind(R.id.wwflayout1)
    LinearLayout wwflayout1;
    @Bind(R.id.et_sjyt)
    EditText etSjyt;
    @Bind(R.id.wwflayout2)
    LinearLayout wwflayout2;
    @Bind(R.id.imgs)
    GridLayout imgs;
    @Bind(R.id.bt_photo)
    ImageButton btPhoto;
    @Bind(R.id.images)
    LinearLayout images;
    @Bind(R.id.videos)
    GridLayout l_videos;
    @Bind(R.id.bt_video)
    ImageButton btVideo;
    @Bind(R.id.et_BZ)
    EditText etBZ;
    @Bind(R.id.bt_prephoto)
    Button btPrephoto;
    @Bind(R.id.bt_save)
    Button btSave;
    private int state = 0;
    String tbbh;
    /**
     * Static so that the static loadSpot can read it. onCreate sets it from the TYPE extra before
     * calling loadSpot. The same value picks the table in loadSpot and save, and the media folder
     * in captureImage and onActivityResult; only 3 to 8 and 10 map to anything.
     */
    static int type;
    FileUtils fileHelper = new FileUtils();
    private String regionCode = "";
    private String[] slotNames = new String[4];
    private DatabaseHelper dbHelper;// 操作数据库
    private SharedPreferences prefs;
    private CompassHelper deviceHelper = new CompassHelper();
    private int userId;
    /**
     * onCreate replaces this with the row that loadSpot returns. save fills it and then serialises
     * it to build the values it writes.
     */
    private MapSpot spot = new MapSpot();
    /**
     * screenWidth ends up as the narrower display side and sets the size of every thumbnail cell.
     */
    private int screenWidth, screenHeight;
    private Bitmap thumbnail;   // 照片，视频的缩略图
    /**
     * Kept in the same order as the thumbnails in imgs. bindPhotoClick relies on this to map a
     * tapped view to its entry.
     */
    private List<Photo> photos;
    /**
     * Kept in the same order as the thumbnails in l_videos, for the same index lookup in
     * bindVideoClick.
     */
    private List<Video> videos;
    SimpleDateFormat dateFormat;
    /**
     * Shared scratch value for file names and entry times. Each use formats the clock again before
     * reading it.
     */
    private String timestamp;
    /**
     * Zero until a fix arrives. bt_photo and bt_video treat a longitude below 3 as no fix, and
     * save treats one below 1 as no fix.
     */
    private double longitude = 0;
    private double latitude = 0;
    private int captureCount = 0; // 拍照次数
    private final int cameraRequestCode = 2;
    private final int permissionRequestCode = 2;
    /**
     * captureImage sets this to the empty file the camera writes into. Request 12 in
     * onActivityResult reads it to add the photo or to delete the file.
     */
    private String photoPath = ""; // 拍照时照片路径
    private String pendingPath = "";
    private String mediaPath = "";    // 视频的路径
    private float[] accelValues = new float[3];
    private float[] magnetValues = new float[3];
    private float[] rotationMatrix = new float[9];
    private float[] inclinationMatrix = new float[9];
    /**
     * Compass sector code 1 to 8 from orientationListener. writeExifGps stores it in the photo's
     * EXIF image direction.
     */
    private String directionCode = ""; // 编号的角度方向
    /**
     * Empty until the first compass event. captureImage will not open the camera while this is
     * empty.
     */
    private String directionText = "";   // 角度方向
    /**
     * A copy of directionText taken as the camera opens. addPhoto stores it in the new Photo, so
     * the photo keeps the heading from the moment the capture was launched.
     */
    private String orientation = "";        // 方向
    private String pendingNote = "";
    private String pendingLabel = "";
    private final String logTag = "Edit ";
    /**
     * Position 0, "--", means no answer, and save rejects it. The spinner's onItemSelected shows
     * the violation rows only when 有 is chosen.
     */
    private String[] yesNoOptions = {"--", "有", "无"};
    /**
     * Position 0, "--", is rejected by save when the answer is 有.
     */
    private String[] usageOptions = {"--", "大棚房", "普通住宅", "别墅（庄园）", "餐饮酒店", "景观设施", "休闲娱乐设施", "物流仓储", "农村宅基地", "工业", "商业", "其他"};
    /**
     * Maps the orientation sensor's azimuth in values[0], in degrees, to one of eight sectors.
     * North covers 345 to 15, and the remaining sectors alternate between 60 and 30 degrees wide,
     * starting with north-east at 15 to 75.
     */
    SensorEventListener orientationListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Upper bounds are inclusive: 15 still counts as north and 75 as north-east, and a
            // reading of 100 falls in 75 to 105, giving code 3. The first test takes everything at
            // or below 15 and at or above 345, so every finite reading selects a sector.
            float degree = event.values[0];
            // 按角度划分为八个方向
            if (degree >= 345 || degree <= 15) {
                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "正北");
                directionCode = "1";
                directionText = "角度:" + Float.toString(degree) + "方向:正北";
            } else if (degree > 15 && degree <= 75) {
                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "东北");
                directionCode = "2";
                directionText = "角度:" + Float.toString(degree) + "方向:东北";
            } else if (degree > 75 && degree <= 105) {
                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "正东");
                directionCode = "3";
                directionText = "角度:" + Float.toString(degree) + "方向:正东";
            } else if (degree > 105 && degree <= 165) {
                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "东南");
                directionCode = "4";
                directionText = "角度:" + Float.toString(degree) + "方向:东南";
            } else if (degree > 165 && degree <= 195) {
                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "正南");
                directionCode = "5";
                directionText = "角度:" + Float.toString(degree) + "方向:正南";
            } else if (degree > 195 && degree <= 255) {
                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "西南");
                directionCode = "6";
                directionText = "角度:" + Float.toString(degree) + "方向:西南";
            } else if (degree > 255 && degree <= 285) {
                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "正西");
                directionCode = "7";
                directionText = "角度:" + Float.toString(degree) + "方向:正西";
            } else if (degree > 285 && degree <= 345) {
                Log.i("角度:", Float.toString(degree));
                Log.i("方向:", "西北");
                directionCode = "8";
                directionText = "角度:" + Float.toString(degree) + "方向:西北";
            }
            // Runs on every sensor event, so the label follows the device as it turns.
            tvOriation.setText(directionText);
        }
    };

    /**
     * On a press, hides the keyboard when an EditText has focus and the touch lands outside it,
     * then dispatches as usual. Other events go to the window and then to onTouchEvent, which is
     * what the default Activity dispatch does for them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            // isTouchOutside returns false for a null focus, so view is non-null whenever
            // hideSoftInputFromWindow runs.
            if (isTouchOutside(view, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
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
     * Compares the touch, in window coordinates, with the view's rectangle in the window. The
     * bounds are strict, so a touch exactly on an edge counts as outside. For an EditText at left
     * 100 and top 400, sized 300 by 80, a touch at (250, 450) returns false and one at (250, 600)
     * returns true. Any view that is not an EditText returns false.
     */
    public boolean isTouchOutside(View view, MotionEvent event) {
        if ((view != null) && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);     //获取在当前窗口内的绝对坐标
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Request 2 returns a picked video, 12 the camera photo started by captureImage and 13 the
     * recording returned by VideoActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        File photoFile = null;
        // Only RESULT_OK adds media. Any other result for request 12 deletes the empty file that
        // captureImage created, so no blank photo stays in the folder.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2: {
                    // The picked item's file path comes from the _data column of the content
                    // query.
                    Uri originalUri = data.getData();
                    Cursor cursor = getContentResolver().query(originalUri, null, null, null, null);
                    if (cursor.moveToNext()) {
                        String videopath = cursor.getString(cursor.getColumnIndex("_data"));
                        if (type == 3) {
                            photoFile = fileHelper.createDirectory(PathConfig.photosJbnthdDir, tbbh);//文件夹名称
                        } else if (type == 4) {
                            photoFile = fileHelper.createDirectory(PathConfig.photosJbntghDir, tbbh);
                        } else if (type == 5) {
                            photoFile = fileHelper.createDirectory(PathConfig.photosJbntxzgdDir, tbbh);
                        } else if (type == 6) {
                            photoFile = fileHelper.createDirectory(PathConfig.photosJbntgdkxDir, tbbh);
                        } else if (type == 7) {
                            photoFile = fileHelper.createDirectory(PathConfig.photosJbntpdkxDir, tbbh);
                        } else if (type == 8) {
                            photoFile = fileHelper.createDirectory(PathConfig.photosQydcDir, tbbh);
                        } else if (type == 10) {
                            photoFile = fileHelper.createDirectory(PathConfig.photosSsnydDir, tbbh);
                        }
                        if (photoFile == null) {
                            ToastUtil.showError("文件夹创建失败！");
                            break;
                        }
                        timestamp = dateFormat.format(new Date(System.currentTimeMillis()));
                        // The extension keeps its dot, so the copy in the spot's folder is named
                        // tbbh, a dash, the timestamp and the original extension.
                        String fileType = videopath.substring(videopath.lastIndexOf('.'), videopath.length());
                        String videoName = tbbh + "-" + timestamp + fileType;
                        String targetPath = photoFile.getAbsolutePath() + File.separator + videoName;
                        // If the copy fails, the entry points at the originally picked file
                        // instead.
                        if (fileHelper.copyFile(videopath, targetPath)) {
                            mediaPath = targetPath;
                        } else {
                            mediaPath = videopath;
                        }
                        addVideo(mediaPath);
                    }
                    break;
                }
                case 12:
                    // 加入缩略图和照片地址
                    addPhoto(photoPath);
                    // Runs after addPhoto, so the thumbnail comes from the file as the camera left
                    // it. The EXIF direction uses directionCode as it is when the result arrives,
                    // while the Photo keeps the text captured at launch.
                    writeExifGps(photoPath, latitude, longitude, directionCode);
                    try {
                        ExifInterface exifInterface = new ExifInterface(photoPath);
                        String photoModel = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
                        String imageWidth = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                        String imageLength = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                        String gpsLatitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String gpsLongitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 13:
                    // VideoActivity returns the recording's path in the videopath extra. addVideo
                    // ignores the path if its file does not exist.
                    addVideo(data.getStringExtra("videopath"));
                    break;
                default:
                    break;
            }
        } else {
            switch (requestCode) {
                case 12:
                    fileHelper.deleteFile(photoPath);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stamps the current position into the photo's EXIF when the camera left no GPS tags. Whenever
     * the file opens, it also writes directionCode, the compass sector code 1 to 8, as the image direction;
     * the camera's orientation tag stays. A missing file returns at once, and any other failure
     * ends silently.
     */
    private void writeExifGps(String imagePath, double latitude, double longitude, String directionCode) {
        File exifFile = new File(imagePath);
        if (!exifFile.exists())
            return;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);

            String latitudeString = exifInterface
                    .getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String longitudeString = exifInterface
                    .getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String azimuthString = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            // GPS tags are written only when both are absent. The references are fixed at N and E,
            // and toExifRational keeps any sign on the degrees part.
            if (latitudeString == null && longitudeString == null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
                        toExifRational(latitude));
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,
                        "N");
                exifInterface
                        .setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
                                toExifRational(longitude));
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,
                        "E");
            }
            // The sector's centre heading, 45 degrees a step clockwise from north, magnetic.
            if (directionCode.matches("[1-8]")) {
                // For example, code 5 gives (5 - 1) * 45 = 180, stored as 180/1.
                exifInterface.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION,
                        (Integer.parseInt(directionCode) - 1) * 45 + "/1");
                exifInterface.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION_REF, "M");
            }
            // Nothing reaches the file until saveAttributes. An exception before this point leaves
            // the file as it was.
            exifInterface.saveAttributes();
        } catch (Exception e) {
        }
    }

    /**
     * Splits decimal degrees into whole degrees, minutes and seconds as EXIF rationals, truncating
     * each part. 36.6512 gives 36 degrees; 0.6512 * 60 = 39.072 gives 39 minutes; 0.072 * 60 =
     * 4.32 gives 4 seconds; the result is "36/1,39/1,4/1". For a negative value the degrees keep
     * the minus sign and the minutes and seconds are made positive.
     */
    private String toExifRational(double dd) {
        String retS = "";
        int d = (int) dd;
        dd = (dd % 1) * 60;
        double minuteFraction = (dd % 1);
        int m = (int) dd;
        m = (m < 0 ? m * -1 : m);
        int sec = (int) (minuteFraction * 60);
        sec = (sec < 0 ? sec * -1 : sec);
        retS = (d + "/1," + m + "/1," + sec + "/1");
        return retS;
    }

    /**
     * 从数据库中加载图斑
     *
     * @return 返回单个图斑
     */
    public static MapSpot loadSpot(DatabaseHelper myDB, String tbbh, int state, String xzqdm) {
        MapSpot spot = null;
        SQLiteDatabase db = myDB.getReadableDatabase();
        // Reads the static type, so onCreate must set type first. A type other than 3 to 8 or 10
        // leaves the table name empty.
        String tableName = "";
        // Every column read below must be in MapSpot.cfieldInEdit7, because getColumnIndex returns
        // -1 for a column the query did not select.
        String[] fields = MapSpot.cfieldInEdit7;
        //获取图斑类型对应表名
        if (type == 3) {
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
        } else if (type == 10) {
            tableName = "ssnyd";
        }

        // Besides matching TBBH, STATE and XZQDM, rows must carry the fixed task name 设施农用地核查.
        // STATE is passed as text.
        Cursor cursor = db.query(tableName, fields, "TBBH=? and STATE=? and XZQDM=? and TASKNAME='设施农用地核查'",
                new String[]{tbbh, state + "", xzqdm}, null, null, null);
        // With several matching rows the last one wins. With no match the method returns null.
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
                spot.setYWWFFNJS(cursor.getString(cursor.getColumnIndex("YWWFFNJS")));
                spot.setSSNYXMMC(cursor.getString(cursor.getColumnIndex("SSNYXMMC")));
                spot.setMQJYZTMC(cursor.getString(cursor.getColumnIndex("MQJYZTMC")));
                spot.setFNJSYT(cursor.getString(cursor.getColumnIndex("FNJSYT")));
                spot.setSJYT(cursor.getString(cursor.getColumnIndex("SJYT")));
            }
            cursor.close();
            db.close();
        }
        return spot;
    }

    /**
     * 制作视频缩略图
     */
    private Bitmap buildVideoThumbnail(String videoPath, int width, int height, int type) {
        // Here the type parameter is the thumbnail kind, and it hides the static spot type inside
        // this method.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, type);
        // A video whose frame cannot be read gets an empty cell, which still opens and deletes.
        if (bitmap == null) {
            return null;
        }
        System.out.println("w" + bitmap.getWidth());
        System.out.println("h" + bitmap.getHeight());
        // extractThumbnail scales and centre-crops the frame to width by height.
        // OPTIONS_RECYCLE_INPUT frees the source frame once the result exists.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * 绑定video 事件
     */
    private void bindVideoClick(final ImageView imageView) {
        // index, the thumbnail's position in l_videos read at each click, is the entry's position
        // in videos. Delete removes the file, the view and the list entry, then rewrites VIDEOS
        // from the remaining list.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int index = l_videos.indexOfChild(imageView);
                LayoutInflater inflater = LayoutInflater.from(DcjSsnydEditActivity.this);
                // Each tap builds a new dialog that shows the thumbnail's drawable with back,
                // delete and open buttons. Tapping the dialog body also cancels it.
                final View imgEntryView = inflater.inflate(R.layout.dialog_video_entry, null);
                final AlertDialog dialog = new AlertDialog.Builder(DcjSsnydEditActivity.this).create();
                ImageView imgView = (ImageView) imgEntryView.findViewById(R.id.large_image);

                final Button img_back = (Button) imgEntryView.findViewById(R.id.img_back);
                final Button img_delete = (Button) imgEntryView.findViewById(R.id.img_delete);
                final Button img_open = (Button) imgEntryView.findViewById(R.id.img_open);
                imgView.setImageDrawable(imageView.getDrawable());

                dialog.setView(imgEntryView); // 自定义dialog

                dialog.show();
                // 点击布局时关闭
                imgEntryView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View paramView) {

                        dialog.cancel();
                    }
                });
                img_delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Video video = videos.get(index);
                            fileHelper.deleteFile(video.getVideoUrl());
                            l_videos.removeViewAt(index);
                            videos.remove(index);
                            saveVideos(dbHelper);
                        } catch (Exception e) {
                            ToastUtil.showError(e.getMessage());
                        }

                        dialog.cancel();
                    }
                });

                img_open.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The stored path is parsed as it stands into a Uri and offered to any
                            // player for video/mp4. On failure the error message is shown and the
                            // dialog still closes.
                            String videoUrl = videos.get(index).getVideoUrl();
                            Uri uri = Uri.parse(videoUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, "video/mp4");
                            startActivity(intent);
                        } catch (Exception e) {
                            ToastUtil.showError(e.getMessage());
                        }
                        dialog.cancel();
                    }
                });

                img_back.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

            }
        });

    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Works like bindVideoClick, but on imgs and photos. The index is read at tap time, so it
     * stays correct after earlier deletions shift the grid. The dialog shows the photo's ORIATION
     * text. Delete removes the file, the thumbnail and the entry, then rewrites PHOTOS through
     * savePhotos.
     */
    private void bindPhotoClick(final ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int index = imgs.indexOfChild(imageView);
                LayoutInflater inflater = LayoutInflater.from(DcjSsnydEditActivity.this);
                final View imgEntryView = inflater.inflate(R.layout.dialog_photo_entry, null);
                final AlertDialog dialog = new AlertDialog.Builder(DcjSsnydEditActivity.this).create();
                ImageView imgView = (ImageView) imgEntryView.findViewById(R.id.large_image);

                final Button img_back = (Button) imgEntryView.findViewById(R.id.img_back);
                final Button img_delete = (Button) imgEntryView.findViewById(R.id.img_delete);
                final TextView imgOration = (TextView) imgEntryView.findViewById(R.id.img_oration);
                imgOration.setText(photos.get(index).getORIATION());
                imgView.setImageDrawable(imageView.getDrawable());

                dialog.setView(imgEntryView); // 自定义dialog

                dialog.show();
                // 点击布局时关闭
                imgEntryView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View paramView) {

                        dialog.cancel();
                    }
                });

                img_delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A failure in any of these steps is dropped without a message, and the
                        // steps already done stay done. The dialog closes either way.
                        try {
                            Photo photo = photos.get(index);
                            fileHelper.deleteFile(photo.getImgUrl());
                            imgs.removeViewAt(index);
                            photos.remove(index);

                            savePhotos(dbHelper);
                        } catch (Exception e) {

                        }
                        dialog.cancel();
                    }
                });
                img_back.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

            }
        });

    }

    /**
     * 添加视频，并放置相应的缩略图
     */
    private void addVideo(String videoPath) {
        // A stored video whose file is gone gets no thumbnail and no entry, so it is left out of
        // the list that saveVideos and save serialise.
        if (!new File(videoPath).exists())
            return;
        // 制作视频缩略图 作为按钮
        thumbnail = buildVideoThumbnail(videoPath, 500, 700, MediaStore.Video.Thumbnails.MICRO_KIND);
        ImageView imageview = new ImageView(this);
        imageview.setImageBitmap(thumbnail);
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        // Each cell is a square one seventh of screenWidth wide; on a display 1080 pixels wide
        // that is 154 pixels.
        layoutParams.width = screenWidth / 7;
        layoutParams.height = screenWidth / 7;
        imageview.setLayoutParams(layoutParams);
        imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // 绑定事件，删除、查看功能
        bindVideoClick(imageview);
        //获取文件名字
        String fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
        timestamp = dateFormat.format(new Date(System.currentTimeMillis()));
        // The entry takes the current time and position. This also applies when onCreate restores
        // stored videos, so their saved time and position are replaced.
        Video video = new Video(videoPath, fileName, timestamp, longitude, latitude);
        l_videos.addView(imageview);

        videos.add(video);
    }

    /**
     * Restarts GPS updates after the user confirms. startLocationUpdates also stops the earlier
     * updates first. The success toast appears as soon as the callback is registered, before any
     * new fix arrives.
     */
    private void refreshLocation() {
        LocationHelper.stopUpdates(this);
        startLocationUpdates();
        ToastUtil.showSuccess("重新获取位置成功!");
    }

    /**
     * 添加照片，并放置相应的缩略图
     */
    private void addPhoto(String picPath) {

            // A null path shows an error and appends nothing. Any other path appends exactly one
            // thumbnail and one entry, and onCreate relies on that when it restores stored photos.
            if(picPath==null){
                ToastUtil.showError("图片路径为空！");
            }else {

                // A missing file still gets a placeholder cell and an entry, so the grid and the
                // list stay aligned and the user can still delete it.
                if (!new File(picPath).exists()) {
                    ToastUtil.showError("图片文件丢失！");
                    thumbnail = BitmapFactory.decodeResource(getResources(), R.mipmap.not_exist);
                } else {
                    // Decodes a reduced bitmap sized for an 800 by 800 target, not the full image.
                    thumbnail = fileHelper.decodeSampledBitmap(picPath, picPath, 800, 800);
                }
                try {
                    ExifInterface exifInterface = new ExifInterface(picPath);
                    String photoModel = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
                    String imageWidth = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                    String imageLength = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                    String gpsLatitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                    String gpsLongitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                    String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("picPath", picPath);
                ImageView imageview = new ImageView(this);
                imageview.setImageBitmap(thumbnail);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                layoutParams.width = screenWidth / 7;
                layoutParams.height = screenWidth / 7;
                imageview.setLayoutParams(layoutParams);
                imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // 绑定事件
                bindPhotoClick(imageview);
                //获取文件名字
                String fileName = picPath.substring(picPath.lastIndexOf("/") + 1, picPath.length());

                timestamp = dateFormat.format(new Date(System.currentTimeMillis()));
                // orientation here is the field that holds the heading text captured in
                // captureImage. The local of the same name exists only inside the try block above.
                Photo photo = new Photo(picPath, fileName, timestamp, longitude, latitude, orientation);
                imgs.addView(imageview);
                photos.add(photo);
            }
    }


    /**
     * 保存照片数据库
     */
    public void savePhotos(DatabaseHelper myDB) {
        // Serialises the whole photos list and overwrites PHOTOS on the ssnyd rows with this tbbh,
        // whatever type is. Any exception is shown as a toast with its message.
        try {
            String photoInfo = JsonUtils.toJson(photos);
            SQLiteDatabase db = myDB.getReadableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("PHOTOS", photoInfo);
            db.update("ssnyd", values, "TBBH=?",
                    new String[]{tbbh});
            db.setTransactionSuccessful();    // 如果这样没有没有异常，提交事务
            db.endTransaction();
            db.close();
        } catch (Exception e) {
            ToastUtil.showError(e.getMessage());
        }
    }

    /**
     * 保存视频数据库
     */
    public void saveVideos(DatabaseHelper myDB) {
        // Serialises the whole videos list and overwrites VIDEOS on the ssnyd rows with this tbbh.
        // Any exception is shown as a toast with its message.
        try {
            String videoInfo = JsonUtils.toJson(videos);
            SQLiteDatabase db = myDB.getReadableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("VIDEOS", videoInfo);
            db.update("ssnyd", values, "TBBH=?",
                    new String[]{tbbh});
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } catch (Exception e) {
            ToastUtil.showError(e.getMessage());
        }
    }

    public void back(View view) {
        finish();
    }

    /**
     * 校验填报信息并保存图斑核查结果
     *
     * @throws JSONException
     */
    private void save() throws JSONException, IOException {
        // The checks run in order, and each failure shows a message and returns without writing:
        // an approved spot, no fix, out of range, then the form.
        if (spot.getApprove() != null && spot.getApprove().equals("通过")){
            ToastUtil.showError("以上传并审核通过，不可再编辑保存！");
            return;
        }
        String msg = "";
        // longitude starts at 0, so a value below 1 means no fix has arrived yet.
        if (longitude < 1) {
            msg = "无法获得定位信息，请检查GPS是否开启，并处于空旷室外。";
            ToastUtil.showError(msg);
            return;
        }
        if (!isWithinRange()) {
            ToastUtil.showWarn("您的位置超出图斑2000米范围!无法保存!");
            return;
        }
        // Choosing 有 requires a usage, a name in etJyztmc and at least one photo. Any other answer
        // requires etSsnyxmmc and etSjyt to be filled. The two branches check for quotes on
        // different fields.
        if (spinnerYwwf.getSelectedItemPosition() == 0) {
            ToastUtil.showWarn("请选择有无违法非农建设再保存!");
            return;
        } else if (spinnerYwwf.getSelectedItem().toString().equals("有")) {
            if (spinnerFnjsyt.getSelectedItemPosition() == 0) {
                ToastUtil.showWarn("请选择非农建设用途再保存!");
                return;
            }
            if (etJyztmc.getText().toString().equals("")) {
                ToastUtil.showWarn("目前经营（建设）主体名称不能为空!");
                return;
            }
            if (photos.size() < 1) {
                ToastUtil.showWarn("请将信息填写完整");
                return;
            }
            if (etJyztmc.getText().toString().contains("\"") || etBZ.getText().toString().contains("\"")) {
                ToastUtil.showWarn("填报信息不能有双引号!");
                return;
            }
        } else {
            if (etSsnyxmmc.getText().toString().equals("")) {
                ToastUtil.showWarn("设施农业项目名称（个人）不能为空!");
                return;
            }
            if (etSjyt.getText().toString().equals("")) {
                ToastUtil.showWarn("实际用途不能为空!");
                return;
            }
            if (etSjyt.getText().toString().contains("'") || etBZ.getText().toString().contains("'") || etSsnyxmmc.getText().toString().contains("'")) {
                ToastUtil.showWarn("填报信息不能有单引号!");
                return;
            }
            if (etSjyt.getText().toString().contains("\"") || etBZ.getText().toString().contains("\"") || etSsnyxmmc.getText().toString().contains("\"")) {
                ToastUtil.showWarn("填报信息不能有双引号!");
                return;
            }

        }
        // Every photo needs a non-empty ORIATION, including photos restored from PHOTOS.
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).getORIATION().equals("")) {
                ToastUtil.showError("有的照片没有方向信息，请重新拍照!");
                return;
            }
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] fields = {"HCSJ", "YWWFFNJS", "SSNYXMMC", "SJYT", "MQJYZTMC", "FNJSYT", "BZ", "PHOTOS", "VIDEOS"};
        String photoInfo = JsonUtils.toJson(photos);
        spot.setBZ(etBZ.getText().toString());
        spot.setSTATE(1);
        // All five inputs are copied whichever answer was chosen, so hidden fields are saved with
        // whatever text they hold.
        if (etSjyt.getText() != null) {
            spot.setSJYT(etSjyt.getText().toString());
        }
        if (etSsnyxmmc.getText() != null) {
            spot.setSSNYXMMC(etSsnyxmmc.getText().toString());
        }
        if (spinnerYwwf.getSelectedItem() != null) {
            spot.setYWWFFNJS(spinnerYwwf.getSelectedItem().toString());
        }
        if (spinnerFnjsyt.getSelectedItem() != null) {
            spot.setFNJSYT(spinnerFnjsyt.getSelectedItem().toString());
        }
        if (etJyztmc.getText() != null) {
            spot.setMQJYZTMC(etJyztmc.getText().toString());
        }

        spot.setPHOTOS(photoInfo);
        // With no videos, the VIDEOS value loaded with the spot stays in spot and is written back
        // unchanged.
        if (videos.size() > 0) {
            String videoInfo = JsonUtils.toJson(videos);
            spot.setVIDEOS(videoInfo);
        }

        //保存上传类型属性信息
        spot.setTYPE(String.valueOf(type));
        spot.setHCSJ(dateFormat.format(new Date(System.currentTimeMillis())));
        Log.e(logTag, " && " + JsonUtils.toJson(spot));
        db.beginTransaction();
        // The values come from the spot serialised to JSON and read back by name, so each of the
        // nine names must be a key in the JsonUtils output. Otherwise getString throws
        // JSONException, which onClick only prints.
        JSONObject jsonObject = new JSONObject(JsonUtils.toJson(spot));
        ContentValues values = new ContentValues();
        for (int j = 0; j < fields.length; j++) {
            values.put(fields[j], jsonObject.getString(fields[j]));
            Log.e(logTag, fields[j] + "___" + jsonObject.get(fields[j]));
        }
        // STATE 1 is index 1 of statusLabels, the checked state.
        values.put("STATE", 1);
        // Uses the same type-to-table map as loadSpot, and the update matches on TBBH alone. A
        // type outside the map updates nothing, but the transaction still commits and the screen
        // still closes.
        if (type == 3) {
            db.update("jbnthd", values, "TBBH=?", new String[]{tbbh});
        } else if (type == 4) {
            db.update("jbntgh", values, "TBBH=?", new String[]{tbbh});
        } else if (type == 5) {
            db.update("jbntxzgd", values, "TBBH=?", new String[]{tbbh});
        } else if (type == 6) {
            db.update("jbntgdkx", values, "TBBH=?", new String[]{tbbh});
        } else if (type == 7) {
            db.update("jbntpdkx", values, "TBBH=?", new String[]{tbbh});
        } else if (type == 8) {
            db.update("qydc", values, "TBBH=?", new String[]{tbbh});
        } else if (type == 10) {
            db.update("ssnyd", values, "TBBH=?", new String[]{tbbh});
        }

        db.setTransactionSuccessful();    // 如果这样没有没有异常，提交事务
        db.endTransaction();
        db.close();
        ToastUtil.showSuccess("保存成功！");
        // Closes the screen once the update has been committed; no result is set for the caller.
        finish();
    }

    private void takePhoto() {
        // captureImage and showStorageRationale have package access, so EditPermissionDispatcher
        // in this package can reach them.
        EditPermissionDispatcher.captureImageWithCheck(this);
    }

    /**
     * Goes straight on with the permission request without showing any rationale.
     */
    void showStorageRationale(PermissionRequest callback) {
        callback.proceed();
    }

    /**
     * 调用相机拍照，照片存放在图斑文件夹下
     */
    void captureImage() {
        // Uses the same type-to-folder map as the video copy in onActivityResult. A null folder
        // stops here with an error.
        File photoFile = null;
        if (type == 3) {
            photoFile = fileHelper.createDirectory(PathConfig.photosJbnthdDir, tbbh);
        } else if (type == 4) {
            photoFile = fileHelper.createDirectory(PathConfig.photosJbntghDir, tbbh);
        } else if (type == 5) {
            photoFile = fileHelper.createDirectory(PathConfig.photosJbntxzgdDir, tbbh);
        } else if (type == 6) {
            photoFile = fileHelper.createDirectory(PathConfig.photosJbntgdkxDir, tbbh);
        } else if (type == 7) {
            photoFile = fileHelper.createDirectory(PathConfig.photosJbntpdkxDir, tbbh);
        } else if (type == 8) {
            photoFile = fileHelper.createDirectory(PathConfig.photosQydcDir, tbbh);
        } else if (type == 10) {
            photoFile = fileHelper.createDirectory(PathConfig.photosSsnydDir, tbbh);
        }
        if (photoFile == null) {
            ToastUtil.showError("文件夹创建失败！");
        } else {
            timestamp = dateFormat.format(new Date(System.currentTimeMillis()));
            // The name is tbbh, a dash and the timestamp to the second. Two captures in the same
            // second get the same file, and the else branch below accepts the existing one.
            File imageFile = new File(photoFile, tbbh + "-" + timestamp + ".jpg");
            try {
                ExifInterface exifInterface = new ExifInterface(imageFile.getPath());
                exifInterface.getAttribute(ExifInterface.TAG_MODEL);
                exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            captureCount++;
            try {
                if (!imageFile.exists()) {
                    // The empty file gives the camera an existing target. If the result is not OK,
                    // onActivityResult deletes it. If createNewFile throws, photoPath keeps its
                    // earlier value.
                    imageFile.createNewFile();
                    photoPath = imageFile.getPath();
                    Log.e("picPath", photoPath);
                } else {
                    photoPath = imageFile.getPath();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "文件夹创建失败！" + e.toString(), Toast.LENGTH_SHORT).show();
            }
            // Without a compass reading no camera opens, so every new photo gets a heading.
            if (directionText.equals("")) {
                Toast.makeText(this, "没有方向信息，请重新拍照！", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // If camera permission is missing, this only requests it and returns; the
                    // camera opens on a later tap once permission has been granted.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
                    } else {
                        orientation = directionText;
                        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                ? FileProvider.getUriForFile(this, "think.sdhcmap.MapActivity.fileprovider", imageFile)
                                : Uri.fromFile(imageFile);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        // Request code 12 brings the result back to onActivityResult.
                        startActivityForResult(intent, 12);
                    }
                } catch (Exception e) {
                    ToastUtil.showError(e.getMessage());
                }
            }
        }
    }

    /**
     * True when the current position lies inside the polygon or any polygon vertex lies within
     * 2000 m of it. Edges are not tested. SHAPE must parse to a Polygon.
     */
    private boolean isWithinRange() {
        boolean flag = false;
        // 当前位置与图斑任一顶点距离小于2000米即视为在范围内
        Polygon polygon = (Polygon) GeometryWkt.fromWkt(spot.getSHAPE());
        Point point = new Point(longitude, latitude);
        for (int i = 0; i < polygon.getPointCount(); i++) {
            Point endPoint = polygon.getPoint(i);
            Line line = new Line();
            line.setStart(endPoint);
            line.setEnd(point);
            // The length is in the coordinates' own units and is multiplied by 100000 before the
            // comparison. A vertex 0.015 away gives 1500 and counts; one 0.025 away gives 2500 and
            // does not.
            if (line.calculateLength2D() * 100000 < 2000) {
                flag = true;
                break;
            }
        }
        // Containment is checked only when no vertex was close enough, because the || stops at a
        // true flag.
        return flag || GeometryEngine.contains(polygon, point, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Asks for confirmation before restarting location updates.
            case R.id.refreshgps: {
                CustomDialog.AlertBuilder builder = new CustomDialog.AlertBuilder(this);
                builder.setMessage("是否重新获取位置?");
                builder.setTitle("提示框");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshLocation();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            }
            case R.id.bt_photo:
                // The photo and video buttons require a longitude of at least 3, stricter than the
                // floor of 1 in save. The range test is the same isWithinRange that save uses.
                if (longitude < 3) {
                    ToastUtil.showError("无法添加定位信息，请检查GPS是否开启，并处于空旷室外。");
                    break;
                }
                if (!isWithinRange()) {
                    ToastUtil.showWarn("您的位置超出图斑范围2000米！");
                    break;
                }
                // The cap is tested by equality at 10, and restored photos count toward it.
                if (photos.size() == 10) {
                    ToastUtil.showSuccess("最多十张！");
                    break;
                }
                takePhoto();
                break;
            case R.id.bt_video: {
                if (longitude < 3) {
                    showToast("无法添加定位信息，请检查GPS是否开启，并处于空旷室外。");
                    break;
                } else if (!isWithinRange()) {
                    ToastUtil.showWarn("您的位置超出图斑范围500米！");
                    break;
                }
                if (videos.size() == 4) {
                    showToast("最多四个视频！");
                    break;
                }
                // Without audio permission, a tap only requests it, and recording starts on a
                // later tap. VideoActivity receives the spot's TBBH and replies with request 13.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, permissionRequestCode);
                    break;
                }
                Intent intent = new Intent(this, VideoActivity.class);
                intent.putExtra("tbbh", spot.getTBBH());
                startActivityForResult(intent, 13);
                break;
            }
            case R.id.bt_prephoto: {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("TBBH", spot.getTBBH());
                bundle.putInt("TYPE", type);
                // The cast works because onCreate makes photos an ArrayList, which is
                // Serializable. The Photo entries must be serialisable as well.
                bundle.putSerializable("photos", (Serializable) photos);
                intent.setClass(this, PrePhotoActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            case R.id.bt_save:
                try {
                    // JSON and IO failures from save are only printed, and the screen stays open.
                    save();
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dcj_ssnyd_edit);
        // 强制竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ButterKnife.bind(this);
        Display display = getWindowManager().getDefaultDisplay();

        android.graphics.Point outSize = new android.graphics.Point();
        display.getSize(outSize);
        // Both computations end with the narrower side of the display. The second one, from
        // getWidth and getHeight, is the value that is kept.
        screenWidth = (outSize.x > outSize.y ? outSize.y : outSize.x);

        Log.e(logTag, outSize.x + " outSize " + outSize.y + "  display.getWidth()=" + display.getWidth());
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        if (screenWidth > screenHeight) {
            screenWidth = screenHeight;
        }

        // ToastUtil must be initialised before addPhoto, save or the location code can show a
        // toast.
        ToastUtil.getInstance().init(this);
        // 获取当前用户的ID
        prefs = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = prefs.getInt("USER_ID", 0);

        // These extras feed loadSpot, and type in particular must be set before loadSpot runs.
        tbbh = getIntent().getStringExtra("TBBH");// 图斑编号
        type = getIntent().getIntExtra("TYPE", 0);//图斑类型
        regionCode = getIntent().getStringExtra("XZQDM");
        state = getIntent().getIntExtra("STATE", 0);// 图斑状态
        photos = new ArrayList<Photo>();
        videos = new ArrayList<Video>();
        dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());

        dbHelper = new DatabaseHelper(this,
                "myDB", 1);

        // loadSpot returns null when no row matches the extras and the fixed task name.
        spot = loadSpot(dbHelper, tbbh, state, regionCode);
        // The layout wires the buttons to onClick. Shows the spot and its stored answers, then
        // starts the compass and the GPS.
        tvTBBH.setText(spot.getTBBH());
        // spot's STATE is used directly as the index into statusLabels.
        tvState.setText(statusLabels[spot.getSTATE()]);
        tvShow.setText(spot.getShowString());
        spinnerYwwf.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yesNoOptions));
        spinnerFnjsyt.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, usageOptions));
        // 有 shows the violation rows, "--" and 无 the project rows.
        spinnerYwwf.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean illegal = yesNoOptions[position].equals("有");
                ywflayout1.setVisibility(illegal ? View.VISIBLE : View.GONE);
                ywflayout2.setVisibility(illegal ? View.VISIBLE : View.GONE);
                wwflayout1.setVisibility(illegal ? View.GONE : View.VISIBLE);
                wwflayout2.setVisibility(illegal ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The listener is set before the selection, so the rows switch to match the stored answer.
        // A stored value that is not among the options gives index -1, which Math.max turns into
        // 0, "--".
        spinnerYwwf.setSelection(Math.max(0, Arrays.asList(yesNoOptions).indexOf(spot.getYWWFFNJS())));
        spinnerFnjsyt.setSelection(Math.max(0, Arrays.asList(usageOptions).indexOf(spot.getFNJSYT())));
        etJyztmc.setText(spot.getMQJYZTMC());
        etSsnyxmmc.setText(spot.getSSNYXMMC());
        etSjyt.setText(spot.getSJYT());
        etBZ.setText(spot.getBZ());
        // A stored photo keeps its own time, position and direction; PHOTOS or VIDEOS that is not
        // a JSON array shows nothing.
        try {
            // addPhoto appends an entry stamped with the current time and position, then set puts
            // the stored photo in its place while keeping the thumbnail addPhoto built. Both loops
            // share one try, so a failure in the photo loop also skips the video loop.
            for (Photo photo : JsonUtils.fromJsonArray(new JSONArray(spot.getPHOTOS()), Photo.class)) {
                addPhoto(photo.getImgUrl());
                photos.set(photos.size() - 1, photo);
            }
            for (Video video : JsonUtils.fromJsonArray(new JSONArray(spot.getVIDEOS()), Video.class)) {
                addVideo(video.getVideoUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // TYPE_ORIENTATION reports azimuth in values[0]. The listener runs from here until
        // onDestroy unregisters it.
        sensorManager.registerListener(orientationListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        // GPS updates run from here until onDestroy stops them.
        startLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        // Stops the compass listener and the GPS updates that onCreate started.
        super.onDestroy();
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(orientationListener);
        LocationHelper.stopUpdates(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stops any earlier updates, seeds latitude and longitude from the last known location, then
     * keeps them current from each GPS fix. save, isWithinRange, addPhoto and addVideo all read
     * these fields. A null last location leaves the old values in place, which are 0 at first. Any
     * exception is shown as an error toast.
     */
    public void startLocationUpdates() {
        try {

            LocationHelper.stopUpdates(this);
            Location location = LocationHelper.getLastLocation(this);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                tvgps.setText("经度:" + longitude + "   纬度:" + latitude);
            }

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
}
