/*
 * Network helpers. checkNetwork reports connectivity as one of three int codes and shows a toast
 * when offline. SoapRequestThread makes one SOAP 1.1 call on a background thread. A caller builds
 * the thread with a Handler, then calls request with a method name and parameters, which stores
 * them and starts the thread. run builds the request and calls the service. It then sends a
 * Message whose Bundle holds a "result" string: the trimmed response, "wrong!" when the call
 * failed or returned nothing, or "wrong:" plus the exception text for other failures.
 */
package think.sdhcmap.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 网络相关功能帮助类
 * 
 * @descriptor SoapRequestThread:Soap请求线程
 * 
 */
public class NetworkUtils {
	/**
	 * Codes returned by checkNetwork: -1 when no network is available, 1 for Wi-Fi or mobile, and
	 * 0 for any other active type.
	 */
	static public int NO_NETWORK = -1;
	static public int NETWORK_OK = 1;
	static public int NETWORK_UNKNOWN = 0;

	/**
	 * 检查网络是否连接正常
	 * 
	 * @param context
	 *            上下文
	 * @return NetworkUtils.NETWORK_OK 网络正常 NetworkUtils.NO_NETWORK 无网络 0 其它网络
	 */
	public static int checkNetwork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which falls into the
		// offline branch.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable()) { // 网络可用
			switch (activeNetInfo.getType()) {
			case ConnectivityManager.TYPE_WIFI:// wifi
				return NETWORK_OK;

			case ConnectivityManager.TYPE_MOBILE:// 移动网络
				return NETWORK_OK;
			default:
				return NETWORK_UNKNOWN;
			}
		} else {
			// The toast is shown from inside this method, so it must be called on a thread with a
			// Looper, normally the main thread.
			Toast.makeText(context, "请开启网络连接", Toast.LENGTH_SHORT).show();
			return NO_NETWORK;
		}
	}

	/**
	 * Request类， 实现回复
	 */
	public static class SoapRequestThread extends Thread {
		private Handler handler = null;

		String namespace = "http://tempuri.org/";

		String methodName = "ValidateUser";

		static String WSDL_URL = "http://soap-service.example/Service1.asmx";

		/**
		 * The namespace followed directly by the method name forms the SOAPAction. run recomputes
		 * it after request replaces methodName.
		 */
		String soapAction = namespace + methodName;

		HashMap<String, Object> params = null;// 参数列表

		ProgressDialog progressDialog = null;

		/************************************************************************
		 * SoapRequest构造函数
		 * 
		 * @param handler
		 *            处理返回值的Handler对象
		 */
		public SoapRequestThread(Handler handler) {
			this.handler = handler;
		}

		/************************************************************************
		 * 发送Soap请求
		 * 
		 * @param methodName
		 *            方法名
		 * @param params
		 *            参数列表，<参数名：参数值>
		 */
		public void request(String methodName, HashMap<String, Object> params) {
			// A Thread can be started only once, so each request needs a new SoapRequestThread. A
			// second call throws IllegalThreadStateException.
			this.methodName = methodName;
			this.params = params;
			start();
		}

		@Override
		public void run() {
			super.run();
			String response = "";
			try {
				SoapObject request = new SoapObject(namespace, methodName);

				// params must be non-null. A null map throws inside the outer try and is reported
				// as "wrong:" with the exception text.
				Iterator<String> iter = params.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					Object value = params.get(key);
					request.addProperty(key, value);
				}
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = request;
				envelope.dotNet = true;
				HttpTransportSE ht = new HttpTransportSE(WSDL_URL);
				ht.debug = false;
				this.soapAction = namespace + methodName;

				try {
					// A failed call is only logged here. response stays empty, so the code below
					// reports "wrong!" rather than the exception.
					ht.call(soapAction, envelope);
					if (envelope.getResponse() != null) {
						response = envelope.getResponse().toString();
						Log.d("result", response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (response.length() > 0) {
					// The message is handled on the Handler's own Looper thread, so work on the
					// result, such as UI updates, belongs in that Handler rather than here.
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("result", response.trim());
					msg.setData(bundle);
					Log.e("WenInfo response", response);
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("result", "wrong!");
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("result", "wrong:" + e.toString());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}

}
