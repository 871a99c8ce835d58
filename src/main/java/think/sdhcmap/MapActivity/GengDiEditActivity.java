/*
 * Edits the field-check record of one spot, a row of the SQLite table "gengdi" keyed by TBBH, and
 * attaches photos and videos to it. onCreate loads the row and initViews fills the form and
 * rebuilds the saved photo thumbnails from the PHOTOS JSON. While the activity is resumed, a
 * compass listener keeps directionCode and directionText current. The photo button checks location
 * and count before capture, and onActivityResult adds the new photo and writes GPS and heading
 * EXIF into its file. save validates the form and writes the columns back with STATE 1. The photos
 * list and the photoGrid children must stay in the same order, because clicks and deletes use a
 * view's grid index as its list index.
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

public class GengDiEditActivity extends Activity implements View.OnClickListener{



	/**
	 * Display labels indexed by the spot's STATE value, so STATE must be 0, 1 or 2; save always
	 * writes 1.
	 */
	private static final String[] checkStates = new String[]{"未核查","已核查","已上传"};
	/**
	 * Spinner entries; index 0 is a placeholder that save rejects, and loadSpotData selects
	 * positions 1 to 5 in this same order.
	 */
	private static final String[] problemTypeNames = new String[]{"请选择","建设占用","超宽道路","堆放占压","平整土地","无问题"};
	private static String SAVE_PATH_KEY = "SAVEPATH";
	public static String spotsDirPath = Environment.getExternalStorageDirectory().getPath() + "/SpotInfo/spots";
	private int userId;
	private EditText remarkEdit, constructionEdit,
					problemRatioEdit,unitEdit;
	private Spinner problemSpinner;
	String spotCode;
	private TextView spotCodeText,orientationText,stateText,showText;
	private Bitmap bitmap;
	private DatabaseHelper dbHelper;

	private List<Photo> photos;
	private List<Video> videos;

	private ImageButton photoButton;
	private Button videoButton,
				  startRecordButton,stopRecordButton,
				  saveButton,pauseRecordButton;
	private GridLayout photoGrid,videoGrid;
	/**
	 * Replaced in onCreate by the row that loadSpot reads.
	 */
	private MapSpot spot=new MapSpot();

	private SharedPreferences userPrefs;
	private int screenWidth, screenHeight;
	SimpleDateFormat dateFormat;
	private String timeStamp;
	private Uri photoUri;

	/**
	 * Reads the row whose TBBH equals spotCode and returns it as a MapSpot, or null when no row
	 * matches.
	 */
	public static MapSpot  loadSpot(DatabaseHelper dbHelper,String spotCode){
		MapSpot spot = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The column order of MapSpot.cfieldInEdit2 must match the constructor arguments below;
		// column 4 is read as an int and the rest as strings.
		Cursor cursor = db.query("gengdi", MapSpot.cfieldInEdit2, "TBBH=?", new String[] {spotCode}, null, null, null);

		if (cursor.getCount() != 0) {
			// If several rows share the code, each one overwrites spot, so the last row read is
			// returned.
			while (cursor.moveToNext()) {
				spot = new MapSpot(cursor.getString(0),
								   cursor.getString(1),
								   cursor.getString(2),
								   cursor.getString(3),
								   cursor.getInt(4),
								   cursor.getString(5),
								   cursor.getString(6),
								   cursor.getString(7),
								   cursor.getString(8),
								   cursor.getString(9),
								   cursor.getString(10),
								   cursor.getString(11),
								   cursor.getString(12),
								   cursor.getString(13),
							       cursor.getString(14));
			}
			cursor.close();
			db.close();
		}
		return spot;
	}
	/**
	 * The thumbnail's position in photoGrid is its index in photos, so the two lists must keep the
	 * same order for delete to act on the right entry.
	 */
	private void bindPhotoClick(final ImageView imgView) {
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the position may have shifted after earlier deletions
				final int photoIndex = photoGrid.indexOfChild(imgView);
				LayoutInflater inflater = LayoutInflater.from(GengDiEditActivity.this);
				View imgEntryView = inflater.inflate(R.layout.dialog_photo_entry, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(GengDiEditActivity.this);
				final AlertDialog dialog = builder.create();
				ImageView img = (ImageView) imgEntryView.findViewById(R.id.large_image);
				Button img_back = (Button) imgEntryView.findViewById(R.id.img_back);
				Button img_delete = (Button) imgEntryView.findViewById(R.id.img_delete);
				TextView img_oration = (TextView) imgEntryView.findViewById(R.id.img_oration);
				// Shows the heading text stored with the photo when it was taken.
				img_oration.setText(photos.get(photoIndex).getORIATION());
				img.setImageDrawable(imgView.getDrawable());
				dialog.setView(imgEntryView); // 自定义dialog
				dialog.show();
				// 点击布局文件外部图片消失
				imgEntryView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
				});

				img_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// PHOTOS is rewritten after the list entry is removed. Any exception only
						// closes the dialog, so the file, grid and list can be left partly
						// updated.
						try {
							fileHelper.deleteFile(photos.get(photoIndex).getImgUrl());
							photoGrid.removeViewAt(photoIndex);
							photos.remove(photoIndex);
							deletePhotoRecord(dbHelper);
							dialog.cancel();
						} catch (Exception ex) {

							dialog.cancel();
						}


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
	 * Splits a decimal degree into whole degrees, minutes and truncated seconds as rationals over
	 * 1. For 117.25: degree 117, minutes 15.0, seconds 0, giving "117/1,15/1,0/1".
	 */
	private String toDms(double coord) {
		// 转换为EXIF所用的“度/1,分/1,秒/1”格式
		String coords = "";
		int degree = (int) coord;
		// For a negative coordinate the remainder is negative, so minutes and seconds come out
		// negative; the sign is stripped from them below while the degree keeps it, e.g. -36.5
		// gives "-36/1,30/1,0/1".
		double minutes = (coord % 1) * 60;
		int minute = (int) minutes;
		double seconds = (minutes % 1) * 60;

		coords = String.valueOf(degree) + "/1," + String.valueOf(minute < 0 ? minute * -1 : minute) + "/1,"
				+ String.valueOf((int) seconds < 0 ? (int) seconds * -1 : (int) seconds)+"/1";
		return coords;
	}
	/**
	 * GPS tags are written only when the file has neither latitude nor longitude, and the refs are
	 * always N and E, so negative coordinates are not given a reference. directionCode is the
	 * compass code "1".."8", written as the image direction; the camera's orientation tag stays. A
	 * missing file or any EXIF error does nothing.
	 */
	private void writeExif(String path,double latitude,double longitude,String directionCode){
		String exifLatitude = "";
		String exifLongitude = "";
		if (new File(path).exists()) {
			try {
				// 保存图片EXIF属性
				ExifInterface exifInterface = new ExifInterface(path);
				// A file that already carries either GPS tag keeps its coordinates; only the
				// heading below is still written.
				exifLatitude=exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
				exifLongitude=exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);// 经纬度
				String exifOration= exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
				if (exifLatitude == null && exifLongitude == null) {// 照片曾经没有经纬度时添加

					exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toDms(latitude)); // 纬度
					exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
					exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toDms(longitude)); // 经度
					exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");

				}
				// The sector's centre heading, 45 degrees a step clockwise from north, magnetic.
				if (directionCode.matches("[1-8]")) {

					// Code "3" gives (3 - 1) * 45 = 90, written as "90/1"; code "1" gives "0/1".
					exifInterface.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION, (Integer.parseInt(directionCode) - 1) * 45 + "/1");// 方向
					exifInterface.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION_REF, "M");
				}
				// Nothing reaches the file until saveAttributes; an exception here is swallowed,
				// so the photo keeps its old tags.
				exifInterface.saveAttributes();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Rebuilds a thumbnail for a photo already in PHOTOS, keeping its stored name, time,
	 * coordinates and heading. Used by loadSpotData; new captures go through addNewPhoto.
	 */
	private void addSavedPhoto(String nPath,String name,String pickerTime,Double x,Double y,String orientation)  {

		if (nPath == null)
		{
			showToast("图片路径为空！");
		} else {
			// A missing file still gets a placeholder image and a list entry, so grid positions
			// and list indexes stay in step.
			if(!new File(nPath).exists()){
				showToast("图片文件丢失！");
				bitmap= BitmapFactory.decodeResource(getResources(), R.mipmap.not_exist);
			}else{
				bitmap = fileHelper.decodeSampledBitmap(nPath, nPath, 800, 800);
			}

			Log.e("picPath", nPath);
			ImageView img = new ImageView(this);
			img.setImageBitmap(bitmap);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			// Square thumbnails a seventh of the shorter screen side, e.g. 1080 / 7 = 154 px.
			params.height = screenWidth/7;
			params.width = screenWidth/7;
			img.setLayoutParams(params);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			bindPhotoClick(img);
			Photo photo = new Photo(nPath ,name,pickerTime,x,y,orientation);
			// The view and the list entry are appended together to keep the index pairing that
			// bindPhotoClick depends on.
			photoGrid.addView(img);
			photos.add(photo);

		}

	}

	private SensorManager sensorManager;
	private Sensor orientationSensor;
	/**
	 * Listens to the system orientation sensor, whose values[0] is the azimuth in degrees. Called
	 * from onResume and undone in onPause and back.
	 */
	private void registerCompass() {

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		sensorManager.registerListener(orientationListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);

	}
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Binds the form and fills it from spot, so spot, photos, screenWidth and dateFormat must
	 * already be set. Only the photo and save buttons get this activity as click listener here.
	 */
	private void initViews() {

		remarkEdit = (EditText) findViewById(R.id.et_BZ);
		orientationText = (TextView) findViewById(R.id.tv_oriation);
		spotCodeText = (TextView) findViewById(R.id.tv_TBBH);
		stateText = (TextView) findViewById(R.id.tv_state);
		showText = (TextView) findViewById(R.id.tv_show);
		photoButton = (ImageButton) findViewById(R.id.bt_photo);
		constructionEdit= (EditText) findViewById(R.id.et_xcqk);
		problemRatioEdit= (EditText) findViewById(R.id.et_wtbl);

		unitEdit= (EditText) findViewById(R.id.et_yddw);
		problemSpinner =(Spinner) findViewById(R.id.spinner_wtlx);

		ArrayAdapter<String> problemSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, problemTypeNames);
		problemSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		problemSpinner.setAdapter(problemSpinnerAdapter);

		photoGrid =(GridLayout) findViewById(R.id.imgs);
		videoGrid =(GridLayout) findViewById(R.id.videos);
		videoButton = (Button) findViewById(R.id.bt_video);
		saveButton = (Button) findViewById(R.id.bt_save);

		photoButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		spotCodeText.setText(spot.getTBBH());
		// STATE outside 0..2 would index past checkStates.
		stateText.setText(checkStates[spot.getSTATE()]);
		showText.setText(spot.getShowString());
		// Form fields and photos are restored only when the spot has a PHOTOS value; a
		// never-edited spot shows an empty form.
		if (spot.getPHOTOS() != null) {
			loadSpotData();
		}

	}

	/**
	 * Adds a playable tile for the video at videoPath and records it with the current time and
	 * location.
	 */
	private void addVideo(String videoPath) {
		VideoView videoView = new VideoView(this);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		Log.e("Edit ", screenWidth+" screenWidth"+screenHeight);
		// Video tiles are a third of the shorter screen side, e.g. 1080 / 3 = 360 px.
		params.width = (screenWidth / 3);
		params.height = (screenWidth / 3);
		videoView.setLayoutParams(params);

		Uri uri = Uri.parse(videoPath);
		MediaController mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(uri);
		// Keeps the text after the last slash, e.g. "/x/y/A1-t.mp4" gives "A1-t.mp4".
		String filename = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
		timeStamp = dateFormat.format(new Date(System.currentTimeMillis()));
		// Longitude is passed before latitude, the same order Photo gets its x and y in.
		Video video = new Video(videoPath, filename, timeStamp, MainActivity.currentLongitude, MainActivity.currentLatitude);
		videoGrid.addView(videoView);
		videos.add(video);
		videoButton.setVisibility(View.VISIBLE);

	}
	/**
	 * Copies the stored answers into the form and rebuilds one thumbnail per saved photo.
	 */
	private void loadSpotData() {

		// Maps the stored problem type text back to its spinner position; any other text leaves
		// the placeholder selected.
		if (spot.getWTLX()!= null ){
			if( spot.getWTLX().equals("建设占用")){
				problemSpinner.setSelection(1,true);

			}else if(spot.getWTLX().equals("超宽道路")){
				problemSpinner.setSelection(2,true);

			}else if(spot.getWTLX().equals("堆放占压")){
				problemSpinner.setSelection(3,true);

			}else if(spot.getWTLX().equals("平整土地")){
				problemSpinner.setSelection(4,true);
			}else if(spot.getWTLX().equals("无问题")){
				problemSpinner.setSelection(5,true);

			}

		}
		if ( spot.getWTBL() != null){
			problemRatioEdit.setText(spot.getWTBL().toString());
		}
		if(spot.getXCQK() != null ){
			constructionEdit.setText(spot.getXCQK().toString());
		}
		if(spot.getYDDW() != null){
			unitEdit.setText(spot.getYDDW().toString());
		}
		remarkEdit.setText(spot.getBZ());
		try {

			// A malformed PHOTOS string stops here after the text fields are already filled, and
			// no thumbnails are added.
			JSONArray photoArray = new JSONArray(spot.getPHOTOS());
			Photo[] savedPhotos = JsonUtils.fromJsonArray(photoArray, Photo.class);

			for (int i = 0; i < savedPhotos.length; i++) {
				addSavedPhoto(savedPhotos[i].getImgUrl(), savedPhotos[i].getPHOTONAME(),savedPhotos[i].getPICKERTIME(),savedPhotos[i].getX(),savedPhotos[i].getY(),savedPhotos[i].getORIATION());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds a just-captured photo to the grid and list, stamping it with the current time, location
	 * and the heading captured when the camera was launched.
	 */
	private void addNewPhoto(String nPath) {
		if (nPath == null)
		{
			showToast("图片路径为空！");
		} else {
			if(!new File(nPath).exists()){
				showToast("图片文件丢失！");
				bitmap= BitmapFactory.decodeResource(getResources(), R.mipmap.not_exist);
			}else {
				bitmap = fileHelper.decodeSampledBitmap(nPath, nPath, 800, 800);
			}

			Log.e("picPath", nPath);
			ImageView img = new ImageView(this);
			img.setImageBitmap(bitmap);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.height = screenWidth/7;
			params.width = screenWidth/7;
			img.setLayoutParams(params);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			bindPhotoClick(img);
			// The file name takes everything after the last slash, e.g. "/d/A1-t.jpg" gives
			// "A1-t.jpg".
			String filename = nPath.substring(nPath.lastIndexOf("/") + 1, nPath.length());
			timeStamp = dateFormat.format(new Date(System.currentTimeMillis()));
			// x is longitude and y is latitude, read from MainActivity when the result arrives,
			// not when the shutter was pressed.
			Photo photo = new Photo(nPath ,filename,timeStamp,MainActivity.currentLongitude,MainActivity.currentLatitude,photoOrientation);
			photoGrid.addView(img);
			photos.add(photo);

		}

	}


	/**
	 * Runs checks in order and stops at the first failure with a toast; only when all pass does it
	 * write the form back to the spot's row and close the activity.
	 */
	private void save() throws JSONException, IOException {


		// An approved record is read-only.
		if (spot.getApprove() != null && spot.getApprove().equals("通过")){
			showToast("以上传并审核通过，不可再编辑保存！");
		} else if(MainActivity.currentLongitude<1){
			showToast("无法获得定位信息，请检查GPS是否开启，并处于空旷室外。");
		}else if (!isWithinRange()) {
			showToast("您的位置超出图斑500米范围!");
			return;
		}else if (photos.size() <1 ) {
			showToast("请将信息填写完整");
		}else if(!isNumeric(problemRatioEdit.getText().toString())) {
			showToast("问题比例必须为数字类型!");
		} else if(problemSpinner.getSelectedItemPosition()==0) {
			showToast("请选择问题类型!");
		}else{
			// Every photo needs a recorded heading; one empty orientation blocks the save.
			for(int j=0;j<photos.size();j++){
				if(photos.get(j).getORIATION().equals("")){
					showToast("有的照片没有方向信息，请重新拍照!");
					return;
				}
			}

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] mapSpotColumns = new String[]{"HCSJ","WTBL","XCQK","WTLX","YDDW","BZ","PHOTOS","VIDEOS"};
			// Serialized before the spot fields change; this string becomes the PHOTOS column.
			String photosJSONStr = JsonUtils.toJson(photos);


			spot.setBZ(remarkEdit.getText().toString());

			spot.setSTATE(1);
			if (constructionEdit.getText() != null) {
				spot.setXCQK(constructionEdit.getText().toString());
			}
			if (problemRatioEdit.getText() != null ){
				spot.setWTBL(problemRatioEdit.getText().toString());
			}

			if (unitEdit.getText() != null ){
				spot.setYDDW(unitEdit.getText().toString());
			}

			if(problemSpinner.getSelectedItemPosition()!=0){
				spot.setWTLX(problemSpinner.getSelectedItem().toString());
			}

			spot.setPHOTOS(photosJSONStr);
			// With no videos VIDEOS is left as loaded, so a stored value is written back
			// unchanged.
			if(videos.size()>0) {
				String videosJSONStr = JsonUtils.toJson(videos);
				spot.setVIDEOS(videosJSONStr);
			}

			// Check time in the activity's yyyy_MM_dd_HH_mm_ss format.
			spot.setHCSJ(dateFormat.format(new java.sql.Date(System.currentTimeMillis())));

			Log.e("Edit ", " && "+ JsonUtils.toJson(spot));

			db.beginTransaction();

			// The spot is turned to JSON and each column is read back as a string, so the
			// ContentValues hold the JSON text form of every field.
			JSONObject jsonObject = new JSONObject(JsonUtils.toJson(spot));

			ContentValues values = new ContentValues();
			for(int i=0;i<mapSpotColumns.length;i++){
				values.put(mapSpotColumns[i], jsonObject.getString(mapSpotColumns[i]));
				Log.e("Edit ",mapSpotColumns[i]+"___"+jsonObject.get(mapSpotColumns[i]));
			}
			// STATE 1 shows as checkStates[1] on the next load.
			values.put("STATE",1);

			// Only the listed columns and STATE change; the row is matched by the code taken from
			// the launching intent.
			db.update("gengdi", values, "TBBH=?", new String[]{spotCode});
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();

			showToast("保存成功！");
			finish();
		}
	}

	private void launchPhotoCapture() {
		CameraLauncher.launch(this);
	}


	/**
	 * A position inside the parcel, or within 500 m of a polygon vertex, is in range; edges are not
	 * tested. WKT must parse to a Polygon, or the cast throws.
	 */
	private boolean isWithinRange(){

		String wkt = spot.getSHAPE();
		Polygon polygon = (Polygon) GeometryWkt.fromWkt(wkt);

		boolean inRange = false;
		//查找图斑的位置

		Point point = new Point(MainActivity.currentLongitude,MainActivity.currentLatitude);

		for (int i = 0; i < polygon.getPointCount(); i++) {

			Line line = new Line();
			line.setStart(polygon.getPoint(i));
			line.setEnd(point);

			//注得到的值单位为度，此经纬度坐标下，1度=111km=111000m，所以下式中*100000转化为米
			double distance = line.calculateLength2D()*100000;

			if(distance < 500) {
				inRange = true;
				break;
			}
		}
		// A position inside the spot is in range too.
		return inRange || GeometryEngine.contains(polygon, point, null);
	}

	/**
	 * Maps the azimuth to one of eight direction codes and a label, shown in orientationText.
	 * North, east, south and west get 20-degree sectors and the diagonals 70-degree ones: 355 and
	 * 5 give "1", 45 gives "2", 90 gives "3".
	 */
	SensorEventListener orientationListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float angle = event.values[0];

			// Angles of exactly 10, 80, 100 and so on fall into the lower sector because each
			// upper bound is inclusive. Every angle that is not NaN matches one branch.
			if (angle >= 350 || angle <= 10) {
				Log.i("角度:",Float.toString(angle));
				Log.i("方向:","正北");
				directionCode="1";
				directionText="角度:"+Float.toString(angle)+"方向:正北";
			} else if (angle > 10 && angle <= 80) {
				Log.i("角度:",Float.toString(angle));
				Log.i("方向:","东北");
				directionCode="2";
				directionText="角度:"+Float.toString(angle)+"方向:东北";
			} else if (angle > 80 && angle <= 100) {
				Log.i("角度:",Float.toString(angle));
				Log.i("方向:","正东");
				directionCode="3";
				directionText="角度:"+Float.toString(angle)+"方向:正东";
			} else if (angle > 100 && angle <= 170) {
				Log.i("角度:",Float.toString(angle));
				Log.i("方向:","东南");
				directionCode="4";
				directionText="角度:"+Float.toString(angle)+"方向:东南";
			} else if (angle > 170 && angle <= 190) {
				Log.i("角度:",Float.toString(angle));
				Log.i("方向:","正南");
				directionCode="5";
				directionText="角度:"+Float.toString(angle)+"方向:正南";
			} else if (angle > 190 && angle <= 260) {
				Log.i("角度:",Float.toString(angle));
				Log.i("方向:","西南");
				directionCode="6";
				directionText="角度:"+Float.toString(angle)+"方向:西南";
			} else if (angle > 260 && angle <= 280) {
				Log.i("角度:",Float.toString(angle));
				Log.i("方向:","正西");
				directionCode="7";
				directionText="角度:"+Float.toString(angle)+"方向:正西";
			} else if (angle > 280 && angle <= 350) {
				Log.i("角度:",Float.toString(angle));
				Log.i("方向:","西北");
				directionCode="8";
				directionText="角度:"+Float.toString(angle)+"方向:西北";
			}

			orientationText.setText(directionText);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};
	/**
	 * Latest magnetic and accelerometer readings that updateOrientation combines.
	 */
	float[] magnetValues = new float[3];
	float[] accelValues = new float[3];
	/**
	 * directionCode is the sector "1" to "8" used for EXIF, directionText the on-screen label, and
	 * photoOrientation the label captured for the next photo; empty until the first reading.
	 */
	private String directionCode="",directionText="",photoOrientation="";
	/**
	 * Request code for the camera permission prompt in takePhoto.
	 */
	private final int CAMERA_PERMISSION_REQUEST = 2;
	/**
	 * Computes the heading from the accelerometer and magnetic readings instead of the orientation
	 * sensor, and updates the same directionCode and label.
	 */
	private void updateOrientation() {
		float[] values = new float[3];
		float[] rotation = new float[9];
		// getOrientation gives the azimuth in radians from -pi to pi, which becomes -180 to 180
		// degrees after conversion.
		SensorManager.getRotationMatrix(rotation, null, accelValues, magnetValues);
		SensorManager.getOrientation(rotation, values);

		//values[0]是水平方向；
		values[0] = (float) Math.toDegrees(values[0]);
		Log.i("Edit ", "" + values[0]);
		// Here the cardinal sectors are 30 degrees wide and the diagonals 60. Negative azimuths
		// get 360 added for display only, e.g. -90 gives code "7" and the label 270.
		if (values[0] >= -15 && values[0] < 15) {
			Log.i("Edit ", "正北");
			directionCode = "1";
			if(values[0]>=0){
				directionText="角度:"+Float.toString(values[0])+"方向:正北";
			}else{
				directionText="角度:"+Float.toString(values[0]+360)+"方向:正北";
			}

			orientationText.setText(directionText);
		} else if (values[0] >= 15 && values[0] < 75) {
			Log.i("Edit ", "东北");
			directionCode = "2";
			directionText="角度:"+Float.toString(values[0])+"方向:东北";
			orientationText.setText(directionText);
		} else if (values[0] >= 75 && values[0] <= 105) {
			Log.i("Edit ", "正东");
			directionCode = "3";
			directionText="角度:"+Float.toString(values[0])+"方向:正东";
			orientationText.setText(directionText);
		} else if (values[0] >= 105 && values[0] <165) {
			Log.i("Edit ", "东南");
			directionCode = "4";
			directionText="角度:"+Float.toString(values[0])+"方向:东南";
			orientationText.setText(directionText);
		} else if ((values[0] >= 165 && values[0] <= 180) || (values[0] >= -180 && values[0] < -165)) {
			Log.i("Edit ", "正南");
			directionCode = "5";
			if(values[0]>0){
				directionText="角度:"+Float.toString(values[0])+"方向:正南";
			}else{
				directionText="角度:"+Float.toString(values[0]+360)+"方向:正南";
			}

			orientationText.setText(directionText);
		} else if (values[0] >= -165 && values[0] < -105) {
			Log.i("Edit ", "西南");
			directionCode = "6";
			directionText="角度:"+Float.toString(values[0]+360)+"方向:西南";
			orientationText.setText(directionText);
		} else if (values[0] >= -105 && values[0] < -75) {
			Log.i("Edit ", "正西");
			directionCode = "7";
			directionText="角度:"+Float.toString(values[0]+360)+"方向:正西";
			orientationText.setText(directionText);
		} else if (values[0] >= -75 && values[0] < -15) {
			Log.i("Edit ", "西北");
			directionCode = "8";
			directionText="角度:"+Float.toString(values[0]+360)+"方向:西北";
			orientationText.setText(directionText);
		}
	}

	private int unusedCounter = 0;
	/**
	 * Stores whichever sensor type fired and recomputes the heading on every event of either type.
	 */
	final SensorEventListener sensorListener=new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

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
	};

	private String picPath = "",videoPath = "",pickedPath="";
	private String lastPhotoPath = "",lastVideoPath = "";
	private String lastStateText = "",pendingName = "",pendingRemark="",pendingType="",pendingState="";
	private String[] answerValues = new String[4];
	private String[] angleValues = new String[]{"0","10","20","30","40","50","60","70","80","90","100"};
	private Spinner[] spinners = new Spinner[4];
	private String[] spinnerTexts = new String[4];
	/**
	 * Shared helper for decoding thumbnails, deleting photo files and copying picked videos.
	 */
	FileUtils fileHelper = new FileUtils();

	private int photoCounter = 0;


	/**
	 * Creates the empty target file for the camera and launches the capture app with request code
	 * 12. picPath is what onActivityResult later reads.
	 */
	void takePhoto() {

		// A null directory means it could not be created and nothing is launched.
		File picDir = FileUtils.createDirectory(PathConfig.photosGdDir, spotCode);

		if (picDir == null) {
			showToast("文件夹创建失败！");
		}else{
			timeStamp = dateFormat.format(new java.sql.Date(System.currentTimeMillis()));
			// The name is the spot code plus the current time, e.g. spot A12 gives
			// "A12-<time>.jpg"; two shots in the same second share a name.
			File photo = new File(picDir, spotCode + "-" + timeStamp + ".jpg");

			photoCounter ++;

			try {
				// An existing file with that name is replaced by a new empty one.
				if (!photo.exists()) {
					photo.createNewFile();
					picPath = photo.getPath();
					Log.e("picPath", picPath);
				} else {
					photo.delete();
					photo.createNewFile();
					picPath = photo.getPath();
				}
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "文件夹创建失败！" + e.toString(), Toast.LENGTH_SHORT).show();
			}

			// A photo is refused until the compass has produced at least one label.
			if(directionText.equals("")){
				Toast.makeText(this, "没有方向信息，请重新拍照！", Toast.LENGTH_SHORT).show();
			}else {
				try {
					// Without camera permission it only asks for it and returns; the user must
					// press the button again once it is granted.
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);


					} else {
						// Freezes the current heading label for the photo about to be taken.
						photoOrientation=directionText;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

							photoUri = FileProvider.getUriForFile(this, "think.sdhcmap.MapActivity.fileprovider", photo);
						}else {
							photoUri = Uri.fromFile(photo);
						}

						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
						startActivityForResult(intent, 12);

					}

				} catch (Exception e) {
					showToast(e.getMessage());
				}
			}
		}

	}

	/**
	 * Lets the permission request go ahead at once without showing a rationale.
	 */
	void showStorageRationale(PermissionRequest callback) {

		callback.proceed();
	}

	/**
	 * True only when v is an EditText and the touch lies outside its on-screen rectangle; a null
	 * or other view gives false. A touch exactly on an edge counts as outside.
	 */
	public boolean isOutsideEditText(View v, MotionEvent event) {
		boolean ret = false;
		if (v != null && (v instanceof EditText)) {
			int[] location = new int[] { 0, 0 };
			v.getLocationInWindow(location);
			int x = location[0];
			int y = location[1];
			int height = y + v.getHeight();
			int width = x + v.getWidth();
			if ((event.getX() > x) && (event.getX() < width) && (event.getY() > y)
					&& (event.getY() < height)) {

				ret = false;
			} else {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Matches zero or more ASCII digits, so the empty string is numeric and signs or decimal
	 * points are not.
	 */
	public boolean isNumeric(String str){
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * Writes the remaining photos into the spot's PHOTOS column.
	 */
	public void deletePhotoRecord(DatabaseHelper dbHelper) throws IOException {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.beginTransaction();
		ContentValues values = new ContentValues();
		// The whole remaining list replaces the column, so photos must already have the deleted
		// entry removed.
		values.put("PHOTOS", JsonUtils.toJson(photos));
		db.update("gengdi", values, "TBBH=?", new String[]{spotCode});
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	/**
	 * Leaving is blocked while recording; otherwise the compass listener is removed before
	 * finishing.
	 */
	public void back(View view) {

		if (recorderState == MediaRecorderState.RECORDING) {
			showToast("请停止录音！");
		}else{
			sensorManager.unregisterListener(orientationListener);
			finish();
		}
		
	}
	/**
	 * Request 12 is the camera capture from takePhoto and request 2 is a picked video. A cancelled
	 * capture deletes the empty file that takePhoto created.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {


				case 12:
				// Many camera apps return no data when EXTRA_OUTPUT is set, so the non-null
				// photoUri is enough to accept the result. Both branches do the same work.
				if (data != null && data.getData() != null) {
					addNewPhoto(picPath);
					writeExif(picPath,MainActivity.currentLatitude,MainActivity.currentLongitude,directionCode);
				} else if (photoUri != null) {
					addNewPhoto(picPath);
					writeExif(picPath,MainActivity.currentLatitude,MainActivity.currentLongitude,directionCode);
				}
					break;
				case 2:
					// Resolves the picked content Uri to a file path through the media DATA
					// column.
					Uri videoUri = data.getData();
					Cursor cursor = getContentResolver().query(videoUri, null, null, null, null);
					if (cursor.moveToNext()) {
						String sourcePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
						File videoDir = FileUtils.createDirectory(PathConfig.photosGdDir, spotCode);
						if (videoDir == null) {
							showToast("文件夹创建失败！");
							break;
						}

						timeStamp = dateFormat.format(new java.sql.Date(System.currentTimeMillis()));
						// This keeps the extension including the dot. A source
						// without a dot would make the index -1 and throw.
						String extension = sourcePath.substring(sourcePath.lastIndexOf('.'), sourcePath.length());
						String newVideoPath = videoDir.getAbsolutePath() + File.separator + spotCode + "-" + timeStamp + extension;
						// The video is copied into the spot's directory as spotCode-time plus the
						// source extension; if the copy fails the original path is used instead.
						if (fileHelper.copyFile(sourcePath, newVideoPath)) {
							pickedPath = newVideoPath;
						} else {
							pickedPath = sourcePath;
						}

						addVideo(pickedPath);
					}
					break;
				default:
					break;
			}
		}else {
			switch (requestCode) {


			case 12:
				// Removes the empty placeholder so no zero-byte photo stays in the spot folder.
				fileHelper.deleteFile(picPath);
				break;
			default:
				break;
			}
		}


	}



	private final String logTag = "Edit ";
	/**
	 * Handles the photo and save buttons; other views do nothing here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {



			case R.id.bt_photo:

				// A longitude below 3 only warns and capture still goes on; the range check runs
				// only when a position is available.
				if(MainActivity.currentLongitude<3){
					showToast("无法添加定位信息，请检查GPS是否开启，并处于空旷室外。");
				}else{
					if (!isWithinRange()) {
						showToast("您的位置超出图斑范围！");

						break;
					}
				}


					// At most 15 photos per spot.
					if (photos.size() == 15) {
						showToast("最多十五张！");
					} else {
						launchPhotoCapture();
					}


			break;
			case R.id.bt_save:
				// Failures from save are only logged, so the activity stays open.
				try {
					save();
				} catch (JSONException | IOException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Edit type from the launching intent, 1 when absent; static, so it is shared by every
	 * instance.
	 */
	static int editType;


    /**
     * Reads the spot code from the "TBBH" extra, creates the lists, date format and database
     * helper, loads the row and only then builds the form, which needs all of them.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geng_di_edit);

		//getScreenWidth
		Display display = getWindowManager().getDefaultDisplay();
		android.graphics.Point outSize = new android.graphics.Point();
		display.getSize(outSize);
		screenWidth = outSize.x > outSize.y ? outSize.y : outSize.x;
		Log.e("Edit ", outSize.x+" outSize "+outSize.y+"  display.getWidth()="+display.getWidth());
		// The size from getSize is overwritten here; the final screenWidth is the shorter side
		// either way, e.g. 1080 for 1080 x 1920.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		screenWidth=screenWidth<screenHeight?screenWidth:screenHeight;
		userPrefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// User id 0 when none is stored.
		userId = userPrefs.getInt("USER_ID",0);

		Intent intent = getIntent();
		spotCode = intent.getStringExtra("TBBH");
		editType = intent.getIntExtra("TYPE", 1);
		photos = new ArrayList<>();
		videos = new ArrayList<>();
		dateFormat = new SimpleDateFormat(
				"yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
		dbHelper = new DatabaseHelper(this, "myDB", 1);
		spot = loadSpot(dbHelper, spotCode);

		initViews();

	}

	/**
	 * Inflates the jctb_edit menu and shows it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.jctb_edit, menu);
		return true;
	}

	/**
	 * On a touch down outside the focused text field the soft keyboard is hidden before normal
	 * dispatch; other events go to the window first and then to onTouchEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isOutsideEditText(v, event)) {
				InputMethodManager inputMethodManager = (InputMethodManager) this
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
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
	 * Recording state; back and the back key are refused while it is RECORDING.
	 */
	private enum MediaRecorderState {STOPPED, RECORDING, PAUSED};
	private MediaPlayer mediaPlayer = null;
	private MediaRecorder  mediaRecorder = null;
	private MediaRecorderState recorderState = MediaRecorderState.STOPPED;
	/**
	 * Returning false for back while recording keeps the activity open; all other keys use the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (recorderState == MediaRecorderState.RECORDING) {
				showToast("请停止录音！");
				result = false;
			}else{
				result = super.onKeyDown(keyCode, event);
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Stops and frees the recorder, then re-enables start and pause and greys out stop. Any
	 * exception only logs and shows a toast, leaving the state unchanged.
	 */
	private void stopRecord(){
		try {
			mediaRecorder.stop();
			mediaRecorder.release();
			mediaRecorder =null;
			recorderState = MediaRecorderState.STOPPED;
			startRecordButton.setClickable(true);
			startRecordButton.setTextColor(Color.BLACK);
			pauseRecordButton.setClickable(true);
			pauseRecordButton.setTextColor(Color.BLACK);
			stopRecordButton.setClickable(false);
			stopRecordButton.setTextColor(0xFF666666);

		} catch (Exception e) {
			e.printStackTrace();
			showToast("start  failed! IOException");

		}
	}

	/**
	 * Stops compass updates while the activity is hidden. onResume always runs first, so
	 * sensorManager is already set here.
	 */
	@Override
	public void onPause() {
		sensorManager.unregisterListener(orientationListener);
		super.onPause();
	}

	/**
	 * Registers the compass each time the activity comes to the front, pairing with onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		registerCompass();
	}


	/**
	 * Adds nothing of its own to the saved state.
	 */
	@Override
	 public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
