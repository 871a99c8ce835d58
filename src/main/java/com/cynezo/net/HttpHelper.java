/*
 * Runs an HTTP GET on a background thread and hands the body or an error text to a Handler.
 * execute stores the url and name-value params, logs them and starts the thread. run builds the
 * query, connects, decodes the body with readStream, and posts a Message whose Bundle holds the
 * key "result". A Thread can be started only once, so each request needs a new HttpGetThread.
 */
package com.cynezo.net;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpHelper {

    //GET方式的Http请求
    public static class HttpGetThread extends Thread {
        private Handler handler = null;
        String statusText = null;
        String url = "";
        List<NameValuePair> params = new ArrayList<>();
        ProgressDialog progressDialog = null;

        public HttpGetThread(Handler handler) {
            super();
            this.handler = handler;
        }

        /**
         * Reads the whole stream into memory in 1024-byte chunks, then closes it. If the raw
         * bytes, decoded with the platform default charset, contain "charset=gb2312", the body is
         * decoded as gb2312; otherwise it is decoded as UTF-8. On an IOException it returns null.
         */
        public static String readStream(InputStream inputStream) {
            String result = null;
            try {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    bo.write(buffer, 0, len);
                }
                inputStream.close();
                if (new String(bo.toByteArray()).contains("charset=gb2312")) {
                    result = new String(bo.toByteArray(), "gb2312");
                } else {
                    result = new String(bo.toByteArray(), "utf-8");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        public void execute(String url, List<NameValuePair> params) {
            this.url = url;
            this.params = params;

            if (params != null) {
                for (int i = 0; i < params.size(); i++) {
                    Log.e("log", "start: " + params.get(i).getName() + ":" + params.get(i).getValue());
                }
            }

            this.start();
        }

        @Override
        public void run() {
            try {
                String query = "";
                if (this.params != null) {
                    for (int i = 0; i < this.params.size(); i++) {
                        // Names and values are joined as they are, with no URL encoding; params
                        // a=1 and b=2 build "a=1&b=2&", which the next step trims to "a=1&b=2".
                        query += this.params.get(i).getName() + "=" + this.params.get(i).getValue() + "&";
                    }

                    // drop the trailing '&'
                    if (query.length() > 0) {
                        query = query.substring(0, query.length() - 1);
                    }
                }

                // The query is appended to this.url with no '?' added, so the caller's url must
                // already end where the parameters begin; null or empty params send the bare url.
                URL url = new URL(this.url + query);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                int code = connection.getResponseCode();
                // Any other status than 200 is reported like a failed connection.
                if (code == HttpURLConnection.HTTP_OK) {
                    // If readStream returns null, text.trim() throws and the catch below posts the
                    // error message instead.
                    String text = readStream(connection.getInputStream());

                    // The message is handled on the Handler's own thread, so the receiver can
                    // update the UI; "result" carries the trimmed body.
                    Message msg = handler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("result", text.trim());
                    msg.setData(data);
                    Log.e("WenInfo response", text);
                    handler.sendMessage(msg);
                } else {
                    throw new IOException("HTTP " + code);
                }

                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                // Every failure, including a bad URL, a connection error or a non-200 code, posts
                // "wrong:" followed by the exception text under the same key, for example
                // "wrong:java.io.IOException: HTTP 404". Receivers can tell errors apart by that
                // prefix.
                Message msg = handler.obtainMessage();
                Bundle data = new Bundle();
                data.putString("result", "wrong:" + e.toString());
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }
    }
}
