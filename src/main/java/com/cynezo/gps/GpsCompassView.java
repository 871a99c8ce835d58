/*
 * Puts a locate button into a host container, tracks the device heading from the orientation
 * sensor, and zooms the map to the latest position when the button is tapped. The four-argument
 * constructor runs setupView. setupView inflates the button, registers the sensor listener,
 * prompts for GPS if it is off, and either asks for location permission or starts the map's
 * location display. The listeners write the shared longitude, latitude, directionCode and
 * directionText fields, and zoomToLocation reads the coordinates. release undoes the sensor
 * registration and stops the location display.
 */
package com.cynezo.gps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.esri.android.map.LocationDisplayManager;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import think.sdhcmap.R;

public class GpsCompassView {

    ImageButton locateButton;
    LinearLayout container;
    Context context = null;
    Activity activity = null;
    private LocationDisplayManager locationDisplayManager;
    private SensorManager sensorManager;
    private MapView mapView;
    /**
     * Passed to ActivityCompat.requestPermissions, so the activity's permission-result callback
     * receives it. Nothing in this class reacts to the grant, so location display starts only when
     * requestLocation runs again with the permission already held.
     */
    private final int requestCode = 1;
    private float[] magneticFieldValues = new float[3];
    private float[] rotationMatrix = new float[9];
    private float[] inclinationMatrix = new float[9];
    /**
     * Both start at 0, and zoomToLocation treats a longitude of exactly 0 as "no fix yet".
     */
    private double longitude = 0;
    private double latitude = 0;
    /**
     * Holds "1" to "8" for the eight heading sectors, clockwise from north, or "" until the first
     * orientation event arrives; directionText pairs the angle with that sector's label.
     */
    public String directionCode="";
    public String directionText="";

    private String lastLabel = "";

    public GpsCompassView() {
    }

    /**
     * Calls setupView at once, so context, activity and container must be ready to use here;
     * release also depends on the sensorManager that setupView sets.
     */
    public GpsCompassView(MapView mapView, Context context, Activity activity, LinearLayout container) {
        this.context = context;
        this.activity = activity;
        this.mapView = mapView;
        this.container = container;
        setupView();
    }

    /**
     * Only a tap on the view with id bt_locate zooms; setupView attaches this listener to the
     * first child of the inflated layout.
     */
    View.OnClickListener locateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.bt_locate) {
                zoomToLocation();
            }
        }
    };

    LocationListener locationListener = new LocationListener(){
        @Override
        public void onLocationChanged(Location location) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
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

    private final SensorEventListener sensorListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_MAGNETIC_FIELD:
                    for (int i = 0; i < 3; i++) {
                        magneticFieldValues[i] = event.values[i];
                    }
                    break;
                case Sensor.TYPE_ORIENTATION:
                    // For an orientation event, values[0] is the azimuth in degrees, from 0 to
                    // 360.
                    float orientation = event.values[0];
                    // North covers 345 through 15 and wraps past 360; the cardinal sectors are 30
                    // degrees wide and the diagonal ones 60. For example, 350 passes this first
                    // test and gives code "1", and 100 falls in the (75, 105] branch and gives
                    // "3". An angle of exactly 345 matches here before the northwest branch is
                    // reached.
                    if (orientation >= 345 || orientation <= 15) {
                        Log.i("角度:", Float.toString(orientation));
                        Log.i("方向:", "正北");
                        directionCode="1";
                        directionText="角度:"+Float.toString(orientation)+"方向:正北";
                    } else if (orientation > 15 && orientation <= 75) {
                        Log.i("角度:", Float.toString(orientation));
                        Log.i("方向:", "东北");
                        directionCode="2";
                        directionText="角度:"+Float.toString(orientation)+"方向:东北";
                    } else if (orientation > 75 && orientation <= 105) {
                        Log.i("角度:", Float.toString(orientation));
                        Log.i("方向:", "正东");
                        directionCode="3";
                        directionText="角度:"+Float.toString(orientation)+"方向:正东";
                    } else if (orientation > 105 && orientation <= 165) {
                        Log.i("角度:", Float.toString(orientation));
                        Log.i("方向:", "东南");
                        directionCode="4";
                        directionText="角度:"+Float.toString(orientation)+"方向:东南";
                    } else if (orientation > 165 && orientation <= 195) {
                        Log.i("角度:", Float.toString(orientation));
                        Log.i("方向:", "正南");
                        directionCode="5";
                        directionText="角度:"+Float.toString(orientation)+"方向:正南";
                    } else if (orientation > 195 && orientation <= 255) {
                        Log.i("角度:", Float.toString(orientation));
                        Log.i("方向:", "西南");
                        directionCode="6";
                        directionText="角度:"+Float.toString(orientation)+"方向:西南";
                    } else if (orientation > 255 && orientation <= 285) {
                        Log.i("角度:", Float.toString(orientation));
                        Log.i("方向:", "正西");
                        directionCode="7";
                        directionText="角度:"+Float.toString(orientation)+"方向:正西";
                    } else if (orientation > 285 && orientation <= 345) {
                        Log.i("角度:", Float.toString(orientation));
                        Log.i("方向:", "西北");
                        directionCode="8";
                        directionText="角度:"+Float.toString(orientation)+"方向:西北";
                    }
                    break;
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Checks only the GPS provider and does nothing if it is on. A confirm result of "1" opens the
     * system location settings with request code 0; any other result just closes the dialog.
     */
    private void showGpsPrompt() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps) {
            GpsPromptDialog dialog = new GpsPromptDialog(context, "核查时必须开启GPS定位，是否开启？", new GpsPromptDialog.ResultCallback() {
                @Override
                public void back(String result) {
                    if (result.equals("1")) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivityForResult(intent, 0);
                    }
                }
            }, R.style.dialog_white);
            // A fresh LayoutParams with wrap-content width and height replaces the window
            // attributes before show, so the dialog sizes to its content and sits centered.
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.CENTER);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Without fine-location permission it only requests it and returns; the location display
     * starts only if the permission was already granted at call time.
     */
    private void requestLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
        } else {
            locationDisplayManager = mapView.getLocationDisplayManager();
            // Network location is allowed as well, so fixes can come from the network provider
            // when GPS is off.
            locationDisplayManager.setAllowNetworkLocation(true);
            // Each fix from the display manager overwrites the shared coordinates that
            // zoomToLocation reads.
            locationDisplayManager.setLocationListener(new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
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
            });
            // Starts showing the position on the map and delivering fixes to the listener above;
            // release stops it.
            locationDisplayManager.start();
        }
    }

    private void zoomToLocation() {
        // A longitude of exactly 0 counts as no fix, so a toast asks the user to enable GPS and
        // allow the permission.
        if (longitude == 0) {
            Toast.makeText(context, "请检查是否打开GPS，定位权限设为允许。室内可能无法定位。", Toast.LENGTH_SHORT).show();
        } else {
            // Builds the point as x = longitude and y = latitude, in degrees as Location reports
            // them, and zooms to a resolution of 0.00001 map units per pixel.
            Point currentPoint = new Point(longitude, latitude);
            mapView.zoomToResolution(currentPoint, 0.00001);
        }
    }

    /**
     * Order matters: the button is set up first, then the sensor, then the GPS prompt and location
     * request. removeAllViews leaves the button layout as the container's only child, and the
     * first child of layout_gps must be an ImageButton or the cast throws.
     */
    public void setupView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout result = (LinearLayout) inflater.inflate(R.layout.layout_gps, null);
        locateButton = (ImageButton) result.getChildAt(0);
        locateButton.setOnClickListener(locateClickListener);
        container.removeAllViews();
        container.addView(result);

        // SENSOR_DELAY_GAME gives frequent updates, and each one rewrites directionCode and
        // directionText and writes two log lines.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(sensorListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);

        showGpsPrompt();
        requestLocation();
    }

    /**
     * Stops the heading sensor and the location display; the hosting screen calls it when it is destroyed.
     */
    public void release() {
        // Unregistering is needed, or the sensor service keeps calling this listener after the
        // screen is gone. locationDisplayManager stays null unless requestLocation started the
        // display, hence the check.
        sensorManager.unregisterListener(sensorListener);
        if (locationDisplayManager != null) {
            locationDisplayManager.stop();
        }
    }
}
