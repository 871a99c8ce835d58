/*
 * Edits one spot row and saves it. onCreate reads TBBH, TYPE, XZQDM and STATE from the intent,
 * loads the matching row with loadSpotForType, and fills the form in initViews, including photo
 * and video tiles rebuilt from the row's PHOTOS and VIDEOS JSON. It then starts the orientation
 * sensor and GPS updates. The sensor and location callbacks keep orientationText, orientationCode,
 * longitude and latitude current; photo capture, the range checks and saving all read these
 * fields. New media arrive through onActivityResult and are appended to photoList and videoList in
 * step with the imgs and l_videos grids. saveSpot validates the form, writes the row with STATE 1
 * and closes the screen.
 */
package think.sdhcmap.MapActivity;

import android.Manifest;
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
import android.view.View.OnClickListener;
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
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;
import json.JsonUtils;
import think.sdhcmap.R;
import think.sdhcmap.download.FileUtils;
import think.sdhcmap.geotools.GeometryWkt;
import think.sdhcmap.util.LocationHelper;
import think.sdhcmap.util.MapSpot;
import think.sdhcmap.util.PathConfig;
import think.sdhcmap.util.Photo;
import think.sdhcmap.util.Video;
import think.sdhcmap.util.CustomDialog.AlertBuilder;

/**
 * 显示并保存图斑核查信息的界面
 */
public class SsnydEditActivity extends Activity implements OnClickListener {
	private final String logTag = "Edit ";
	private final int cameraPermissionCode = 2;
	/**
	 * Replaced in onCreate by the loaded row. When loadSpotForType finds nothing it becomes null,
	 * and the first spot access in initViews throws; onCreate's catch turns that into an error
	 * toast.
	 */
	private MapSpot spot = new MapSpot();

	/**
	 * Indexed directly by spot.getSTATE() in initViews, so STATE must be 0, 1 or 2; any other
	 * value throws inside onCreate's try.
	 */
	private static final String[] statusLabels=new String[]{"未核查","已核查","已上传"};
	private static String savePathKey = "SAVEPATH";
	private int userId;
	String tbbh;
	/**
	 * Static, so it is shared by every instance and is read by the static loadSpotForType. The
	 * values 3, 4, 5, 6, 7, 8 and 10 each pick a table and a photo directory; any other value
	 * matches none of the branches.
	 */
	static int spotType;
	private int stateCode;//0=未核查，1=已核查，2=已上传
	/**
	 * Used only as the XZQDM filter when the row is loaded; saving matches on TBBH alone.
	 */
	private String districtCode;
	@Bind(R.id.tv_TBBH)TextView tvTBBH;//图斑编号
	@Bind(R.id.tv_state)TextView tvState;//状态
	@Bind(R.id.tv_show)TextView tvShow;//原显示信息
	@Bind(R.id.tv_oriation)TextView tvOriation;//方向信息
	@Bind(R.id.tv_gps)TextView tvgps;//GPS坐标信息
	@Bind(R.id.refreshgps)Button refreshgps;//重新获取位置
	@Bind(R.id.spinner_ywwf)Spinner spinnerYwwf;//有无违法
	@Bind(R.id.spinner_fnjsyt)Spinner spinnerFnjsyt;//非农建设用途下拉框
	@Bind(R.id.et_jyztmc)EditText etJyztmc;// 目前经营（建设）主体名称
	@Bind(R.id.et_ssnyxmmc)EditText etSsnyxmmc;//设施农用项目名称（个人）
	@Bind(R.id.et_sjyt)EditText etSjyt;//实际用途
	@Bind(R.id.imgs)GridLayout imgs;//照片
	@Bind(R.id.bt_photo)ImageButton btPhoto;//拍照
	@Bind(R.id.videos)GridLayout l_videos;//视频
	@Bind(R.id.bt_video)ImageButton btVideo;//视频
	@Bind(R.id.et_BZ)EditText etBZ;//备注
	@Bind(R.id.bt_prephoto)Button btPrephoto;//拍摄要求
	@Bind(R.id.bt_save)Button btSave;//保存
	@Bind(R.id.ywflayout1)LinearLayout ywflayout1;//有违法1
	@Bind(R.id.ywflayout2)LinearLayout ywflayout2;//有违法2
	@Bind(R.id.wwflayout1)LinearLayout wwflayout1;//无违法1
	@Bind(R.id.wwflayout2)LinearLayout wwflayout2;//无违法2

	private String[] spareStrings=new String[4];
	/**
	 * Index 0 is a placeholder that saveSpot rejects. Only "有" shows the ywflayout pair, so both
	 * "--" and "无" show the wwflayout pair.
	 */
	private String[] yesNoOptions=new String[]{"--","有","无"};
	/**
	 * Index 0 is a placeholder. saveSpot requires a non-zero choice here only when spinnerYwwf is
	 * "有".
	 */
	private String[] usageOptions=new String[]{"--","大棚房","普通住宅","别墅（庄园）","餐饮酒店","景观设施","休闲娱乐设施","物流仓储","农村宅基地","工业","商业","其他"};
	/**
	 * A scratch field overwritten by each add*View call. Each tile takes the bitmap at the moment
	 * it is built, so only the newest one is held here.
	 */
	private Bitmap bitmap;
	private String emptyText="";
	private String selectedPath ="";
	private DatabaseHelper dbHelper;
	private SharedPreferences prefs;

	private List<Photo> photoList;
	private List<Video> videoList;
	private String timestamp;
	/**
	 * Gives second-level resolution, so two captures in the same second get the same file name.
	 * takePhoto then reuses the existing file.
	 */
	SimpleDateFormat timeFormat;

	think.sdhcmap.download.FileUtils fileHelper=new think.sdhcmap.download.FileUtils();
	private int photoCounter=0;
	/**
	 * Holds the shorter screen side once onCreate has run. Media tiles are squares of
	 * screenWidth/7; for example, 1080 gives 154 px.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * The file the camera is told to write into. onActivityResult code 12 reads it on success and
	 * deletes it on cancel, so it must not change while the camera is open.
	 */
	private String photoPath="";

	private float[] accelValues = new float[3];
	private float[] magnetValues = new float[3];
	private float[] rotationMatrix = new float[9];
	private float[] inclinationMatrix = new float[9];
	private String orientationCode = "";
	private String orientationText = "";//照片方向
	/**
	 * A copy of orientationText taken when the camera is launched. addPhotoFromPath stores it with
	 * the new photo, so the recorded direction is the heading at launch, not at return.
	 */
	private String photoOrientation="";
	private String spareText="";//用来表示备用字段
	private String spareText2="";//用来表示备用字段
	private final int audioPermissionCode = 2;

	/**
	 * orientationCode (1 to 8) is later written to the photo's EXIF image direction.
	 * orientationText is what the photo record keeps, and takePhoto refuses to start while it is
	 * empty.
	 */
	SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// values[0] of TYPE_ORIENTATION is the azimuth in degrees, from 0 to 360. The cardinal
			// sectors are 30 degrees wide and the diagonal sectors 60, and north wraps around 0.
			// For example, 350 matches the first branch (code 1), 100 falls in (75, 105] (code 3)
			// and 200 falls in (195, 255] (code 6).
			float azimuthDeg = event.values[0];
			if (azimuthDeg>=345||azimuthDeg<=15)
			{	Log.i("角度:", Float.toString(event.values[0]));
				Log.i("方向:", "正北");
				orientationCode="1";
				orientationText="角度:"+Float.toString(event.values[0])+"方向:正北";
			}else if(azimuthDeg>15&&azimuthDeg<=75)
			{	Log.i("角度:", Float.toString(event.values[0]));
				Log.i("方向:", "东北");
				orientationCode="2";
				orientationText="角度:"+Float.toString(event.values[0])+"方向:东北";
			}else if(azimuthDeg>75&&azimuthDeg<=105)
			{	Log.i("角度:", Float.toString(event.values[0]));
				Log.i("方向:", "正东");
				orientationCode="3";
				orientationText="角度:"+Float.toString(event.values[0])+"方向:正东";
			}else if(azimuthDeg>105&&azimuthDeg<=165)
			{	Log.i("角度:", Float.toString(event.values[0]));
				Log.i("方向:", "东南");
				orientationCode="4";
				orientationText="角度:"+Float.toString(event.values[0])+"方向:东南";
			}else if(azimuthDeg>165&& azimuthDeg<=195)
			{	Log.i("角度:", Float.toString(event.values[0]));
				Log.i("方向:", "正南");
				orientationCode="5";
				orientationText="角度:"+Float.toString(event.values[0])+"方向:正南";
			}else if(azimuthDeg>195&& azimuthDeg<=255)
			{	Log.i("角度:", Float.toString(event.values[0]));
				Log.i("方向:", "西南");
				orientationCode="6";
				orientationText="角度:"+Float.toString(event.values[0])+"方向:西南";
			}else if(azimuthDeg>255&&azimuthDeg<=285)
			{	Log.i("角度:", Float.toString(event.values[0]));
				Log.i("方向:", "正西");
				orientationCode="7";
				orientationText="角度:"+Float.toString(event.values[0])+"方向:正西";
			}else if(azimuthDeg>285&& azimuthDeg<=345){
				Log.i("角度:", Float.toString(event.values[0]));
				Log.i("方向:", "西北");
				orientationCode="8";
				orientationText="角度:"+Float.toString(event.values[0])+"方向:西北";
			}

			// Refreshed on every sensor event, so the label follows the device as it turns.
			tvOriation.setText(orientationText);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private Bitmap loadVideoThumbnail(String videoPath,int width, int height, int metaKind)  {
		// MICRO_KIND asks the platform for a small frame. extractThumbnail then centre-crops and
		// scales it to exactly width by height and recycles the intermediate frame.
		Bitmap bitmap= ThumbnailUtils.createVideoThumbnail(videoPath, metaKind);
		// A video whose frame cannot be read gets an empty tile, which still opens and deletes.
		if(bitmap==null)
		{
			return null;
		}
		System.out.println("w"+bitmap.getWidth());
		System.out.println("h"+bitmap.getHeight());
		bitmap= ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * 处理经纬度格式
	 *
	 * @param value 经度或者纬度
	 * @return String
	 */
	private String formatExifCoordinate(double value) {
		String result;
		String degree = String.valueOf((int) value);
		double tmp = value % 1 * 60;
		String minute = String.valueOf((int) tmp < 0 ? (int) tmp * -1 : (int) tmp);
		double second = tmp % 1 * 60;
		result = degree + "/" + "1" + "," + minute + "/" + 1 + "," + String.valueOf((int) second < 0 ? (int) second * -1 : (int) second) + "/" + "1";
		return result;
	}
	/**
	 * The table is picked from the spotType argument, and the query filters on TBBH, STATE, XZQDM
	 * and the fixed task name. It returns null when no row matches. When several rows match, the
	 * loop keeps only the last. An exception closes the database and returns whatever was built so
	 * far, either null or the last filled object.
	 */
	public static MapSpot loadSpotWithState(DatabaseHelper dbHelper,  String tbbh,int spotType, int state, String districtCode) {
		// 实例化对象
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		MapSpot mapSpot=null; // 新建对象
		String tableName="";
		String cfields[]= MapSpot.cfieldInEdit7;
		if( spotType==3)
		{tableName="jbnthd";}
		else if( spotType==4)
		{tableName="jbntgh";}
		else if( spotType==5)
		{tableName= "jbntxzgd";}
		else if( spotType==6)
		{tableName="jbntgdkx";}
		else if( spotType==7)
		{tableName="jbntpdkx";}
		else if( spotType==8)
		{tableName="qydc";}
		else if( spotType==10)
		{tableName="ssnyd";}

		try {

			// 查询获得游标
			Cursor cursor = db.query(tableName, cfields, "TBBH=? and STATE=? and XZQDM=? and TASKNAME='设施农用地核查'", new String[]{tbbh, state + "", districtCode}, null, null, null);

			if (cursor.getCount() == 0) {
				return null;
			}
			// Each row replaces mapSpot, so only the final matching row survives.
			while (cursor.moveToNext()) {
				mapSpot = new MapSpot();
				String TBBH = cursor.getString(cursor.getColumnIndex("TBBH"));
				String showString = cursor.getString(cursor.getColumnIndex("showString"));
				String TYPE = cursor.getString(cursor.getColumnIndex("TYPE"));
				String HCSJ = cursor.getString(cursor.getColumnIndex("HCSJ"));
				int STATE = cursor.getInt(cursor.getColumnIndex("STATE"));
				String BZ = cursor.getString(cursor.getColumnIndex("BZ"));
				String PHOTOS = cursor.getString(cursor.getColumnIndex("PHOTOS"));
				String VIDEOS = cursor.getString(cursor.getColumnIndex("VIDEOS"));
				String HCR = cursor.getString(cursor.getColumnIndex("HCR"));
				String SHAPE = cursor.getString(cursor.getColumnIndex("SHAPE"));
				String APPROVE = cursor.getString(cursor.getColumnIndex("APPROVE"));
				String ywwffnjs = cursor.getString(cursor.getColumnIndex("YWWFFNJS"));
				String ssnyxmmc = cursor.getString(cursor.getColumnIndex("SSNYXMMC"));
				String mqjyztmc = cursor.getString(cursor.getColumnIndex("MQJYZTMC"));
				String fnjsyt = cursor.getString(cursor.getColumnIndex("FNJSYT"));
				String sjyt = cursor.getString(cursor.getColumnIndex("SJYT"));

				mapSpot.setTBBH(TBBH);
				mapSpot.setShowString(showString);
				mapSpot.setTYPE(TYPE);
				mapSpot.setHCSJ(HCSJ);
				mapSpot.setSTATE(STATE);
				mapSpot.setBZ(BZ);
				mapSpot.setPHOTOS(PHOTOS);
				mapSpot.setVIDEOS(VIDEOS);
				mapSpot.setHCR(HCR);
				mapSpot.setSHAPE(SHAPE);
				mapSpot.setApprove(APPROVE);
				mapSpot.setYWWFFNJS(ywwffnjs);
				mapSpot.setSSNYXMMC(ssnyxmmc);
				mapSpot.setMQJYZTMC(mqjyztmc);
				mapSpot.setFNJSYT(fnjsyt);
				mapSpot.setSJYT(sjyt);

			}
			cursor.close();
			db.close();

		} catch (Exception e) {
			db.close();
		}
		return mapSpot;
	}
	/**
	 * Same query as loadSpotWithState, but the table comes from the static spotType field, so
	 * spotType must be set before this call; onCreate sets it just before. Nothing is caught here,
	 * so a query failure, such as an unknown spotType leaving tableName empty, reaches the caller.
	 * An empty result returns null.
	 */
	public static MapSpot loadSpotForType(DatabaseHelper dbHelper,  String tbbh,  int state,String  districtCode) {
		// 实例化对象
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		MapSpot mapSpot=null; // 新建对象
		String tableName="";
		String[] cfields= MapSpot.cfieldInEdit7;
		if( spotType==3)
		{tableName="jbnthd";}
		else if( spotType==4)
		{tableName="jbntgh";}
		else if( spotType==5)
		{tableName="jbntxzgd";}
		else if( spotType==6)
		{tableName="jbntgdkx";}
		else if( spotType==7)
		{tableName="jbntpdkx";}
		else if( spotType==8)
		{tableName="qydc";}
		else if( spotType==10)
		{tableName="ssnyd";}
		// 查询获得游标
		Cursor cursor = db.query(tableName, cfields, "TBBH=? and STATE=? and XZQDM=? and TASKNAME='设施农用地核查'", new String[]{tbbh, state+""  , districtCode}, null, null, null);

		if(cursor.getCount()==0){
			return mapSpot;
		}
		while(cursor.moveToNext()){
			mapSpot=new MapSpot();

			String TBBH = cursor.getString(cursor.getColumnIndex("TBBH"));
			String showString=cursor.getString(cursor.getColumnIndex("showString"));
			String TYPE=cursor.getString(cursor.getColumnIndex("TYPE"));
			String HCSJ=cursor.getString(cursor.getColumnIndex("HCSJ"));
			int STATE=cursor.getInt(cursor.getColumnIndex("STATE"));
			String BZ=cursor.getString(cursor.getColumnIndex("BZ"));
			String PHOTOS=cursor.getString(cursor.getColumnIndex("PHOTOS"));
			String VIDEOS=cursor.getString(cursor.getColumnIndex("VIDEOS"));
			String HCR=cursor.getString(cursor.getColumnIndex("HCR"));
			String SHAPE=cursor.getString(cursor.getColumnIndex("SHAPE"));
			String APPROVE=cursor.getString(cursor.getColumnIndex("APPROVE"));
			String ywwffnjs=cursor.getString(cursor.getColumnIndex("YWWFFNJS"));
			String ssnyxmmc=cursor.getString(cursor.getColumnIndex("SSNYXMMC"));
			String mqjyztmc=cursor.getString(cursor.getColumnIndex("MQJYZTMC"));
			String fnjsyt=cursor.getString(cursor.getColumnIndex("FNJSYT"));
			String sjyt=cursor.getString(cursor.getColumnIndex("SJYT"));

			mapSpot.setTBBH(TBBH);
			mapSpot.setShowString(showString);
			mapSpot.setTYPE(TYPE);
			mapSpot.setHCSJ(HCSJ);
			mapSpot.setSTATE(STATE);
			mapSpot.setBZ(BZ);
			mapSpot.setPHOTOS(PHOTOS);
			mapSpot.setVIDEOS(VIDEOS);
			mapSpot.setHCR(HCR);
			mapSpot.setSHAPE(SHAPE);
			mapSpot.setApprove(APPROVE);
			mapSpot.setYWWFFNJS(ywwffnjs);
			mapSpot.setSSNYXMMC(ssnyxmmc);
			mapSpot.setMQJYZTMC(mqjyztmc);
			mapSpot.setFNJSYT(fnjsyt);
			mapSpot.setSJYT(sjyt);

		}
		cursor.close();
		db.close();

		return mapSpot;
	}
	/**
	 * The tile's index in the l_videos grid, read at each click, is its index in videoList. Delete
	 * removes that index from both and rewrites VIDEOS at once, without waiting for Save.
	 */
	private void bindVideoClick(final ImageView imageView)
	{
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Index lookup at click time. For example, after tile 0 is deleted, the tile that
				// was at 1 now resolves to 0.
				final int position=l_videos.indexOfChild(imageView);
				View imgEntryView = LayoutInflater.from(SsnydEditActivity.this).inflate(R.layout.dialog_video_entry, null); // 加载自定义的布局文件
				final AlertDialog dialog = new AlertDialog.Builder(SsnydEditActivity.this).create();
				ImageView img = (ImageView)imgEntryView.findViewById(R.id.large_image);
				Button btback=(Button) imgEntryView.findViewById(R.id.img_back);
				Button btdelete=(Button) imgEntryView.findViewById(R.id.img_delete);
				Button btopen=(Button) imgEntryView.findViewById(R.id.img_open);

				img.setImageDrawable(imageView.getDrawable());
				dialog.setView(imgEntryView);
				dialog.show();

				imgEntryView.setOnClickListener(new OnClickListener() {
					public void onClick(View paramView) {
						dialog.cancel();
					}
				});
				btdelete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try
						{
							Video video=videoList.get(position);

							// Order: file, then tile, then list entry, then the database. If a
							// step throws, the later steps are skipped and the message is shown,
							// yet the dialog still closes.
							fileHelper.deleteFile(video.getVideoUrl());

							l_videos.removeViewAt(position);

							videoList.remove(position);

							// Always updates the ssnyd table by TBBH, whatever spotType is.
							saveVideosToDb(dbHelper);
						}
						catch (Exception ex)
						{
							ToastUtil.showError(ex.getMessage());
						}

						dialog.cancel();
					}
				});
				btopen.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try
						{
							final String path=videoList.get(position).getVideoUrl();
							Uri uri = Uri.parse(path);

							Intent intent = new Intent(Intent.ACTION_VIEW);
							// The MIME type is fixed to video/mp4 whatever the file's extension.
							// If no app accepts the intent, startActivity throws and the error is
							// shown.
							intent.setDataAndType(uri, "video/mp4");
							startActivity(intent);
						}
						catch (Exception ex)
						{
							ToastUtil.showError(ex.getMessage());
						}
						dialog.cancel();
					}
				});
				btback.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});


			}});
	}
    private void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }
	/**
	 * 根据文件路径写图片文件的GPS信息
	 *
	 * @param filePath  照片的文件路径
	 * @param latitude  纬度
	 * @param longitude 经度
	 * @param directionCode 方向编号1到8，写入拍摄方向（GPS image direction）
	 */
	private void writeExifGps(String filePath, double latitude, double longitude,String directionCode) {
		// Nothing happens when the file is missing, and any EXIF failure is swallowed, so the
		// photo stays unchanged.
		File file = new File(filePath);
		if (file.exists()) {
			try {
				ExifInterface mExifInterface = new ExifInterface(filePath);
				String mLatitude = mExifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
				String mLongitude = mExifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
				String mOrientation= mExifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
				// GPS is written only when both coordinates are absent, so a position the camera
				// already set is kept. The references are fixed to N and E and the values come
				// from formatExifCoordinate.
				if (mLatitude == null && mLongitude == null) {
					mExifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, formatExifCoordinate(latitude));
					mExifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
					mExifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, formatExifCoordinate(longitude));
					mExifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");


				}
				// The sector's centre heading, 45 degrees a step clockwise from north, magnetic. The
				// camera's orientation tag stays.

				if (directionCode.matches("[1-8]"))
				{
					// For example, code "3" gives (3 - 1) * 45 = 90, written as "90/1"; code "8"
					// gives 315.
					mExifInterface.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION,(Integer.parseInt(directionCode)-1)*45+"/1");
					mExifInterface.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION_REF,"M");
				}
				mExifInterface.saveAttributes();
			} catch (Exception ex) {

			}
		}
	}
	/**
	 * Rebuilds the tile for a photo that is already stored, keeping its saved name, time,
	 * coordinates and orientation. A missing file gets a placeholder image but is still added to
	 * photoList, so the next save keeps its record.
	 */
	private void addPhotoView(String picPath,String photoName,String pickerTime,Double x,Double y,String orientation)
	{
		if(picPath==null)
		{
			ToastUtil.showError("图片路径为空！");
			return;
		}
		//拼装相片控件
		File file = new File(picPath);
		if (!file.exists())
		{
			ToastUtil.showError("图片文件丢失！");
			bitmap=BitmapFactory.decodeResource(getResources(), R.mipmap.not_exist);
		}
		else
			bitmap=fileHelper.decodeSampledBitmap(picPath,picPath,800,800);
		ExifInterface oldExif = null;
		try {
			oldExif = new ExifInterface(picPath);
			oldExif.getAttribute(ExifInterface.TAG_MODEL);
			oldExif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
			oldExif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
			oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			oldExif.getAttribute(ExifInterface.TAG_ORIENTATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("picPath", picPath);
		final ImageView imageView = new ImageView(SsnydEditActivity.this);


		imageView.setImageBitmap(bitmap);

		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = screenWidth / 7;
		params.height = screenWidth / 7;

		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		bindPhotoClick(imageView);
		//添加到集合
		Photo newPhoto=new Photo(picPath,photoName,pickerTime,x.doubleValue(),y.doubleValue(),orientation);
		// The view and the list entry are appended together, so a tile's index in imgs is always
		// its index in photoList, which bindPhotoClick depends on.
		imgs.addView(imageView);
		photoList.add(newPhoto);
	}

	/**
	 * The tile's index in the imgs grid, read at each click, is its index in photoList. Delete
	 * removes that index from both and rewrites PHOTOS at once, without waiting for Save.
	 */
	private void bindPhotoClick(final ImageView imageView)
	{
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final int position=imgs.indexOfChild(imageView);
				View imgEntryView = LayoutInflater.from(SsnydEditActivity.this).inflate(R.layout.dialog_photo_entry, null); // 加载自定义的布局文件
				final AlertDialog dialog = new AlertDialog.Builder(SsnydEditActivity.this).create();
				ImageView img = (ImageView)imgEntryView.findViewById(R.id.large_image);
				Button btback=(Button) imgEntryView.findViewById(R.id.img_back);
				Button btdelete=(Button) imgEntryView.findViewById(R.id.img_delete);
				TextView tvOration=(TextView)imgEntryView.findViewById(R.id.img_oration);
				// Shows the direction text stored with this photo.
				String selectedImageOration=photoList.get(position).getORIATION();
				tvOration.setText(selectedImageOration);
				img.setImageDrawable(imageView.getDrawable());
				dialog.setView(imgEntryView);
				dialog.show();

				imgEntryView.setOnClickListener(new OnClickListener() {
					public void onClick(View paramView) {
						dialog.cancel();
					}
				});
				// Exceptions in these steps are discarded without a message, and the dialog closes
				// either way.
				btdelete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try
						{
							Photo photo=photoList.get(position);

							fileHelper.deleteFile(photo.getImgUrl());

							imgs.removeViewAt(position);

							photoList.remove(position);

							// Always updates the PHOTOS column of the ssnyd table by TBBH,
							// whatever spotType is.
							savePhotosToDb(dbHelper);
						}
						catch (Exception ex)
						{

						}

						dialog.cancel();
					}
				});
				btback.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});


			}});
	}

	/**
	 * A path whose file no longer exists is skipped without a tile or list entry, so the next save
	 * of VIDEOS drops it. The record gets the last path segment as its name, the current time, and
	 * the current longitude and latitude, not the values from when it was recorded.
	 */
	private void addVideoView(String videoPath)
	{
		File file = new File(videoPath);
		if (file.exists())
		{

			// 500 by 700 is the bitmap size; the tile itself is scaled to screenWidth/7 by
			// CENTER_INSIDE.
			bitmap=loadVideoThumbnail(videoPath,500, 700,
					MediaStore.Images.Thumbnails.MICRO_KIND);
			final ImageView imageView = new ImageView(SsnydEditActivity.this);
			imageView.setImageBitmap(bitmap);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = screenWidth / 7;
			params.height = screenWidth / 7;
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			bindVideoClick(imageView);
			String videoName=videoPath.substring(videoPath.lastIndexOf("/")+1,videoPath.length());

			timestamp=timeFormat.format(new Date(System.currentTimeMillis()));

			Video newVideo = new Video(videoPath,videoName,timestamp,longitude,latitude);
			l_videos.addView(imageView);
			videoList.add(newVideo);
		}
	}

	private void initSensor()
	{
		// SENSOR_DELAY_GAME gives frequent updates, so the label tracks turning closely. If the
		// device has no orientation sensor, orientationText stays empty and takePhoto refuses to
		// start the camera.
		sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);

		sensorManager.registerListener(sensorListener,

				sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),

				SensorManager.SENSOR_DELAY_GAME);

	}

	/**
	 * Used for a fresh capture. The name comes from the path, the time is now, the coordinates are
	 * the current fix, and the direction is the photoOrientation copy taken when the camera was
	 * launched.
	 */
	private void addPhotoFromPath(String picPath)
	{
		if(picPath==null)
		{
			ToastUtil.showError("图片路径为空！");
			return;
		}
		//拼装相片控件
		File file = new File(picPath);
		if (!file.exists())
		{
			ToastUtil.showError("图片文件丢失！");
			bitmap=BitmapFactory.decodeResource(getResources(), R.mipmap.not_exist);
		}
		else
		{bitmap=fileHelper.decodeSampledBitmap(picPath,picPath,800,800);}
		ExifInterface oldExif = null;
		try {
			oldExif = new ExifInterface(picPath);
			oldExif.getAttribute(ExifInterface.TAG_MODEL);
			oldExif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
			oldExif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
			oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			oldExif.getAttribute(ExifInterface.TAG_ORIENTATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("picPath", picPath);
		final ImageView imageView = new ImageView(SsnydEditActivity.this);


		imageView.setImageBitmap(bitmap);

		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = screenWidth / 7;
		params.height = screenWidth / 7;
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		bindPhotoClick(imageView);
		//添加到集合
		String photoName=picPath.substring(picPath.lastIndexOf("/")+1,picPath.length());

		timestamp=timeFormat.format(new Date(System.currentTimeMillis()));

		Photo newPhoto=new Photo(picPath,photoName,timestamp,longitude,latitude,photoOrientation);

		imgs.addView(imageView);
		photoList.add(newPhoto);
	}
	/**
	 * Must run after spot is loaded. Stored text values equal to "null" are treated as empty,
	 * while BZ is checked only against null.
	 */
	private void initViews()//加载界面
	{
		btPhoto.setOnClickListener(this);
		btSave.setOnClickListener(this);
		btVideo.setOnClickListener(this);
		refreshgps.setOnClickListener(this);
		btPrephoto.setOnClickListener(this);
		tvTBBH.setText(spot.getTBBH());
		tvState.setText(statusLabels[spot.getSTATE()]);
		tvShow.setText(spot.getShowString());
		//填充有无违法下拉框
		final ArrayAdapter<String> ywwfAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,yesNoOptions);
		ywwfAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		spinnerYwwf.setAdapter(ywwfAdapter);

		//填充非农建设用途下拉框
		ArrayAdapter<String> fnjsytAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,usageOptions);
		fnjsytAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		spinnerFnjsyt.setAdapter(fnjsytAdapter);

		//设置下拉框选择事项
		spinnerYwwf.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// Toggles which pair of field groups is visible, so only the fields relevant to
				// the answer are shown.
				if(ywwfAdapter.getItem(position).equals("有"))
				{
					ywflayout1.setVisibility(View.VISIBLE);
					ywflayout2.setVisibility(View.VISIBLE);
					wwflayout1.setVisibility(View.GONE);
					wwflayout2.setVisibility(View.GONE);
				}
				else {
					ywflayout1.setVisibility(View.GONE);
					ywflayout2.setVisibility(View.GONE);
					wwflayout1.setVisibility(View.VISIBLE);
					wwflayout2.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});

		if(spot.getSJYT()!=null&&!spot.getSJYT().equals("null"))
		{
			etSjyt.setText(spot.getSJYT().toString());
		}
		if(spot.getSSNYXMMC()!=null&&!spot.getSSNYXMMC().equals("null"))
		{
			etSsnyxmmc.setText(spot.getSSNYXMMC().toString());
		}
		if(spot.getYWWFFNJS()!=null&&!spot.getYWWFFNJS().equals("null"))
		{
			Adapter adapter=spinnerYwwf.getAdapter();
			int n=adapter.getCount();
			for(int i=0;i<n;i++){
				try
				{
					// setSelection with animate true fires onItemSelected, so restoring "有" also
					// switches the visible layouts. An exception here returns from initViews at
					// once, and no photos or videos are loaded.
					if(spot.getYWWFFNJS().equals(adapter.getItem(i).toString())){
						spinnerYwwf.setSelection(i,true);
						break;
					}
				}
				catch (Exception ex)
				{
					ToastUtil.showError(ex.getMessage());
					return;
				}
			}
		}
		if(spot.getFNJSYT()!=null&&!spot.getFNJSYT().equals("null"))
		{
			Adapter adapter=spinnerFnjsyt.getAdapter();
			int n=adapter.getCount();
			for(int i=0;i<n;i++){
				try
				{
					// Matches on the option text, so a stored value not among usageOptions leaves
					// the placeholder selected.
					if(spot.getFNJSYT().equals(adapter.getItem(i).toString())){
						spinnerFnjsyt.setSelection(i,true);
						break;
					}
				}
				catch (Exception ex)
				{
					ToastUtil.showError(ex.getMessage());
					return;
				}
			}
		}
		if(spot.getMQJYZTMC()!=null&&!spot.getMQJYZTMC().equals("null"))
		{
			etJyztmc.setText(spot.getMQJYZTMC().toString());
		}
		if(spot.getBZ()!=null)
		{
			etBZ.setText(spot.getBZ().toString());
		}
		try
		{if(spot.getPHOTOS()!=null&&!spot.getPHOTOS().equals("[]"))
		{
			JSONArray jsonarray = new JSONArray(spot.getPHOTOS());
			Photo[] photos=JsonUtils.fromJsonArray(jsonarray,Photo.class);
			for(int i=0;i<photos.length;i++)
			{
				addPhotoView(photos[i].getImgUrl(),photos[i].getPHOTONAME(),photos[i].getPICKERTIME(),photos[i].getX(),photos[i].getY(),photos[i].getORIATION());
			}
		}
			if(spot.getVIDEOS()!=null&&!spot.getVIDEOS().equals("[]"))
			{
				loadVideos();
			}
		}
		catch (Exception ex)
		{ToastUtil.showError(ex.getMessage());}
	}
	/**
	 * Restarts GPS updates from scratch. The success toast appears even before a new fix arrives.
	 */
	private void refreshLocation() {
		LocationHelper.stopUpdates(this);
		updateLocation();
		ToastUtil.showSuccess("重新获取位置成功!");
	}
	/**
	 * Checks run in this order, and the first failure shows a message and returns: approval lock,
	 * GPS fix, 2000 m range, the violation choice, then the branch-specific fields and the photo
	 * direction. Only after all of them pass are the row written and the screen closed.
	 */
	private void saveSpot() throws JSONException, IOException {
		if(spot.getApprove()!=null&&spot.getApprove().equals("通过"))
		{
			ToastUtil.showError("以上传并审核通过，不可再编辑保存！");
			return;
		}
		// longitude stays 0 until a fix arrives, so values below 1 mean no position yet.
		if(longitude<1){
			ToastUtil.showError("无法获得定位信息，请检查GPS是否开启，并处于空旷室外。");
			return;
		}
		if(!isLocationInShape())
		{
			ToastUtil.showWarn("您的位置超出图斑2000米范围!无法保存!");
			return;
		}
		if(spinnerYwwf.getSelectedItemPosition()==0)//判断是否选则有无违法
        {ToastUtil.showWarn("请选择有无违法非农建设再保存!");
			return;}

		// In this branch only double quotes are rejected in the entity name and remarks.
		if(spinnerYwwf.getSelectedItem().toString().equals("有"))
		{
			if(spinnerFnjsyt.getSelectedItemPosition()==0){
				ToastUtil.showWarn("请选择非农建设用途再保存!");
				return;
			}
			if(etJyztmc.getText().toString().equals("")){
				ToastUtil.showWarn("目前经营（建设）主体名称不能为空!");
				return;
			}
			if(photoList.size()<1){
				ToastUtil.showWarn("请将信息填写完整");
				return;
			}
			if(etJyztmc.getText().toString().contains("\"")||etBZ.getText().toString().contains("\""))
			{ToastUtil.showWarn("填报信息不能有双引号!");return;}}
		else{
			if(etSsnyxmmc.getText().toString().equals("")){
				ToastUtil.showWarn("设施农业项目名称（个人）不能为空!");
				return;
			}
			if(etSjyt.getText().toString().equals("")){
				ToastUtil.showWarn("实际用途不能为空!");
				return;
			}
			if(etSjyt.getText().toString().contains("'")||etBZ.getText().toString().contains("'")||etSsnyxmmc.getText().toString().contains("'"))
			{ToastUtil.showWarn("填报信息不能有单引号!");return;}
			if(etSjyt.getText().toString().contains("\"")||etBZ.getText().toString().contains("\"")||etSsnyxmmc.getText().toString().contains("\""))
			{ToastUtil.showWarn("填报信息不能有双引号!");return;}
		}
		// Every photo, stored or new, must carry direction text, otherwise nothing is saved.
		for (int i=0;i<photoList.size();i++)
		{
			if(photoList.get(i).getORIATION().equals(""))
			{
				ToastUtil.showError("有的照片没有方向信息，请重新拍照!");
				return;
			}
		}


		SQLiteDatabase db= dbHelper.getReadableDatabase();

		// These keys are read back from the JSON form of spot, so each must exist there, or
		// getString throws JSONException, which onClick only prints.
		String[] cfields= {"HCSJ","YWWFFNJS", "SSNYXMMC","SJYT", "MQJYZTMC", "FNJSYT", "BZ", "PHOTOS","VIDEOS"};
		String photosJson=JsonUtils.toJson(photoList);

		spot.setBZ(etBZ.getText().toString());
		spot.setSTATE(1);

		if (etSjyt.getText()!=null)
		{
			spot.setSJYT(etSjyt.getText().toString());}
		if (etSsnyxmmc.getText()!=null)
		{
			spot.setSSNYXMMC(etSsnyxmmc.getText().toString());}
		if (spinnerYwwf.getSelectedItem()!=null)
		{
			spot.setYWWFFNJS(spinnerYwwf.getSelectedItem().toString());}
		if (spinnerFnjsyt.getSelectedItem()!=null)
		{
			spot.setFNJSYT(spinnerFnjsyt.getSelectedItem().toString());}
		if (etJyztmc.getText()!=null)
		{
			spot.setMQJYZTMC(etJyztmc.getText().toString());}
		spot.setPHOTOS(photosJson);
		// With no videos, VIDEOS keeps the value loaded with the row.
		if(videoList.size()>0){
			spot.setVIDEOS(JsonUtils.toJson(videoList));}
		spot.setTYPE(String.valueOf(spotType));
		spot.setHCSJ(timeFormat.format(new Date(System.currentTimeMillis())));
		Log.e("Edit ", " && "+JsonUtils.toJson(spot));
		db.beginTransaction();
		JSONObject jsonObject=new JSONObject(JsonUtils.toJson(spot));

		ContentValues values = new ContentValues();
		for (int i = 0; i < cfields.length; i++) {
			values.put(cfields[i], jsonObject.getString(cfields[i]));
			Log.e("Edit ", cfields[i] + "___"+jsonObject.get(cfields[i]));
		}
		// STATE is set to 1 here as well as through spot.setSTATE, so the column holds 1 after the
		// update.
		values.put("STATE", 1);
		// The update matches on TBBH alone, so every row in the chosen table with this TBBH is
		// written. An unknown spotType updates nothing, yet the success toast still appears.
		if( spotType==3)
		{db.update("jbnthd",values,"TBBH=?",new String[] { tbbh });}
		else if( spotType==4)
		{db.update("jbntgh",values,"TBBH=?",new String[] { tbbh });}
		else if( spotType==5)
		{db.update("jbntxzgd",values,"TBBH=?",new String[] { tbbh });}
		else if( spotType==6)
		{db.update("jbntgdkx",values,"TBBH=?",new String[] { tbbh });}
		else if( spotType==7)
		{db.update("jbntpdkx",values,"TBBH=?",new String[] { tbbh });}
		else if( spotType==8)
		{db.update("qydc",values,"TBBH=?",new String[] { tbbh });}
		else if( spotType==10)
		{db.update("ssnyd",values,"TBBH=?",new String[] { tbbh });}

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		ToastUtil.showSuccess("保存成功！");
		finish();
	}
	private void launchPhotoCapture()
	{
		PhotoPicker.pick(SsnydEditActivity.this);
	}

	private void loadVideos()
	{
		try
		{
			// Parse errors are only printed, which leaves the video grid empty.
			JSONArray jsonarray = new JSONArray(spot.getVIDEOS());
			Video[] videos=JsonUtils.fromJsonArray(jsonarray,Video.class);
			for(int i=0;i<videos.length;i++)
			{
				addVideoView(videos[i].getVideoUrl());
			}
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * 当前位置是否在图斑内或图斑任一顶点2000米范围内
	 *
	 */
	private boolean isLocationInShape() {
		// Outside the spot only the vertices are tested, not the edges. SHAPE must parse to a
		// Polygon, or the cast throws.
		Polygon polygon = (Polygon) GeometryWkt.fromWkt(spot.getSHAPE());
		// x is longitude and y is latitude, the same order the WKT shape is compared in.
		Point point = new Point(longitude, latitude);

		for (int i = 0; i < polygon.getPointCount(); i++) {
			Line line = new Line();
			line.setStart(polygon.getPoint(i));
			line.setEnd(point);
			// 转为m
			double distance = 100000 * line.calculateLength2D();
			if (distance < 2000) {
				return true;
			}
		}
		return GeometryEngine.contains(polygon, point, null);
	}
	/**
	 * Both are 0 until the first fix. saveSpot treats longitude below 1 as no fix, and the photo
	 * and video buttons use below 3.
	 */
	private double longitude=0,latitude=0;
	private final int unusedFlag=1;
	/**
	 * 更新当前位置
	 */
	public void updateLocation() {
		try {
			LocationHelper.showGpsDialog(this);
			final Location lastLocation = LocationHelper.getLastLocation(this);
			if (lastLocation != null) {
				latitude = lastLocation.getLatitude();
				longitude = lastLocation.getLongitude();
				tvgps.setText("经度:"+longitude+"   纬度:"+latitude);
			}
			LocationHelper.requestUpdates(this, LocationManager.GPS_PROVIDER, new LocationHelper.LocationCallback() {
				@Override
				public void onLocation(Location location) {
					if(location != null)
					{
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						tvgps.setText("经度:"+longitude+"   纬度:"+latitude);
					}
				}
			});

		} catch (Exception e) {
			ToastUtil.showError(e.toString());
		}
	}

	void showStorageRationale(PermissionRequest callback) {
		// Continues the permission request at once, without showing any explanation.
		callback.proceed();
	}
	/**
	 * Rewrites only the VIDEOS column from videoList, in its own transaction. Errors are shown as
	 * a toast.
	 */
	public void saveVideosToDb(DatabaseHelper dbHelper) {
		try
		{
			String videosJson=JsonUtils.toJson(videoList);

			SQLiteDatabase db= dbHelper.getReadableDatabase();
			db.beginTransaction();

			ContentValues values = new ContentValues();
			values.put("VIDEOS", videosJson);

			db.update("ssnyd",values,"TBBH=?",new String[] { tbbh });
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();

		}
		catch(Exception ex)
		{
			ToastUtil.showError(ex.getMessage());
		}
	}

	/**
	 * Returns true only when v is an EditText and the point lies outside its window rectangle; the
	 * borders count as outside. For example, a field at left 100, top 200, 300 wide and 80 high
	 * gives false for a touch at (150, 250) and true for one at (50, 250).
	 */
	public boolean isTouchOutsideEditText(View v, MotionEvent event) {
		boolean flag = false;
		if ((v != null) && (v instanceof EditText)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();

			if (!((event.getX() > left) && (event.getX() < right)
					&& (event.getY() > top) && (event.getY() < bottom))) {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Builds the photo file under a per-type directory named after tbbh and starts the camera with
	 * request code 12. The camera starts only when direction text exists and the CAMERA permission
	 * is already granted. Without the permission it only asks for it, and the user must tap again.
	 */
	void takePhoto()
	{
		File photoPathDir =null;
		if(spotType==3)
		{photoPathDir = FileUtils.createDirectory(PathConfig.photosJbnthdDir, tbbh);}
		else if( spotType==4)
		{ photoPathDir = FileUtils.createDirectory(PathConfig.photosJbntghDir, tbbh);
		}
		else if( spotType==5)
		{photoPathDir = FileUtils.createDirectory(PathConfig.photosJbntxzgdDir, tbbh);}
		else if( spotType==6)
		{ photoPathDir = FileUtils.createDirectory(PathConfig.photosJbntgdkxDir, tbbh);
		}
		else if( spotType==7)
		{photoPathDir = FileUtils.createDirectory(PathConfig.photosJbntpdkxDir, tbbh);}
		else if( spotType==8)
		{photoPathDir = FileUtils.createDirectory(PathConfig.photosQydcDir, tbbh);}
		else if( spotType==10)
		{photoPathDir = FileUtils.createDirectory(PathConfig.photosSsnydDir, tbbh);}
		if(photoPathDir==null)
		{
			ToastUtil.showError("文件夹创建失败！");
			return;
		}
		timestamp=timeFormat.format(new Date(System.currentTimeMillis()));
		// The name is tbbh, then "-", then the timestamp and ".jpg". onActivityResult finds the
		// same file again through photoPath.
		File photo=new File(photoPathDir,tbbh+"-"+timestamp+".jpg");
		ExifInterface oldExif = null;
		try {
			oldExif = new ExifInterface(photo.getPath());
			oldExif.getAttribute(ExifInterface.TAG_MODEL);
			oldExif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
			oldExif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
			oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			oldExif.getAttribute(ExifInterface.TAG_ORIENTATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		photoCounter++;
		try {
			if (!photo.exists()) {
				photo.createNewFile();
				this.photoPath=photo.getPath();
				Log.e("picPath", photoPath);
			}else{
				this.photoPath=photo.getPath();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "文件夹创建失败！"+e.toString(),Toast.LENGTH_SHORT).show();
		}

		if(orientationText.equals(""))
		{
			Toast.makeText(this, "没有方向信息，请重新拍照！", Toast.LENGTH_SHORT).show();
		}else {
			try{
				if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraPermissionCode);
				}
				else{
					// Copied at launch, so the direction saved with the photo is the one shown
					// when the camera opened.
					photoOrientation=orientationText;
					Uri uriForFile;
					// 如果是7.0以上的系统，使用FileProvider的方式创建一个Uri
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						// This authority string must match the FileProvider declared for the app,
						// or getUriForFile throws and the error is shown.
						uriForFile = FileProvider.getUriForFile(this, "think.sdhcmap.MapActivity.fileprovider", photo);
					} else {
						// 7.0以下，如常使用
						uriForFile = Uri.fromFile(photo);
					}
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//调用android的拍照功能
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
					startActivityForResult(intent, 12);
				}}
			catch (Exception ex)
			{
				ToastUtil.showError(ex.getMessage());
			}

		}
	}

	/**
	 * Rewrites only the PHOTOS column from photoList, in its own transaction. Errors are shown as
	 * a toast.
	 */
	public void savePhotosToDb(DatabaseHelper dbHelper) {
		try
		{
			String photosJson=JsonUtils.toJson(photoList);

			SQLiteDatabase db= dbHelper.getReadableDatabase();
			db.beginTransaction();

			ContentValues values = new ContentValues();
			values.put("PHOTOS", photosJson);
			db.update("ssnyd",values,"TBBH=?",new String[] { tbbh });
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();

		}
		catch(Exception ex)
		{
			ToastUtil.showError(ex.getMessage());
		}
	}
	/**
	 * Stops the sensor and GPS updates before closing, as onDestroy does.
	 */
	public void back(View v)
	{
		if(sensorManager!=null)
		{
			sensorManager.unregisterListener(sensorListener);
		}
		LocationHelper.stopUpdates(this);
		finish();
	}
    
    @Override  
    public boolean dispatchTouchEvent(MotionEvent ev) {  
    	boolean result=false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
            View v = getCurrentFocus();  
            if (  isTouchOutsideEditText(v,ev) ) {  
              InputMethodManager imm = (InputMethodManager)  
              getSystemService(Context.INPUT_METHOD_SERVICE);  
              if (imm != null) {  
                  imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
              }  
            }  
            result= super.dispatchTouchEvent(ev);  
          } else {  
              result= getWindow().superDispatchTouchEvent(ev)  
                          ? true  
                          : onTouchEvent(ev);  
          }  
      
          return result;  
    }  
	/**
	 * On RESULT_OK, code 2 copies a picked video, code 12 finishes a camera photo and code 13
	 * takes a path back from VideoActivity. On any other result only code 12 acts, by deleting the
	 * file made for the capture.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		File photoPathDir =null;
        if(resultCode==Activity.RESULT_OK){
        	switch (requestCode) {
            case 2:
                Uri uri= data.getData();                
                //获取所选文件路径
                ContentResolver cr = getContentResolver();                
                // The "_data" column holds the file system path of the picked content; the copy
                // below is made from that path.
                Cursor cursor = cr.query(uri, null, null, null, null);
                if(cursor.moveToNext()) {
                    String videoPath = cursor.getString(cursor.getColumnIndex("_data"));

	                if(spotType==3)
					{ photoPathDir = FileUtils.createDirectory(PathConfig.photosJbnthdDir, tbbh);
					}
					else if( spotType==4)
					{ photoPathDir = FileUtils.createDirectory(PathConfig.photosJbntghDir, tbbh);
					}
					else if( spotType==5)
					{ photoPathDir = FileUtils.createDirectory(PathConfig.photosJbntxzgdDir, tbbh);
					}
					else if( spotType==6)
					{ photoPathDir = FileUtils.createDirectory(PathConfig.photosJbntgdkxDir, tbbh);
					}
					else if( spotType==7)
					{ photoPathDir = FileUtils.createDirectory(PathConfig.photosJbntpdkxDir, tbbh);
					}
					else if( spotType==8)
					{photoPathDir = FileUtils.createDirectory(PathConfig.photosQydcDir, tbbh);}
					else if( spotType==10)
					{photoPathDir = FileUtils.createDirectory(PathConfig.photosSsnydDir, tbbh);}
					if(photoPathDir==null)
					{
						ToastUtil.showError("文件夹创建失败！");
						break;
					}
					boolean copyResult=false;
					timestamp=timeFormat.format(new Date(System.currentTimeMillis()));
					// The copy is named tbbh-timestamp plus the source extension, so videoPath must
					// contain a dot or substring throws. If the copy fails, the original path is
					// used instead.
					String targetPath=photoPathDir.getAbsolutePath()+File.separator+tbbh+"-"+timestamp+
							videoPath.substring(videoPath.lastIndexOf('.'),videoPath.length());

					copyResult=fileHelper.copyFile(videoPath,targetPath);
					if(copyResult)
					{
						selectedPath=targetPath;
					}
					else
					{
						selectedPath=videoPath;
					}
					addVideoView(selectedPath);
                }
                break;
            case 12:    
        		// The tile and Photo record are created before writeExifGps adds GPS and direction
        		// to the file, so only the file on disk carries those EXIF tags.
        		addPhotoFromPath(photoPath);
				writeExifGps(photoPath,latitude,longitude,orientationCode);
                try {
					ExifInterface oldExif = new ExifInterface(photoPath);
					oldExif.getAttribute(ExifInterface.TAG_MODEL);
					oldExif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
					oldExif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
					oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
					oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
					oldExif.getAttribute(ExifInterface.TAG_ORIENTATION);
				} catch (Exception e) {
					e.printStackTrace();
				}
                break; 
            case 13:
            	// VideoActivity returns the recorded file path in the "videopath" extra.
            	String videoPath=data.getStringExtra("videopath");
            	addVideoView(videoPath);
            	break;
			default:
				break;
            }        
        }else{
        	switch (requestCode) {
            case 12:
        		// Removes the empty file created before the camera was launched.
        		fileHelper.deleteFile(photoPath);
        		break;
			default:
				break;
        	}
        }           
    }

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.refreshgps:
				AlertBuilder builder=new AlertBuilder(SsnydEditActivity.this);
				builder.setMessage("是否重新获取位置?");
				builder.setTitle("提示框");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								refreshLocation();
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				break;
			case R.id.bt_photo:
				// Without a fix, the photo is blocked. Being out of range only warns, and the
				// photo is still allowed.
				if(longitude<3)
				{
					ToastUtil.showError("无法添加定位信息，请检查GPS是否开启，并处于空旷室外。");
					break;

				}
				else if(!isLocationInShape()){
					ToastUtil.showWarn("您的位置超出图斑范围2000米！");
				}
				// At 10 photos the capture is refused.
				if(photoList.size()==10)
				{
					ToastUtil.showSuccess("最多十张！");
					return;
				}
				launchPhotoCapture();break;
			case R.id.bt_video:
				// Here, having no fix only shows a message, and recording still goes ahead.
				if(longitude<3)
				{
					showToast("无法添加定位信息，请检查GPS是否开启，并处于空旷室外。");
				}
				else if(!isLocationInShape()){
					ToastUtil.showWarn("您的位置超出图斑范围500米！");
				}
				// At 4 videos recording is refused. Otherwise it needs RECORD_AUDIO; if that is
				// not granted, it only asks, and the user must tap again.
				if(videoList.size()==4)
				{
					showToast("最多四个视频！");return;
				}
				else
				{

					if (ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, audioPermissionCode);
					}
					else{
						Intent intent = new Intent(this, VideoActivity.class);
						intent.putExtra("tbbh", spot.getTBBH());
						startActivityForResult(intent, 13);
					}
				}
				break;
			case R.id.bt_prephoto:
				Intent intent =new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("TBBH",spot.getTBBH());
				bundle.putInt("TYPE",spotType);
				// Passes TBBH, TYPE and the current photo list to PrePhotoActivity; no result is
				// awaited.
				bundle.putSerializable("photos", (Serializable) photoList);
				intent.setClass(SsnydEditActivity.this,PrePhotoActivity.class);
				intent.putExtras(bundle);
				SsnydEditActivity.this.startActivity(intent);
				break;
			case R.id.bt_save:
				try {
					// Exceptions are only printed. Validation failures inside saveSpot already
					// show their own message and leave the screen open.
					saveSpot();
				} catch (JSONException | IOException e) {
					e.printStackTrace();
				}
				break;
			default: break;
		}

	}
	/**
	 * Null until initSensor runs.
	 */
	private SensorManager sensorManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ssnyd_edit);
		ButterKnife.bind(this);
		try {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			ButterKnife.bind(this);
			Display display=this.getWindowManager().getDefaultDisplay();
			android.graphics.Point outSize = new android.graphics.Point();
			display.getSize(outSize);
			screenWidth=outSize.x>outSize.y?outSize.y:outSize.x;

			Log.e("Edit ", outSize.x+" outSize "+outSize.y+"  display.getWidth()="+display.getWidth());
			// The shorter side is kept, so tiles stay the same size in either orientation. For
			// example, 1080 by 1920 gives 1080.
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
			if (screenWidth > screenHeight) {
				screenWidth = screenHeight;
			}
			ToastUtil.getInstance().init(this);
			prefs=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			// 0 is the value when no user id is stored.
			userId=prefs.getInt("USER_ID", 0);
			tbbh=this.getIntent().getStringExtra("TBBH");
			// Must be set before loadSpotForType, which reads this static field.
			spotType=this.getIntent().getIntExtra("TYPE",0);
			districtCode=this.getIntent().getStringExtra("XZQDM");
			stateCode=this.getIntent().getIntExtra("STATE",0);
			photoList=new ArrayList<Photo>();
			videoList=new ArrayList<Video>();
			timeFormat=new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());

			dbHelper = new DatabaseHelper(this, "myDB",1);

			// If no row matches, spot becomes null and initViews throws. The catch below then
			// skips initSensor and updateLocation.
			spot=loadSpotForType(dbHelper,tbbh,stateCode,districtCode);
			initViews();
			initSensor();
			updateLocation();

		}
		catch (Exception ex)
		{
			ToastUtil.showError(ex.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// sensorManager is null when the spot was not found and onCreate stopped before initSensor.
		if(sensorManager!=null)
		{
			sensorManager.unregisterListener(sensorListener);
		}
		// Called even when updates were never started.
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
}
