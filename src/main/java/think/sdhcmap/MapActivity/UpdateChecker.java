/*
 * Checks a remote version file and, when its version differs from the installed one, offers to
 * download and install a new APK. checkUpdate starts VersionCheckTask. Its background step reads
 * the version text, and onPostExecute compares it with getVersionName and may show the update
 * dialog. Confirming opens a progress dialog and starts DownloadThread, which writes the APK to
 * external storage and posts messages to handler: what 1 refreshes the progress bar and what 2
 * calls installApk. newVersion, saveDir, downloadProgress and cancelled are shared between the UI
 * thread and the download thread. newVersion must be set by the check before the download names
 * its file.
 */
package think.sdhcmap.MapActivity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.apache.http.util.ByteArrayBuffer;

import think.sdhcmap.R;
import think.sdhcmap.util.PathConfig;

public class UpdateChecker {
    /**
     * Percentage written by the download thread and read by the handler on message 1; for example
     * 512000 of 1024000 bytes read gives 50.
     */
    private int downloadProgress;
    private ProgressBar progressBar;
    private Dialog progressDialog;
    private Context context;
    /**
     * Assigned only inside DownloadThread when storage is mounted; installApk rebuilds the APK
     * path from it and newVersion, so install only finds the file after a download has run.
     */
    private String saveDir;

    String apkUrl = PathConfig.updateApkUrl;
    /**
     * First field of the remote version text, set in onPostExecute; it forms the file name "sdhc"
     * + newVersion + ".apk" used by both the download and the install.
     */
    String newVersion;

    /**
     * Set to true by the cancel button of the progress dialog; the download loop reads it after
     * each chunk it writes.
     */
    private boolean cancelled = false;
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the UpdateChecker; the download thread posts here so progressBar updates and
     * installApk run on that thread rather than in the background.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message codes: 1 means a chunk was read, 2 means the stream has ended.
                case 1: // 正在下载
                    progressBar.setProgress(downloadProgress);
                    break;
                case 2: // 下载完成
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    public UpdateChecker(Context ctx) {
        context = ctx;
    }

    /**
     * Returns the installed versionName, or "" when the package lookup throws; onPostExecute
     * compares the remote version string with this value.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("getVerName", versionName);
        return versionName;
    }

    /**
     * Shows the server's description followed by a fixed prompt; the update button dismisses and
     * opens the download dialog, and the later button only dismisses.
     */
    private void showUpdateDialog(String updateDescription) {  // 弹出更新提示对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("软件更新");
        builder.setMessage(updateDescription + "\n系统有新版本，立即更新吗?");
        builder.setPositiveButton("更新",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        showDownloadDialog();
                    }
                });
        builder.setNegativeButton("稍后更新",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * Inflates the progress layout and keeps its ProgressBar for the handler; the dialog is not
     * cancelable, so only the cancel button closes it, and that button just sets cancelled for the
     * thread to notice.
     */
    private void showDownloadDialog() { // 弹出下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("正在更新");
        builder.setCancelable(false);
        final LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.softupdate_progress, null);
        progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        cancelled = true;
                    }
                });
        progressDialog = builder.create();
        progressDialog.show();
        // Started after progressDialog is assigned and shown, because the thread dismisses
        // progressDialog when it finishes.
        new DownloadThread().start();
    }

    /**
     * Returns without any message to the user when the file is missing or its package name or
     * signature does not match; otherwise it opens the APK with the package-archive MIME type so
     * the system installer handles it.
     */
    private void installApk() {
        File apkFile = new File(saveDir, "sdhc" + newVersion + ".apk");
        if (!apkFile.exists()) {
            return;
        }
        if (!isSignedLikeThisApp(apkFile)) {
            Log.e("installApk", "package name or signature does not match");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = "think.sdhcmap.MapActivity.fileprovider";
            uri = FileProvider.getUriForFile(context, authority, apkFile);
            // 给目标应用一个临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }

        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Returns false when the archive cannot be parsed, carries no signatures, or has another
     * package name; otherwise Arrays.equals compares the installed and archive signature arrays,
     * which must match in length and order.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Downloads apkUrl into saveDir in 1024-byte chunks, reporting progress through handler after
     * each read.
     */
    private class DownloadThread extends Thread {

        @Override
        public void run() {
            try {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // the result of this check is not acted on
                }

                // Nothing is downloaded unless external storage is mounted; the dialog is still
                // dismissed at the end of run.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    saveDir = sdpath + "dcjjctb";
                    URL url = new URL(apkUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();

                    File file = new File(saveDir);
                    if (!file.exists()) {
                        // mkdir creates only the last directory level, and its result is not
                        // checked.
                        file.mkdir();
                    }
                    File apkFile = new File(saveDir, "sdhc" + newVersion + ".apk");
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte[] buf = new byte[1024];

                    // Reads until read returns -1 at end of stream. Each pass recomputes the
                    // percentage, for example count 3072 of length 10240 gives 30. Message 2 is
                    // sent only at end of stream, so a cancelled download breaks out without
                    // starting the install.
                    while (true) {
                        int numread = is.read(buf);
                        count += numread;
                        downloadProgress = (int) (((float) count / length) * 100);
                        // 更新进度
                        handler.sendEmptyMessage(1);
                        if (numread > 0) {
                            fos.write(buf, 0, numread);
                        } else {
                            handler.sendEmptyMessage(2); // 下载完成
                            break;
                        }
                        if (cancelled) {
                            break;
                        }
                    }
                    fos.close();
                    is.close();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after the stream ends, after a cancel, or after a caught exception, so the
            // progress dialog closes in each of these cases.
            progressDialog.dismiss();
        }
    }

    /**
     * Fetches the version text in the background and decides on the UI thread whether to offer an
     * update.
     */
    class VersionCheckTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String verinfo = "";
            URLConnection con = null;
            BufferedInputStream in = null;
            try {
                URL url = new URL(params[0]);
                con = url.openConnection();
                in = new BufferedInputStream(
                        con.getInputStream());
                ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
                int nextByte;
                while ((nextByte = in.read()) != -1) {
                    buffer.append((byte) nextByte);
                }
                verinfo = new String(buffer.toByteArray(), "GB2312");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Only HTTP connections have disconnect, so other URLConnection types are just
                // left after their stream is closed.
                if (con instanceof HttpURLConnection) {
                    ((HttpURLConnection) con).disconnect();
                }
            }
            return verinfo;
        }

        @Override
        protected void onPostExecute(String result) {
            // Expected text is "version;description": "2.1;Fixed map loading" sets newVersion to
            // "2.1" and shows "Fixed map loading". Text without ';' is taken whole as the version
            // and gets a fixed description. The comparison is exact string equality, so any
            // difference from the installed name, lower versions included, shows the dialog.
            if (result != null && !result.equals("")) {
                String[] verinfo = result.split(";");
                if (verinfo.length > 1) {
                    newVersion = verinfo[0];
                    if (verinfo[0].equals(getVersionName(context))) {
                        Log.e("", "已经是最新版本");
                    } else {
                        showUpdateDialog(verinfo[1]);
                    }
                } else {
                    newVersion = verinfo[0];
                    if (verinfo[0].equals(getVersionName(context))) {
                        Log.e("", "已经是最新版本");
                    } else {
                        showUpdateDialog("修复系统部分功能出现的问题");
                    }
                }
            }
        }
    }

    /**
     * AsyncTask.execute must be called on the UI thread, so call this from there.
     */
    public void checkUpdate() {
        String[] url = {
                PathConfig.updateVersionUrl
        };
        VersionCheckTask task = new VersionCheckTask();
        task.execute(url);
    }

}
