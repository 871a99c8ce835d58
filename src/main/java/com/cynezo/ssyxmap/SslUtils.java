/*
 * Sets a process-wide TLS socket factory built from platform defaults, and sends POST requests on
 * a worker thread that reports its outcome through an Android Handler. A caller builds
 * HttpPostTask with its Handler and calls post once. run then writes the body, reads a 200
 * response and puts the text under the Bundle key "result". Any failure, including a non-200
 * status, is caught and reported under that same key as "wrong:" followed by the exception text.
 */
package com.cynezo.ssyxmap;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * useDefaultCertificateCheck passes null key and trust managers, so the context uses the platform
 * defaults and server certificates are checked against the system store.
 */
public class SslUtils {
    /**
     * It replaces the static default factory, so it affects every HttpsURLConnection opened
     * afterwards in the process and must be called before tasks start; a failure is only printed
     * and leaves the previous default in place.
     */
    public static void useDefaultCertificateCheck() {     //使用系统默认的证书校验

        SSLContext sc;
        try {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Being a Thread, each instance runs once: a second post call would reach start() on a started
     * thread and throw IllegalThreadStateException.
     */
    public static class HttpPostTask extends Thread {
        String content;                           //要传送的参数内容
        private Handler handler = null;            //传递的消息处理对象
        String title = null;                      //当前处理的进度对话框的标题

        String url = "";               //要访问的url
        ProgressDialog progressDialog = null;

        public HttpPostTask(Handler handler) {   //以Handler参数的形式生成该对象
            this.handler = handler;
        }

        /**
         * The fields are assigned before start(), which makes them visible to the new thread
         * without extra synchronisation.
         */
        public void post(String url, String content) {
            this.url = url;
            this.content = content;
            start();
        }


        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                URL requestUrl = new URL(url);
                //建立请求连接
                String protocol = requestUrl.getProtocol().toUpperCase();
                // Both branches only cast. A scheme other than http or https yields a connection
                // that fails the HttpURLConnection cast, and that ClassCastException is reported
                // to the handler as "wrong:".
                if (protocol.equals("HTTPS")) {
                    conn = (HttpsURLConnection) requestUrl.openConnection();
                }else{
                    conn = (HttpURLConnection) requestUrl.openConnection();
                }

                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
                conn.setRequestProperty("Charset", "UTF-8");
                // The length is counted from the same getBytes() conversion used for the write
                // below, so the header and the body agree; for example "a=1&b=2" gives 7. A null
                // content throws here and is reported as a failure.
                conn.setRequestProperty("Content-Length", String.valueOf(content.getBytes().length));
                // The type is chosen from the first character only: "{\"id\":1}" is sent as JSON,
                // while "id=1" is sent as a form.
                conn.setRequestProperty("Content-Type", content.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
                //建立实际的连接
                conn.connect();
                //发送数据
                OutputStream os = conn.getOutputStream();

                //写入参数
                os.write(content.getBytes());
                os.flush();
                os.close();
                System.out.println(conn.getResponseCode());
                // Only status 200 sends the body to the handler. Any other status is reported like
                // a failed connection.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    System.out.println("连接成功");
                    InputStream is = conn.getInputStream();
                    try {
                        StringBuilder result = new StringBuilder();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
                        // Each line gets "\n" appended, so a non-empty body always ends with a
                        // newline and CRLF line endings come out as LF.
                        for (String line; (line = reader.readLine()) != null; ) {
                            result.append(line).append("\n");
                        }
                        reader.close();
                        is.close();

                        //发送数据给处理线程处理
                        Message msg = handler.obtainMessage();
                        //利用Bundle传值
                        Bundle bundle = new Bundle();
                        bundle.putString("result", result.toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rethrowing hands read failures to the outer catch, so the handler gets
                        // the "wrong:" message instead of nothing.
                        throw e;
                    }
                }else{
                    System.out.println("no++");
                    // For example, status 404 reaches the handler as "wrong:java.io.IOException:
                    // HTTP 404".
                    throw new IOException("HTTP " + conn.getResponseCode());
                }

                //结束连接
                conn.disconnect();
            } catch (Exception e){
                e.printStackTrace();
                //发送数据给处理线程处理
                Message msg = handler.obtainMessage();
                //利用Bundle传值
                Bundle bundle = new Bundle();
                bundle.putString("result", "wrong:" + e.toString());
                msg.setData(bundle);
                handler.sendMessage(msg);

                //结束连接
                if (conn != null) {
                    conn.disconnect();
                }
            }finally {
                //结束连接
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

    }
}
