/*
 * Downloads a RAR archive over HTTP on a worker thread into offlinemap on external storage,
 * extracts it into the yx folder there, and on success deletes the archive. A non-cancelable
 * dialog with a progress bar and text shows the download; the worker posts text updates to the
 * handler and reports the end with code 2 or 3. startDownload sets the save path, file name and
 * views that downloadFile and the handler read, so it must run first.
 */
package think.sdhcmap.download;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynezo.ssyxmap.ToastUtil;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import think.sdhcmap.R;

public class OfflineMapDownloader {

    private ProgressBar progressBar;
    Context context;
    AlertDialog.Builder dialogBuilder;
    String savePath;
    String downloadUrl;

    private TextView progressText = null;
    private int downloadedBytes = 0;

    int currentBytes = 0;
    int totalBytes = 0;
    private Dialog dialog;

    String fileName;
    /**
     * Bound to the looper of the thread that creates this object. Code 2 is sent only after
     * extraction, so the archive can go; code 3 leaves any partly written archive on disk.
     */
    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setProgress(downloadedBytes);
                    DecimalFormat df = new DecimalFormat("0.00");
                    String strDownByte = df.format(downloadedBytes / 1024.0f / 1024.0f);
                    String strTotalByte = df.format(totalBytes / 1024.0f / 1024.0f);
                    dialog.setTitle("正在下载" + strDownByte + "M" + "/" + strTotalByte + "M");
                    break;
                case 2:
                    ToastUtil.showSuccess("下载完成!");
                    File tempRar=new File(savePath + "/" + fileName + ".rar");
                    tempRar.delete();
                    dialog.dismiss();
                    break;
                case 3:
                    ToastUtil.showError("下载失败!");
                    dialog.dismiss();
                    break;

            }
        }
    };

    /**
     * Creates savePath, writes the response body to fileName plus ".rar", then extracts it into
     * savePath/yx. Returns true only when download and extraction both finish; any exception, a
     * failed extraction included, gives false.
     */
    private boolean downloadFile(String savePath, String downloadUrl) {
        boolean serverSuccess = false;
        int byteRead = 0;
        try {
            File file = new File(savePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            URL url = new URL(downloadUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            byte[] raw = new byte[3 * 1024];
            // Read from the reply's Content-Length header; it is -1 when the server sends none.
            totalBytes = conn.getContentLength();
            BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
            File archive = new File(savePath + "/" + fileName + ".rar");
            // A finished run deletes its archive, so one found here is what a failed run left: download it again.
            if (!archive.exists() || archive.delete()) {
                archive.createNewFile();
                FileOutputStream fos = new FileOutputStream(savePath + "/" + fileName + ".rar");
                DecimalFormat df = new DecimalFormat("0.00");
                currentBytes = 0;
                progressBar.setMax(totalBytes);
                while ((byteRead = is.read(raw)) != -1) {
                    fos.write(raw, 0, byteRead);
                    progressBar.setProgress(currentBytes);
                    // Sizes show in megabytes with two decimals, so 3145728 bytes shows as "3.00".
                    final String currentByte = df.format(currentBytes / 1024.0f / 1024.0f);
                    final String totalByte = df.format(totalBytes / 1024.0f / 1024.0f);
                    // TextView changes must run on the UI thread, so each chunk posts a Runnable;
                    // the strings are fixed copies because the loop keeps changing currentBytes.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressText.setText("正在下载" + currentByte + "M" + "/" + totalByte + "M");
                            dialogBuilder.setTitle("正在下载" + currentByte + "M" + "/" + totalByte + "M");
                        }
                    });
                    // currentBytes grows after the update is posted, so each update shows the
                    // total before the current chunk and the first shows 0.00.
                    currentBytes += byteRead;
                }

                fos.close();
                is.close();
                conn.disconnect();
            }
            // Extraction always targets savePath/yx; an existing one is deleted and remade, and
            // File.delete removes it only when empty.
            File f=new File(savePath+"/yx");
            if (!f.exists())
            {
                f.mkdir();
            }
            else
            {
                f.delete();
                f.mkdir();
            }
            extractRar(archive,f);
            serverSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            serverSuccess = false;
        }
        return serverSuccess;

    }

    /**
     * Walks headers until nextFileHeader returns null, creating folders and writing each file
     * through its own stream. Errors go back to the caller after the finally block closes whatever
     * is still open, ignoring failures while closing.
     */
    public void extractRar(File rarFile, File unrarPath) throws RarException, IOException {
        FileOutputStream os = null;
        Archive unrarFile = null;
        try {
            unrarFile = new Archive(rarFile);
            while (true) {
                FileHeader fileHeader = unrarFile.nextFileHeader();
                if (fileHeader == null) {
                    break;
                }
                // entry path with '/' separators, minus its first six characters; an entry whose path
                // leads out of the extraction folder ("../") is skipped
                if (fileHeader.isDirectory()) {
                    // For example "abcdef\tiles\1.png" becomes "abcdef/tiles/1.png" and then
                    // "/tiles/1.png"; a name shorter than six characters makes substring throw,
                    // which stops extraction.
                    File fol = new File(unrarPath.getAbsolutePath() + "/" + fileHeader.getFileName().trim().replace("\\", "/").substring(6, fileHeader.getFileName().trim().replace("\\", "/").length()));
                    if (!fol.exists() && fol.getCanonicalPath().startsWith(unrarPath.getCanonicalPath() + File.separator)) {
                        fol.mkdirs();
                    }
                } else {
                    File out = new File(unrarPath.getAbsolutePath() + "/" + fileHeader.getFileName().trim().replace("\\", "/").substring(6, fileHeader.getFileName().trim().replace("\\", "/").length()));

                    if (!out.getCanonicalPath().startsWith(unrarPath.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (!out.getParentFile().exists()) {
                        // Parents are made here so a file is written even when its folder has no
                        // header of its own or comes later.
                        out.getParentFile().mkdirs();
                    }
                    os = new FileOutputStream(out);
                    unrarFile.extractFile(fileHeader, os);
                    // Closing and nulling os per entry keeps one file open at a time and stops the
                    // finally block from closing it again.
                    os.close();
                    os = null;
                }
            }
            unrarFile.close();
            unrarFile = null;
        } catch (Exception e) {
            throw e;
        } finally {
            if (os != null) {
                try {
                    os.close();
                    os = null;
                } catch (Exception e2) {
                }
            }
            if (unrarFile != null) {
                try {
                    unrarFile.close();
                    unrarFile = null;
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * The save path is fixed under external storage at dcjjctb/Map/offlinemap, and setView puts
     * the inflated bar and text into the dialog.
     */
    public void startDownload(String fileName,String downloadUrl,String title,
                              Context context) {
        this.context = context;
        savePath = Environment.getExternalStorageDirectory()+"/dcjjctb/Map"+"/offlinemap";
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        ToastUtil.getInstance().init(context);
        dialogBuilder= new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title);
        dialogBuilder.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
        progressText = (TextView) view.findViewById(R.id.progresstext);
        dialogBuilder.setView(view);
        dialogBuilder.setPositiveButton("后台下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog = dialogBuilder.create();
        dialog.show();


        // Download and extraction run off the main thread, as Android forbids network access
        // there; only the result code goes back to the handler.
        new Thread() {
            @Override
            public void run() {
                boolean result = downloadFile(savePath, downloadUrl);
                if (result) {
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        }.start();
    }
}
