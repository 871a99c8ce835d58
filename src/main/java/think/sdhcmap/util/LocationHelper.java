/*
 * Wraps LocationManager in static helpers that read the last GPS fix, ask the user to turn GPS on,
 * and start or stop location updates. A single static GpsListener is shared by every registration
 * and forwards each fix to one static callback. As a result, the most recent requestUpdates call
 * with a non-null callback decides who receives fixes from every provider registered so far.
 * stopUpdates removes that shared listener, which ends all registrations at once. Permission
 * checks run before the platform calls: without permission, getLastLocation returns null and
 * requestUpdates registers nothing.
 */
package think.sdhcmap.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

/**
 * 描述：定位帮助类
 */
public class LocationHelper {
    private static double lastLat = 0.0;

    /**
     * Created when the class loads, so requestUpdates recreates it only if this field has been set
     * to null.
     */
    private static LocationListener listener = new GpsListener();
    /**
     * Shared by all registrations and replaced only by a non-null callback, so passing null keeps
     * the previous one.
     */
    private static LocationCallback callback;

    /**
     * 定位监听者
     */
    private static class GpsListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Fixes that arrive before any callback has been set are dropped.
            if (callback != null) {
                callback.onLocation(location);
            }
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
    }


    public interface LocationCallback {
        void onLocation(Location l);
    }


    /**
     * 获取GPS最后一次已知位置
     */
    public static Location getLastLocation(Context act) {
        // Returns null when fine-location permission is missing, when GPS is disabled, or when the
        // platform has no cached GPS fix. Coarse permission alone is not enough here.
        LocationManager mlocManager = getLocationManager(act);
        Location l = null;
        // 没有精确定位权限时只记录日志
        if (ActivityCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.i("tag", "ssss");
        } else if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            l = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        return l;
    }

    /**
     * 显示gps设置
     */
    public static void showGpsDialog(final Activity act) {
        LocationManager mlocManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        // Only when GPS is off does the user see the toast and the dialog; with GPS on, the method
        // does nothing.
        boolean gpsEnable = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 检查是否已启用GPS，没有启用则显示引导对话框
        if (!gpsEnable) {
            Toast.makeText(act, "请打开GPS", Toast.LENGTH_SHORT).show();
            // 启动GPS
            AlertDialog.Builder b = new AlertDialog.Builder(act);
            b.setTitle("请打开GPS连接");
            b.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                // 如果点击确定
                public void onClick(DialogInterface d, int arg1) {
                    // 打开设置画面
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request code 0 means the result comes back to the activity's
                    // onActivityResult with requestCode 0.
                    act.startActivityForResult(intent, 0);
                }
            });
            // 点击取消
            b.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int arg1) {
                    // The positive button relies on AlertDialog's default close, while this one
                    // dismisses explicitly.
                    d.dismiss();
                }
            });
            // 显示对话框提醒用户打开GPS
            b.show();
        }
    }


    /**
     * 启动监听
     */
    public static void requestUpdates(final Context act, String provider,
                                      long milliseconds, float minDistance, LocationCallback callback) {
        if (callback != null) {
            LocationHelper.callback = callback;
        }
        if (listener == null) {
            listener = new GpsListener();
        }
        Log.e("定位监听", "ok");
        LocationManager locationManager = getLocationManager(act);
        // 有精确或粗略定位权限时才注册监听
        if (ActivityCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Either permission is enough to register. milliseconds and minDistance are the
            // minimum time and distance between updates. Updates are delivered on the calling
            // thread's Looper, so the call must come from a thread that has one, such as the main
            // thread.
            locationManager.requestLocationUpdates(provider, milliseconds, minDistance,
                    listener);
        }
    }


    public static void requestUpdates(final Context act, String provider, LocationCallback callback) {
        // Defaults to at least 10 ms and 0 metres between updates, so nearly every fix the
        // provider produces is passed on.
        requestUpdates(act, provider, 10, 0, callback);
    }

    /**
     * 停止监听
     */
    public static void stopUpdates(final Context act) {
        // removeUpdates drops the shared listener from every provider it was registered with,
        // including registrations made for other callbacks.
        if (listener != null) {
            LocationManager mLocationManager = getLocationManager(act);
            if (ActivityCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            }
            // 移除监听器
            mLocationManager.removeUpdates(listener);
        }


    }

    private static LocationManager getLocationManager(Context act) {
        // 获取LocationManager，此处注意LOCATION_SERVICE
        return (LocationManager) act
                .getSystemService(Context.LOCATION_SERVICE);
    }
}
