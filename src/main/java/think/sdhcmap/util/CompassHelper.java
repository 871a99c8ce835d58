/*
 * Tracks phone heading in two independent ways. mListener, once a caller registers it for the
 * orientation sensor, sorts each azimuth reading into one of eight compass sectors. It stores a
 * sector code in direction and a readable label in degree. updateOrientation instead derives
 * azimuth, pitch, roll and an integer heading from accelerometer and magnetometer arrays,
 * remapping axes when the display is rotated 90 degrees. All results are public fields read by
 * callers, and nothing here registers the listener.
 */
package think.sdhcmap.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

public class CompassHelper {
	/**
	 * Written by updateOrientation in degrees. Azimuth and roll fall between -180 and 180, and
	 * pitch between -90 and 90.
	 */
	public float azimuth = 0;
	public float pitch = 0;
	public float roll = 0;
	public int heading = 0;
	public float lastPitch = 0;
	public float lastRoll = 0;
	/**
	 * Scratch output for remapCoordinateSystem, reused across calls instead of being allocated on
	 * each update.
	 */
	private float[] remappedR = new float[9];
	/**
	 * Holds a sector code from "1" to "8" counted clockwise from north. Both strings stay empty
	 * until the first orientation event.
	 */
	public String direction = "";
	public String degree = "";
	
	//手机罗盘方向和角度
	public SensorEventListener mListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Events from any other sensor type are ignored, so direction and degree change only
			// on TYPE_ORIENTATION events.
			int sensor_type = event.sensor.getType();
			switch (sensor_type) {
			case Sensor.TYPE_ORIENTATION:
				float AngleValue = event.values[0];//X方向的角度
				// North wraps around zero, so it takes both ends: 345 and up, or 15 and down.
				// Cardinal sectors span 30 degrees and intercardinal ones 60, with inclusive upper
				// bounds. For example, 100 falls in (75, 105] and sets direction "3".
				if((AngleValue>=345)||(AngleValue<=15)){
					Log.i("角度:",Float.toString(AngleValue));
					Log.i("方向:","正北");
					direction="1";//正北
					degree="角度:"+Float.toString(AngleValue)+"方向:"+"正北";
				}else if((AngleValue>15)&&(AngleValue<=75)){
					Log.i("角度:",Float.toString(AngleValue));
					Log.i("方向:","东北");
					direction="2";//东北
					degree="角度:"+Float.toString(AngleValue)+"方向:"+"东北";
				}else if((AngleValue>75)&&(AngleValue<=105)){
					Log.i("角度:",Float.toString(AngleValue));
					Log.i("方向:","正东");
					direction="3";//正东
					degree="角度:"+Float.toString(AngleValue)+"方向:"+"正东";
				}else if((AngleValue>105)&&(AngleValue<=165)){
					Log.i("角度:",Float.toString(AngleValue));
					Log.i("方向:","东南");
					direction="4";//东南
					degree="角度:"+Float.toString(AngleValue)+"方向:"+"东南";
				}else if((AngleValue>165)&&(AngleValue<=195)){
					Log.i("角度:",Float.toString(AngleValue));
					Log.i("方向:","正南");
					direction="5";//正南
					degree="角度:"+Float.toString(AngleValue)+"方向:"+"正南";
				}else if((AngleValue>195)&&(AngleValue<=255)){
					Log.i("角度:",Float.toString(AngleValue));
					Log.i("方向:","西南");
					direction="6";//西南
					degree="角度:"+Float.toString(AngleValue)+"方向:"+"西南";
				}else if((AngleValue>255)&&(AngleValue<=285)){
					Log.i("角度:",Float.toString(AngleValue));
					Log.i("方向:","正西");
					direction="7";//正西
					degree="角度:"+Float.toString(AngleValue)+"方向:"+"正西";
				}else if((AngleValue>285)&&(AngleValue<=345)){
					Log.i("角度:",Float.toString(AngleValue));
					Log.i("方向:","西北");
					direction="8";//西北
					degree="角度:"+Float.toString(AngleValue)+"方向:"+"西北";
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	// Computes azimuth, pitch and roll from the accelerometer and magnetic field readings.
		public void updateOrientation(Context context, int rotation, float[] R, float[] I, float[] accels, float[] mags) {
			float[] results = new float[3];
			
			// getRotationMatrix returns false when it cannot compute a matrix, for example in free
			// fall. In that case every field keeps its previous value.
			if (SensorManager.getRotationMatrix(R, I, accels, mags)) {
				
				WindowManager manager = ((WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE));
				
				// Correct the azimuth for orientation.
				int displayOrientation = 0;
				// getOrientation() is the pre-API-8 name of getRotation(). Both return Surface
				// rotation constants, where 1 means 90 degrees.
				if (Build.VERSION.SDK_INT < 8) {
					displayOrientation = manager.getDefaultDisplay().getOrientation();
				} else {
					displayOrientation = manager.getDefaultDisplay().getRotation();
				}				

				// If rotation is 90 then swap the X and Y axes.
				if (displayOrientation == 1) {
					SensorManager.remapCoordinateSystem(
							R,
							SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remappedR);
					SensorManager.getOrientation(remappedR, results);
				} else {
					SensorManager.getOrientation(R, results);
				}

				// Update the compass direction - convert the radians to degrees
				// and correct the calculation if the compass is tilted.
				azimuth = (float) Math.toDegrees(results[0]);
				pitch = (float) Math.toDegrees(results[1]);
				roll = (float) Math.toDegrees(results[2]);
				heading = (int) azimuth;

				lastPitch = pitch;
				lastRoll = roll;

				// Correct the heading when the roll exceeds 90 degrees.
				if (Math.abs(roll) > 90) {
					if (azimuth > 0) {
						heading = (int) (Math.abs( azimuth)-180);
					} else {
						heading = (int) (azimuth + 90);
					}
				}
			}
		}
}
