/*
 * Edits one survey spot, a JCTB row matched by the TBBH code passed in the intent, and saves it
 * back. onCreate loads the row into a MapSpot, fills the form and rebuilds the photo and video
 * thumbnail grids from the row's JSON columns. It then follows GPS fixes through LocationHelper
 * and the compass through the orientation sensor. The camera (request 12), a content pick (2) and
 * VideoActivity (13) report back through onActivityResult, which adds thumbnails and list entries.
 * The photos and videos lists stay index-aligned with their grids, so deleting a thumbnail removes
 * the file, the view and the entry, then rewrites that one column. saveSpot checks the form, the
 * location and the photo directions, then writes eight columns, sets STATE to 1 and closes the
 * screen.
 */
package think.sdhcmap.MapActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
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
import android.media.ThumbnailUtils;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import json.JsonUtils;
import permissions.dispatcher.PermissionRequest;
import think.sdhcmap.R;
import think.sdhcmap.geotools.GeometryWkt;
import think.sdhcmap.download.FileUtils;
import think.sdhcmap.util.CompassHelper;
import think.sdhcmap.util.CustomDialog;
import think.sdhcmap.util.DatePickerHelper;
import think.sdhcmap.util.LocationHelper;
import think.sdhcmap.util.PathConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import think.sdhcmap.util.MapSpot;
import think.sdhcmap.util.Photo;
import think.sdhcmap.util.Video;

public class JctbEditActivity extends Activity implements View.OnClickListener {

	/**
	 * Indexed by the spot's STATE in initViews, so a STATE outside 0..2 throws there; saveSpot
	 * always writes 1.
	 */
	private static final String[] stateLabels = new String[] { "未核查", "已核查", "已上传" };
	private static String savePathKey = "SAVEPATH";
	/**
	 * Read from the TYPE extra in onCreate and passed on to PrePhotoActivity; being static, one
	 * value is shared by every instance of this activity.
	 */
	static int type;

	private int userId;
	private SharedPreferences userPrefs;

	private int screenWidth;
	private int screenHeight;

	/**
	 * The TBBH from the intent. It is the key for every database update here and the prefix of
	 * each media file name and folder.
	 */
	String spotCode;
	private String currentTime;
	public static String spotsDirectory = Environment.getExternalStorageDirectory().getPath()
			+ "/SpotInfo/spots";
	private Bitmap thumbnail;
	private EditText remarkEdit;
	private TextView spotCodeView;
	private TextView stateView;
	private TextView showView;
	private TextView orientationView;
	private TextView landTimeView;
	private TextView gpsView;
	private Button saveButton;
	private Button refreshGpsButton;

	private MapSpot spot = new MapSpot();
	private MediaPlayer player = null;
	private MediaRecorder recorder = null;
	private MediaRecorderState recorderState = MediaRecorderState.STOPPED;

	private Button resumeRecordButton;
	private Button startRecordButton;
	private Button stopRecordButton;
	/**
	 * Pattern yyyy_MM_dd_HH_mm_ss, built in onCreate. It gives both stored pick times and file
	 * names, so two shots in the same second get the same photo file name.
	 */
	SimpleDateFormat timeFormat;

	/**
	 * Kept in the same order as photoGrid's children; the click handlers turn a child index into a
	 * list index, so every add or remove must change both together.
	 */
	private List<Photo> photos;
	private List<Video> videos;
	private Button prePhotoButton;
	private ImageButton photoButton;
	private ImageButton videoButton;
	private GridLayout photoGrid;
	private GridLayout videoGrid;

	private final String logTag = "Edit ";
	private final int permissionRequestCode = 2;
	/**
	 * File handed to the camera by takePhoto; onActivityResult tags it on success and deletes it
	 * on cancel.
	 */
	private String picPath = "";
	private String draftNote = "";
	private String galleryPath = "";
	private String draftCode = "";
	private String draftRemark = "";
	private String draftName = "";
	private String[] tagSlots = new String[4];
	private EditText landUnitEdit;
	private EditText proportionEdit;
	private EditText constructionEdit;
	private String[] spinnerValues = new String[4];
	private Spinner[] spinners = new Spinner[4];
	private String[] percentOptions = new String[] { "0", "10", "20", "30", "40", "50", "60",
			"70", "80", "90", "100" };
	private String extraText1 = "";
	private String extraText2 = "";
	private String extraText3 = "";
	private String extraText4 = "";

	final SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				magnetValues = event.values;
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
	private SensorManager sensorManager;
	private DatabaseHelper dbHelper;

	FileUtils mediaFiles = new FileUtils();

	float[] accelValues = new float[3];
	private float[] magnetValues = new float[3];
	private float[] rotationMatrix = new float[9];
	private float[] remapMatrix = new float[9];
	private int rotation;
	/**
	 * Both start at 0 until a fix arrives; the capture and save checks treat a longitude below 3
	 * (or below 1 in saveSpot) as having no fix.
	 */
	private double longitude = 0.0;
	private double latitude = 0.0;
	/**
	 * "1".."8" for the eight compass sectors, clockwise from north; also written into the photo's
	 * EXIF image direction.
	 */
	private String directionCode = "";
	private String directionText = "";
	/**
	 * Snapshot of directionText taken when the camera is launched; addNewPhoto stores it in the
	 * Photo, and saveSpot refuses photos where it is empty.
	 */
	private String photoDirection = "";
	private int shotCount = 0;

	private final int permissionCode = 2;
	private CompassHelper orientation = new CompassHelper();
	/**
	 * onResume registers this for the default orientation sensor; the accelerometer and magnetic
	 * branches copy values for CompassHelper when such events reach it.
	 */
	private final SensorEventListener orientationListener = new SensorEventListener() {
		@SuppressLint("SetTextI18n")
		public void onSensorChanged(SensorEvent event) {
			int sensorType = event.sensor.getType();
			switch (sensorType) {
			case Sensor.TYPE_ACCELEROMETER:
				for (int i = 0; i < 3; i++) {
					accelValues[i] = event.values[i];
				}

				orientation.updateOrientation(JctbEditActivity.this,
						rotation, remapMatrix, rotationMatrix,
						accelValues, magnetValues);
				updateOrientation();
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				for (int i = 0; i < 3; i++) {
					magnetValues[i] = event.values[i];
				}
				break;
			case Sensor.TYPE_ORIENTATION:
				float degree = event.values[0];
				// North covers 345..360 and 0..15, each cardinal sector is 30 degrees wide and
				// each diagonal one 60; e.g. 100 passes the >75 and <=105 test and gives code "3".
				if ((degree >= 345) || (degree <= 15)) {
					Log.i("角度:", Float.toString(degree));
					Log.i("方向:", "正北");
					directionCode = "1";
					directionText = "角度:" + Float.toString(degree) +
							"方向:正北";
				} else if (degree > 15 && degree <= 75) {
					Log.i("角度:", Float.toString(degree));
					Log.i("方向:", "东北");
					directionCode = "2";
					directionText = "角度:" + Float.toString(degree) +
							"方向:东北";
				} else if (degree > 75 && degree <= 105) {
					Log.i("角度:", Float.toString(degree));
					Log.i("方向:", "正东");
					directionCode = "3";
					directionText = "角度:" + Float.toString(degree) +
							"方向:正东";
				} else if (degree > 105 && degree <= 165) {
					Log.i("角度:", Float.toString(degree));
					Log.i("方向:", "东南");
					directionCode = "4";
					directionText = "角度:" + Float.toString(degree) +
							"方向:东南";
				} else if (degree > 165 && degree <= 195) {
					Log.i("角度:", Float.toString(degree));
					Log.i("方向:", "正南");
					directionCode = "5";
					directionText = "角度:" + Float.toString(degree) +
							"方向:正南";
				} else if (degree > 195 && degree <= 255) {
					Log.i("角度:", Float.toString(degree));
					Log.i("方向:", "西南");
					directionCode = "6";
					directionText = "角度:" + Float.toString(degree) +
							"方向:西南";
				} else if (degree > 255 && degree <= 285) {
					Log.i("角度:", Float.toString(degree));
					Log.i("方向:", "正西");
					directionCode = "7";
					directionText = "角度:" + Float.toString(degree) +
							"方向:正西";
				} else if (degree > 285 && degree <= 345) {
					Log.i("角度:", Float.toString(degree));
					Log.i("方向:", "西北");
					directionCode = "8";
					directionText = "角度:" + Float.toString(degree) +
							"方向:西北";
				}
				// Refreshed on every orientation event, so the label always shows the last
				// reading, and directionText keeps the last sector for takePhoto.
				orientationView.setText(directionText);
				break;
			default:
				break;
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};
	private int reserved = 0;

	/**
	 * Only fetches the manager; listener registration happens in onResume, which runs after
	 * onCreate.
	 */
	private void initSensors() {
		this.sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
	}

	private void initViews() {
		remarkEdit = (EditText) findViewById(R.id.et_BZ);
		orientationView = (TextView) findViewById(R.id.tv_oriation);
		spotCodeView = (TextView) findViewById(R.id.tv_TBBH);
		stateView = (TextView) findViewById(R.id.tv_state);
		showView = (TextView) findViewById(R.id.tv_show);
		photoButton = (ImageButton) findViewById(R.id.bt_photo);

		constructionEdit = (EditText) findViewById(R.id.et_jsqk);
		proportionEdit = (EditText) findViewById(R.id.et_jsbl);
		landUnitEdit = (EditText) findViewById(R.id.et_yddw);
		landTimeView = (TextView) findViewById(R.id.et_ydsj);
		landTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String sTime = ((TextView) view).getText().toString();
				new DatePickerHelper(JctbEditActivity.this, sTime)
						.showDialog((TextView) view);
			}
		});
		gpsView = (TextView) findViewById(R.id.tv_gps);
		refreshGpsButton = (Button) findViewById(R.id.refreshgps);
		prePhotoButton = (Button) findViewById(R.id.bt_prephoto);

		videoButton = (ImageButton) findViewById(R.id.bt_video);
		photoGrid = (GridLayout) findViewById(R.id.imgs);
		saveButton = (Button) findViewById(R.id.bt_save);
		videoGrid = (GridLayout) findViewById(R.id.videos);

		photoButton.setOnClickListener(this);
		videoButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		refreshGpsButton.setOnClickListener(this);
		prePhotoButton.setOnClickListener(this);

		// Needs spot already loaded; if querySpot returned null this line throws and onCreate's
		// catch shows the message.
		spotCodeView.setText(spot.getTBBH());
		stateView.setText(stateLabels[spot.getSTATE()]);
		if (type == 0) {
		}
		showView.setText(spot.getShowString());
		// The text fields are filled inside fillFromSpot, so a spot with no PHOTOS JSON also
		// leaves the form fields empty.
		if (spot.getPHOTOS() != null) {
			fillFromSpot();
		}
		if (spot.getVIDEOS() != null) {
			// Only the file paths are reused; addVideo gives each restored video the current time
			// and location.
			restoreVideos();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.jctb_edit, menu);
		return true;
	}

	/**
	 * Reads the columns named in MapSpot.cfieldInEdit, in that order, for the given TBBH and the
	 * fixed task name. It returns null when no row matches and the last row when several do.
	 */
	public static MapSpot querySpot(DatabaseHelper dbHelper, String TBBH) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String table = "JCTB";
		String[] columns = MapSpot.cfieldInEdit;
		String condition = "TBBH=? and TASKNAME='全天候遥感核查'";
		String[] conditionArgs = { TBBH };
		Cursor cursor = database.query(table, columns, condition, conditionArgs, null, null, null);
		MapSpot spot = null;
		// With no rows the method returns null and the caller's next use of the spot throws.
		if (cursor.getCount() == 0) {
		} else {
			while (cursor.moveToNext()) {
				int index = 0;
				// Java evaluates arguments left to right, so index hands column i to constructor
				// parameter i; the fifth column is read as an int.
				spot = new MapSpot(cursor.getString(index++), cursor.getString(index++), cursor
						.getString(index++), cursor.getString(index++), cursor.getInt(index++),
						cursor.getString(index++), cursor.getString(index++), cursor
								.getString(index++), cursor.getString(index++), cursor
								.getString(index++), cursor.getString(index++), cursor
								.getString(index++), cursor.getString(index++), cursor
								.getString(index++), cursor.getString(index++), cursor
								.getString(index++), cursor.getString(index++));
			}
			cursor.close();
			database.close();
		}
		return spot;
	}

	/**
	 * 拍照完成后调用，生成缩略图并加入照片列表
	 */
	private void addNewPhoto(String path) {
		if (path == null) {
			showToast("图片路径为空！");
		} else {
			if (!new File(path).exists()) {
				showToast("图片文件丢失！");
				thumbnail = BitmapFactory.decodeResource(this.getResources(),
						R.mipmap.not_exist);
			} else {
				//将图片路径，缩放为800*800传给缩略图
				thumbnail = mediaFiles.decodeSampledBitmap(path, path, 800, 800);
			}
			try {
				ExifInterface exifInterface = new ExifInterface(path);
				exifInterface.getAttribute(ExifInterface.TAG_MODEL);
				exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
				exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
				exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
				exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
				exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e("picPath", path);
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(thumbnail);
			final GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			// Square cells a seventh of the screen's shorter side; with screenWidth 1080 each cell
			// is 154 px.
			params.width = screenWidth / 7;
			params.height = screenWidth / 7;
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			bindPhotoClick(imageView);
			// Name is everything after the last slash, e.g. "/a/b/x.jpg" gives "x.jpg".
			String name = path.substring(path.lastIndexOf("/") + 1, path.length());
			currentTime = timeFormat.format(new java.sql.Date(System.currentTimeMillis()));
			Photo photo = new Photo(path, name, currentTime, longitude, latitude, photoDirection);
			photoGrid.addView(imageView);
			photos.add(photo);
		}
	}

	/**
	 * 展示已保存的照片
	 */
	private void restorePhoto(String path, String photoname, String picktime, Double x, Double y,
			String oriation) {
		if (path == null) {
			showToast("图片路径为空！");
		} else {
			if (!new File(path).exists()) {
				ToastUtil.showError("图片文件丢失！");
				thumbnail = BitmapFactory.decodeResource(this.getResources(),
						R.mipmap.not_exist);
			} else {
				//将图片路径，缩放为800*800传给缩略图
				thumbnail = mediaFiles.decodeSampledBitmap(path, path, 800, 800);
			}
			try {
				ExifInterface exifInterface = new ExifInterface(path);
				exifInterface.getAttribute(ExifInterface.TAG_MODEL);
				exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
				exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
				exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
				exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
				exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e("picPath", path);
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(thumbnail);
			final GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = screenWidth / 7;
			params.height = screenWidth / 7;
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			bindPhotoClick(imageView);
			final Photo photo = new Photo(path, photoname, picktime, x, y, oriation);
			photoGrid.addView(imageView);
			photos.add(photo);
		}
	}

	/**
	 * The dialog shows the tapped thumbnail enlarged with its stored direction text. Delete
	 * removes the image file, the grid cell and the list entry, then rewrites the PHOTOS column at
	 * once. A failure part way through is ignored, and the dialog closes either way.
	 */
	private void bindPhotoClick(ImageView view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the position may have shifted after earlier deletions
				final int index = photoGrid.indexOfChild(v);
				View dialogView = LayoutInflater.from(JctbEditActivity.this)
						.inflate(R.layout.dialog_photo_entry, null);
				final AlertDialog dialog = new AlertDialog.Builder(JctbEditActivity.this).create();
				ImageView imageView = dialogView.findViewById(R.id.large_image);
				Button back = dialogView.findViewById(R.id.img_back);
				Button delete = dialogView.findViewById(R.id.img_delete);
				TextView direction = dialogView.findViewById(R.id.img_oration);
				direction.setText(photos.get(index).getORIATION());
				imageView.setImageDrawable(((ImageView) v).getDrawable());
				dialog.setView(dialogView);
				dialog.show();
				dialogView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							mediaFiles.deleteFile(photos.get(index).getImgUrl());
							// Grid and list are trimmed at the same index so later taps still map
							// each cell to its Photo.
							photoGrid.removeViewAt(index);
							photos.remove(index);
							// Writes only PHOTOS, so the deletion persists even if the form is
							// never saved.
							savePhotos(dbHelper);
						} catch (Exception ex) {

						}
						dialog.cancel();
					}
				});
				back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			}
		});
	}

	private void showToast(String toast) {
		Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
	}

	/**
	 * 已完成选择相机或者图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 12 is the camera, 2 a pick from a content provider, 13 VideoActivity.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 12:
				// The Photo takes the coordinates current at return time, while the EXIF gets the
				// directionCode current at return, not the heading snapshot made at launch.
				addNewPhoto(picPath);
				writeExifLocation(picPath, latitude, longitude,
						directionCode);
				//保存是否添加进EXIFInterface
				try {
					ExifInterface exifInterface = new ExifInterface(picPath);
					exifInterface.getAttribute(ExifInterface.TAG_MODEL);
					exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
					exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
					exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
					exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
					exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// The picked item's path is read from its _data column and copied into the spot's
				// photo folder as spotCode-time plus the original extension, e.g. ".mp4". If the
				// copy fails the original path is used; either way it is added to the video grid.
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				Cursor cursor = cr.query(uri, null, null, null, null);
				if (cursor.moveToNext()) {
					String path = cursor.getString(cursor.getColumnIndex("_data"));
					File file = mediaFiles.createDirectory(PathConfig.photosJcDir, spotCode);
					// Without the folder nothing is added; the break leaves the switch.
					if (file == null) {
						showToast("文件夹创建失败！");
						break;
					}
					currentTime = timeFormat.format(new java.sql.Date(System.currentTimeMillis()));
					String targetPath = file.getAbsolutePath() + File.separator + spotCode + "-"
							+ currentTime + path.substring(path.lastIndexOf('.'), path.length());
					if (mediaFiles.copyFile(path, targetPath)) {
						galleryPath = targetPath;
					} else {
						galleryPath = path;
					}
					addVideo(galleryPath);
				}
				break;
			case 13:
				// VideoActivity returns the recorded file's path under the videopath extra.
				String videoPath = data.getStringExtra("videopath");
				addVideo(videoPath);
				break;
			default:
				break;
			}
		} else {
			switch (requestCode) {
			case 12:
				// On cancel, removes the empty file that takePhoto created before launching the
				// camera.
				mediaFiles.deleteFile(picPath);
				break;
			}
		}
	}

	/**
	 * 把定位和方位写入照片EXIF
	 *
	 * @param tempPath 文件路径
	 * @param latitude 纬度
	 * @param longitude 经度
	 * @param directionCode 方位
	 */
	private void writeExifLocation(String tempPath, double latitude, double longitude,
			String directionCode) {
		// Coordinates are written only when the file has neither latitude nor longitude, so values
		// written by the camera are kept. The references are fixed to N and E. The direction code
		// goes to the image direction; the camera's orientation tag stays. Any failure is
		// swallowed and the photo stays untagged.
		File photo = new File(tempPath);
		if (photo.exists()) {
			try {
				ExifInterface exif = new ExifInterface(tempPath);
				String exifLat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
				String exifLng = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
				String exifOri = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
				if (exifLat == null && exifLng == null) {
					exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toDms(latitude));
					exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
					exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toDms(longitude));
					exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
				}
				// The sector's centre heading, 45 degrees a step clockwise from north, magnetic.
				if (directionCode.matches("[1-8]")) {
					exif.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION, (Integer.parseInt(directionCode) - 1) * 45 + "/1");
					exif.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION_REF, "M");
				}
				exif.saveAttributes();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 经纬度换算
	 */
	private String toDms(double num) {
		// Splits a decimal degree into whole degrees, minutes and seconds as EXIF rationals,
		// truncating each part. For 36.6512: degree 36, 0.6512*60 = 39.072 gives 39, 0.072*60 =
		// 4.32 gives 4, so "36/1,39/1,4/1".
		StringBuilder sb = new StringBuilder();
		int degree = (int) num;
		sb.append(degree).append("/1,");
		num = (num - degree) * 60;
		int minute = (int) num;
		if (minute < 0) {
			minute = minute * -1;
		}
		sb.append(minute).append("/1,");
		num = (num - minute) * 60;
		int second = (int) num;
		if (second < 0) {
			second = second * -1;
		}
		sb.append(second).append("/1");
		return sb.toString();
	}

	@SuppressLint("LongLogTag")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refreshgps: {
			CustomDialog.AlertBuilder alertDialog = new CustomDialog.AlertBuilder(JctbEditActivity.this);
			alertDialog.setMessage("是否重新获取位置?");
			alertDialog.setTitle("提示框");
			alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					refreshGps();
					dialog.dismiss();
				}
			});
			alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.create().show();
			break;
		}
		case R.id.bt_photo:
			// With no fix the capture still goes ahead after a warning; the 500 m check runs only
			// when a fix exists.
			if (longitude < 3) {
				ToastUtil.showWarn("无法添加定位信息，请检查GPS是否开启，并处于空旷室外。");
			} else {
				if (!isWithinRange()) {
					ToastUtil.showWarn("您的位置超出图斑范围500米！");
					break;
				}
			}
			//默认不超过十五张照片
			if (photos.size() == 15) {
				ToastUtil.showWarn("最多十五张！");
				break;
			}
			launchPhotoCapture();
			break;
		case R.id.bt_video:
			if (longitude < 3) {
				showToast("无法添加定位信息，请检查GPS是否开启，并处于空旷室外。");
			} else {
				if (!isWithinRange()) {
					ToastUtil.showWarn("您的位置超出图斑范围500米！");
					break;
				}
			}
			if (videos.size() == 4) {
				showToast("最多四个视频！");
				break;
			}
			// Without RECORD_AUDIO this tap only asks for the permission and does not open
			// VideoActivity.
			if (ContextCompat.checkSelfPermission(JctbEditActivity.this,
					Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(JctbEditActivity.this,
						new String[] {Manifest.permission.RECORD_AUDIO},
						permissionCode);
			} else {
				Intent videoIntent = new Intent(this, VideoActivity.class);
				videoIntent.putExtra("tbbh", spot.getTBBH());
				startActivityForResult(videoIntent, 13);
			}
			break;
		case R.id.bt_prephoto: {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("TBBH", spot.getTBBH());
			bundle.putInt("TYPE", type);
			// The cast works because photos is an ArrayList, which implements Serializable.
			bundle.putSerializable("photos", (Serializable) photos);
			intent.setClass(JctbEditActivity.this, PrePhotoActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
		case R.id.bt_save:
			saveSpot();
			break;
		}
	}

	/**
	 * Drops the current GPS subscription and runs locate again, which reads the last known fix and
	 * subscribes anew; the success toast shows whether or not a new fix has arrived.
	 */
	private void refreshGps() {
		LocationHelper.stopUpdates(JctbEditActivity.this);
		locate();
		ToastUtil.showSuccess("重新获取位置成功!");
	}

	private void launchPhotoCapture() {
		JctbEditPermissionHelper.takePhotoWithCheck(this);
	}

	@SuppressLint("SetTextI18n")
	public void locate() {
		try {
			LocationHelper.showGpsDialog(JctbEditActivity.this);
			Location location = LocationHelper.getLastLocation(JctbEditActivity.this);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				gpsView.setText("经度" + ":" + longitude + "   " + "纬度" + ":" + latitude);
			}
			LocationHelper.requestUpdates(JctbEditActivity.this,
					LocationManager.GPS_PROVIDER,
					new LocationHelper.LocationCallback() {
						@SuppressLint("SetTextI18n")
						@Override
						public void onLocation(Location location) {
							if (location != null) {
								latitude = location.getLatitude();
								longitude = location.getLongitude();
								gpsView.setText("经度" + ":" + longitude + "   " + "纬度" + ":" + latitude);
							}
						}
					});
		} catch (Exception e) {
			ToastUtil.showError(e.toString());
		}
	}
	/**
	 * The four land fields are set only when non-null; the remark is set unconditionally. The
	 * PHOTOS JSON is parsed into Photo objects and each is restored. Malformed JSON only prints a
	 * stack trace, and no photos are shown.
	 */
	private void fillFromSpot() {
		if (spot.getYDDW() != null) {
			landUnitEdit.setText(spot.getYDDW().toString());
		}
		if (spot.getYDSJ() != null) {
			landTimeView.setText(spot.getYDSJ().toString());
		}
		if (spot.getJSBL() != null) {
			proportionEdit.setText(spot.getJSBL().toString());
		}
		if (spot.getJSQK() != null) {
			constructionEdit.setText(spot.getJSQK().toString());
		}

		remarkEdit.setText(spot.getBZ());
		try {
			Photo[] photos = JsonUtils.fromJsonArray(new JSONArray(spot.getPHOTOS()), Photo.class);
			for (int i = 0; i < photos.length; i++) {
				restorePhoto(photos[i].getImgUrl(), photos[i].getPHOTONAME(), photos[i]
						.getPICKERTIME(), Double.valueOf(photos[i].getX()), Double.valueOf(photos[i]
						.getY()), photos[i].getORIATION());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each check below shows a warning and returns before anything is written. Order: approval
	 * status, GPS fix and 500 m range, numeric proportion, no quote characters, four required
	 * fields, then at least one photo, each with a direction. Only then are the spot fields
	 * updated and written, and the screen closes.
	 */
	private void saveSpot() {
		try {
			if (spot.getApprove() != null) {
				// A spot already approved with "通过" can no longer be saved.
				if (spot.getApprove().equals("通过")) {
					ToastUtil.showWarn("以上传并审核通过，不可再编辑保存！");
					return;
				}
			}
			if (longitude < 1) {
				ToastUtil.showWarn("无法获得定位信息，请检查GPS是否开启，并处于空旷室外。");
				return;
			} else {
				if (!isWithinRange()) {
					ToastUtil.showWarn("您的位置超出图斑500米范围!无法保存！");
					return;
				}
			}

			// Only digits are accepted, so "12.5" or "-3" fail. An empty string passes here and is
			// caught by the empty check further down.
			if (!isNumeric(proportionEdit.getText().toString())) {
				ToastUtil.showWarn("建设比例必须为数字类型!");
				return;
			}
			if (landUnitEdit.getText().toString().contains("'")
					|| constructionEdit.getText().toString().contains("'")
					|| remarkEdit.getText().toString().contains("'")) {
				ToastUtil.showWarn("填报信息不能有单引号!");
				return;
			}
			if (landUnitEdit.getText().toString().contains("\"")
					|| constructionEdit.getText().toString().contains("\"")
					|| remarkEdit.getText().toString().contains("\"")) {
				ToastUtil.showWarn("填报信息不能有双引号!");
				return;
			}
			if (landUnitEdit.getText().toString().equals("")) {
				ToastUtil.showWarn("用地单位不能为空!");
				return;
			}

			if (constructionEdit.getText().toString().equals("")) {
				ToastUtil.showWarn("建设情况不能为空!");
				return;
			}

			if (proportionEdit.getText().toString().equals("")) {
				ToastUtil.showWarn("建设比例不能为空!");
				return;
			}
			if (landTimeView.getText().toString().equals("")) {
				ToastUtil.showWarn("用地时间不能为空!");
				return;
			}
			//必须要有照片才能进入保存流程，而且照片不能为空
			if (photos.size() >= 1) {
				for (int i = 0; i < photos.size(); i++) {
					Photo photo = photos.get(i);
					if (photo.getORIATION().equals("")) {
						ToastUtil.showWarn("有的照片没有方向信息，请重新拍照!");
						return;
					}
				}
			} else {
				ToastUtil.showWarn("请将信息填写完整");
				return;
			}

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] column = { "HCSJ", "JSBL", "JSQK", "YDDW", "YDSJ", "BZ", "PHOTOS", "VIDEOS" };
			String photoJson = JsonUtils.toJson(photos);
			spot.setBZ(remarkEdit.getText().toString());
			spot.setSTATE(1);
			if (constructionEdit.getText() != null) {
				spot.setJSQK(constructionEdit.getText().toString());
			}
			if (proportionEdit.getText() != null) {
				spot.setJSBL(proportionEdit.getText().toString());
			}
			if (landUnitEdit.getText() != null) {
				spot.setYDDW(landUnitEdit.getText().toString());
			}
			if (landTimeView.getText() != null) {
				spot.setYDSJ(landTimeView.getText().toString());
			}
			spot.setPHOTOS(photoJson);
			// With no videos the spot keeps the VIDEOS value it was loaded with.
			if (videos.size() > 0) {
				spot.setVIDEOS(JsonUtils.toJson(videos));
			}
			spot.setHCSJ(timeFormat.format(new java.sql.Date(System.currentTimeMillis())));
			Log.e(logTag, " && " + JsonUtils.toJson(spot));
			db.beginTransaction();
			// Values are taken from the spot's JSON form, so each listed column must appear as a
			// key there; a missing key makes getString throw before the update, and the catch
			// shows the message.
			JSONObject jsonObject = new JSONObject(JsonUtils.toJson(spot));
			ContentValues values = new ContentValues();
			for (int i = 0; i < column.length; i++) {
				values.put(column[i], jsonObject.getString(column[i]));
				Log.e(logTag, column[i] + "___" + jsonObject.get(column[i]));
			}
			values.put("STATE", 1);
			// Only TBBH is matched, so every JCTB row with this code is updated, not just the task
			// that querySpot filters on.
			db.update("JCTB", values, "TBBH=?", new String[] { spotCode });
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			ToastUtil.showSuccess("保存成功！");
			finish();
		} catch (Exception e) {
			ToastUtil.showError(e.getMessage());
		}

	}

	/**
	 * Proceeds straight away, without showing a rationale to the user.
	 */
	void showStorageRationale(PermissionRequest callback) {
		callback.proceed();
	}

	/**
	 * Returns true only when v is an EditText and the touch lies outside its window-relative box;
	 * a point on the border counts as outside. A null or non-EditText view gives false, so the
	 * keyboard is left alone.
	 */
	public boolean isOutsideEditText(View v, MotionEvent event) {
		boolean isOutside = false;
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top
					&& event.getY() < bottom) {
				isOutside = false;
			} else {
				isOutside = true;
			}
		}
		return isOutside;
	}

	@Override
	public void onPause() {
		// Stops sensor callbacks while the activity is not in front; onResume registers again.
		// sensorManager is null when the spot was not found and onCreate stopped before initSensors.
		if (sensorManager != null) {
			sensorManager.unregisterListener(orientationListener);
		}
		super.onPause();
	}
	/**
	 * Pairs with onPause. The orientation sensor drives the compass label and directionCode at
	 * game rate while the screen is in front.
	 */
	@Override
	protected void onResume() {
		if (sensorManager != null) {
			sensorManager.registerListener(orientationListener, sensorManager
							.getDefaultSensor(Sensor.TYPE_ORIENTATION),
					SensorManager.SENSOR_DELAY_GAME);
		}
		super.onResume();
	}

	/**
	 * Matches zero or more ASCII digits, so the empty string is accepted.
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * While recorderState is RECORDING the back key is swallowed and returns false with a toast;
	 * every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (recorderState == MediaRecorderState.RECORDING) {
				showToast("请停止录音！");
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * On a touch-down outside the focused EditText the soft keyboard is hidden, then the event is
	 * dispatched normally. Other actions go to the window first and fall back to onTouchEvent, as
	 * in the default Activity dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View v = getCurrentFocus();
			if (isOutsideEditText(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}

			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Back handler for the layout. It is blocked while recording; otherwise it stops the sensor
	 * and GPS updates before finishing.
	 */
	public void back(View view) {
		if (recorderState == MediaRecorderState.RECORDING) {
			showToast("请停止录音！");
		} else {
			if (sensorManager != null) {
				sensorManager.unregisterListener(orientationListener);
			}
			LocationHelper.stopUpdates(this);
			finish();
		}
	}

	/**
	 * Prepares spotCode-time.jpg in the spot's photo folder, creating the file and setting
	 * picPath. It then refuses to continue without a compass reading. If CAMERA is granted it
	 * snapshots the heading and launches the camera with request 12; otherwise it only asks for
	 * the permission.
	 */
	void takePhoto() {
		File picFile = null;
		picFile = mediaFiles.createDirectory(PathConfig.photosJcDir, spotCode);
		if (picFile == null) {
			showToast("文件夹创建失败！");
		} else {
			currentTime = timeFormat.format(new Date(System.currentTimeMillis()));
			picFile = new File(picFile, spotCode + "-" + currentTime + ".jpg");
			try {
				ExifInterface exifInterface = new ExifInterface(picFile.getPath());
				exifInterface.getAttribute(ExifInterface.TAG_MODEL);
				exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
				exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
				exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
				exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
				exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Uri fileUri;
			shotCount++;
			try {
				// A file from the same second is reused, so the camera writes over it.
				if (!picFile.exists()) {
					picFile.createNewFile();
					picPath = picFile.getPath();
					Log.e("picPath", picPath);
				} else {
					picPath = picFile.getPath();
				}
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtil.showError("文件夹创建失败！" + e.toString());
			}
			// The file is already created at this point, so a refusal here leaves an empty file
			// behind.
			if(directionText.equals("")){
				ToastUtil.showError("没有方向信息，请重新拍照！");
				return;
			}
			try {
				if (ContextCompat.checkSelfPermission(JctbEditActivity.this,
						Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(JctbEditActivity.this,
							new String[] { Manifest.permission.CAMERA }, permissionCode);
				} else {
					photoDirection = directionText;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						fileUri = FileProvider.getUriForFile(this,
								"think.sdhcmap.MapActivity.fileprovider", picFile);
					} else {
						fileUri = Uri.fromFile(picFile);
					}
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
					startActivityForResult(intent, 12);
				}
			} catch (Exception e) {
				ToastUtil.showError(e.getMessage());
			}
		}

	}

	/**
	 * Rewrites only the PHOTOS column for this TBBH and leaves STATE alone; it is called right
	 * after a deletion. Errors are shown as a toast.
	 */
	public void savePhotos(DatabaseHelper dbHelper) {
		try {
			String photoJson = JsonUtils.toJson(photos);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("PHOTOS", photoJson);
			db.update("JCTB", values, "TBBH=?", new String[] { spotCode });
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {
			ToastUtil.showError(e.getMessage());
		}
	}

	/**
	 * 把视频列表写回数据库
	 *
	 * @param dbHelper 数据库
	 */
	public void saveVideos(DatabaseHelper dbHelper) {
		try {
			String videosJson = JsonUtils.toJson(videos);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("VIDEOS", videosJson);
			db.update("JCTB", values, "TBBH=?", new String[] { spotCode });
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {
			ToastUtil.showError(e.getMessage());
		}
	}

	/**
	 * 检查当前位置是否在图斑内或图斑任一顶点500米范围内
	 */
	private boolean isWithinRange() {
		// Outside the polygon, distance is measured only to its vertices, in coordinate units
		// times 100000. So 0.004 degrees gives 400 and passes, while 0.006 gives 600 and fails.
		Polygon polygon = (Polygon) GeometryWkt.fromWkt(spot.getSHAPE());
		// ArcGIS points are x,y, so longitude goes first.
		Point point = new Point(longitude, latitude);
		// getPointCount counts the vertices of every ring, so holes and extra parts are tested
		// too.
		for (int i = 0; i < polygon.getPointCount(); i++) {
			Line line = new Line();
			line.setStart(polygon.getPoint(i));
			line.setEnd(point);
			double distance = line.calculateLength2D() * 100000;
			if (distance < 500) {
				return true;
			}
		}
		return GeometryEngine.contains(polygon, point, null);
	}

	/**
	 * Maps CompassHelper's azimuth, in -180..180, to the same eight codes as the orientation
	 * branch: e.g. -30 falls in -75..-15 and gives "8". An exact 105 is caught by the east test
	 * first, and both 180 and -180 give south.
	 */
	private void updateOrientation() {
		float[] values = new float[3];
		float[] matrix = new float[9];
		SensorManager.getRotationMatrix(matrix, null, accelValues, magnetValues);
		SensorManager.getOrientation(matrix, values);
		values[0] = (float) Math.toDegrees(values[0]);
		Log.i(logTag, "" + values[0]);
		if (orientation.azimuth >= -15 && orientation.azimuth < 15) {
			Log.i(logTag, "正北");
			directionCode = "1";
			directionText = "角度:" + Float.toString(orientation.azimuth) + "方向:正北";
			orientationView.setText(directionText);
		} else if (orientation.azimuth >= 15 && orientation.azimuth < 75) {
			Log.i(logTag, "东北");
			directionCode = "2";
			directionText = "角度:" + Float.toString(orientation.azimuth) + "方向:东北";
			orientationView.setText(directionText);
		} else if (orientation.azimuth >= 75 && orientation.azimuth <= 105) {
			Log.i(logTag, "正东");
			directionCode = "3";
			directionText = "角度:" + Float.toString(orientation.azimuth) + "方向:正东";
			orientationView.setText(directionText);
		} else if (orientation.azimuth >= 105 && orientation.azimuth < 165) {
			Log.i(logTag, "东南");
			directionCode = "4";
			directionText = "角度:" + Float.toString(orientation.azimuth) + "方向:东南";
			orientationView.setText(directionText);
		} else if (orientation.azimuth >= 165 && orientation.azimuth <= 180
				|| orientation.azimuth >= -180 && orientation.azimuth < -165) {
			Log.i(logTag, "正南");
			directionCode = "5";
			directionText = "角度:" + Float.toString(orientation.azimuth) + "方向:正南";
			orientationView.setText(directionText);
		} else if (orientation.azimuth >= -165 && orientation.azimuth < -105) {
			Log.i(logTag, "西南");
			directionCode = "6";
			directionText = "角度:" + Float.toString(orientation.azimuth) + "方向:西南";
			orientationView.setText(directionText);
		} else if (orientation.azimuth >= -105 && orientation.azimuth < -75) {
			Log.i(logTag, "正西");
			directionCode = "7";
			directionText = "角度:" + Float.toString(orientation.azimuth) + "方向:正西";
			orientationView.setText(directionText);
		} else if (orientation.azimuth >= -75 && orientation.azimuth < -15) {
			Log.i(logTag, "西北");
			directionCode = "8";
			directionText = "角度:" + Float.toString(orientation.azimuth) + "方向:西北";
			orientationView.setText(directionText);
		}
	}

	/**
	 * Mirrors bindPhotoClick for videos. Open hands the stored path to a viewer as video/mp4;
	 * Delete removes the file, the grid cell and the list entry at the same index, then rewrites
	 * VIDEOS. Failures are shown as a toast, and the dialog closes either way.
	 */
	private void bindVideoClick(ImageView view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int index = videoGrid.indexOfChild(v);
				View dialogView = LayoutInflater.from(JctbEditActivity.this)
						.inflate(R.layout.dialog_video_entry, null);
				final AlertDialog dialog = new AlertDialog.Builder(JctbEditActivity.this).create();
				ImageView imageView = dialogView.findViewById(R.id.large_image);
				Button back = dialogView.findViewById(R.id.img_back);
				Button delete = dialogView.findViewById(R.id.img_delete);
				Button openButton = dialogView.findViewById(R.id.img_open);
				imageView.setImageDrawable(((ImageView) v).getDrawable());
				dialog.setView(dialogView);
				dialog.show();
				dialogView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Video video = videos.get(index);
							mediaFiles.deleteFile(video.getVideoUrl());
							videoGrid.removeViewAt(index);
							videos.remove(index);
							saveVideos(dbHelper);
						} catch (Exception ex) {
							ToastUtil.showError(ex.getMessage());
						}
						dialog.cancel();
					}
				});
				openButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Video video = videos.get(index);
							Uri path = Uri.parse(video.getVideoUrl());
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(path, "video/mp4");
							startActivity(intent);
						} catch (Exception ex) {
							ToastUtil.showError(ex.getMessage());
						}
						dialog.cancel();
					}
				});
				back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			}
		});
	}

	/**
	 * A path whose file does not exist is skipped silently, so restored videos with missing files
	 * drop out of the grid and list. Each added Video records the current time and coordinates.
	 */
	private void addVideo(String videoPath) {

		if (new File(videoPath).exists()) {
			thumbnail = videoThumbnail(videoPath, 500, 700, MediaStore.Images.Thumbnails.MICRO_KIND);
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(thumbnail);
			final GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = screenWidth / 7;
			params.height = screenWidth / 7;
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			bindVideoClick(imageView);
			String name = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
			currentTime = timeFormat.format(new java.sql.Date(System.currentTimeMillis()));
			Video video = new Video(videoPath, name, currentTime, longitude, latitude);
			videoGrid.addView(imageView);
			videos.add(video);
		}
	}

	/**
	 * Malformed VIDEOS JSON only prints a stack trace, and no videos are shown.
	 */
	private void restoreVideos() {
		try {
			Video[] videos = JsonUtils.fromJsonArray(new JSONArray(spot.getVIDEOS()), Video.class);
			for (int i = 0; i < videos.length; i++) {
				addVideo(videos[i].getVideoUrl());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops and releases the recorder, then re-enables start and resume and greys out stop. If
	 * stop or release throws, the toast shows and recorderState stays as it was.
	 */
	private void stopRecord() {
		try {
			recorder.stop();
			recorder.release();
			recorder = null;
			recorderState = MediaRecorderState.STOPPED;
			startRecordButton.setClickable(true);
			startRecordButton.setTextColor(Color.BLACK);
			resumeRecordButton.setClickable(true);
			resumeRecordButton.setTextColor(Color.BLACK);
			stopRecordButton.setClickable(false);
			stopRecordButton.setTextColor(0xFF666666);

		} catch (Exception e) {
			e.printStackTrace();
			showToast("start  failed! IOException");
		}
	}

	/**
	 * 获取视频缩略图： filePath 视频的路径 width 指定输出视频缩略图的宽度 height 指定输出视频缩略图的高度度
	 * kind
	 * 参考
	 * ：MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。 其中，MINI_KIND
	 * : 512 x 384 ， MICRO_KIND: 96 x 96
	 *
	 * @return Bitmap 返回缩略图
	 */
	private Bitmap videoThumbnail(String filePath, int width, int height, int kind) {
		Bitmap bitmap = null;
		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
		// A video whose frame cannot be read gets an empty cell, which still opens and deletes.
		if (bitmap == null) {
			return null;
		}
		System.out.println("w" + bitmap.getWidth());
		System.out.println("h" + bitmap.getHeight());
		// Scales and centre-crops the frame to width by height and recycles the source bitmap.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * Gates the back key and back(); stopRecord returns it to STOPPED.
	 */
	private enum MediaRecorderState {
		STOPPED, RECORDING, PAUSED
	}

	/**
	 * Sets portrait and fullscreen, sizes the thumbnails, reads the TBBH and TYPE extras, then
	 * loads and shows the spot. The lists and timeFormat must exist before initViews, because
	 * restoring fills the lists and addVideo formats the time. If any step in the try fails, the
	 * rest is skipped and the message is shown, which is why later code checks sensorManager for
	 * null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jctb_edit);
		//设置activity显示界面为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Display display = getWindowManager().getDefaultDisplay();
		android.graphics.Point outSize = new android.graphics.Point();
		display.getSize(outSize);
		screenWidth = outSize.x > outSize.y ? outSize.y : outSize.x;
		Log.e(logTag, outSize.x + " outSize " + outSize.y + "  display.getWidth()=" + display.getWidth());
		// screenWidth ends as the screen's shorter side, e.g. 1080 for a 1080x1920 display;
		// thumbnail cells use a seventh of it.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		if (screenWidth > screenHeight) {
			screenWidth = screenHeight;
		}

		userPrefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userId = userPrefs.getInt("USER_ID", 0);

		spotCode = getIntent().getStringExtra("TBBH");
		type = getIntent().getIntExtra("TYPE", 0);
		photos = new ArrayList<>();
		videos = new ArrayList<>();

		timeFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());

		dbHelper = new DatabaseHelper(this, "myDB", 1);
		try {
			spot = querySpot(dbHelper, spotCode);
			initViews();
			initSensors();
			locate();
		} catch (Exception e) {
			ToastUtil.showError(e.getMessage());
		}
	}

	/**
	 * Stops the sensor and GPS callbacks so they no longer reach this activity after it is gone.
	 */
	@Override
	protected void onDestroy() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(orientationListener);
		}
		LocationHelper.stopUpdates(JctbEditActivity.this);

		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
	}

}
