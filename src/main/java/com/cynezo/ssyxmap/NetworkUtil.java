/*
 * Reports whether the device has an active connection as one of three int codes held in public
 * static fields. When no connection is found it also shows a short toast asking the user to turn
 * on networking, so the Context must be able to both reach system services and show a toast.
 */
package com.cynezo.ssyxmap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkUtil {

    public static int NO_NETWORK = -1;             //无网络连接
    public static int NETWORK_UNKNOWN = 0;         //未知网络状态连接
    public static int NETWORK_CONNECTED = 1;       //已连接网络状态

    //返回：-1 无网络连接；0：未知网络状态连接；1：已连接网络
    public static int getNetworkState(Context context){
        // Stays 0 when a network is available but is neither Wi-Fi nor mobile (for example
        // ethernet), so only those two types give 1.
        int iConnectionStatus = NETWORK_UNKNOWN;   //未知网络状态
        //获得网络连接服务
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            // 有网络
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                // 网络类型是WIFI
                iConnectionStatus = NETWORK_CONNECTED;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                // 网络类型 是手机信号
                iConnectionStatus = NETWORK_CONNECTED;
            }
        } else {
            // A null or unavailable active network gives -1, and the toast appears only on this
            // path.
            iConnectionStatus = NO_NETWORK;
            Toast.makeText(context, "请开启网络连接", Toast.LENGTH_SHORT).show();
        }
        return iConnectionStatus;
    }



}
