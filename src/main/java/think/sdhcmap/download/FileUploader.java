/*
 * Uploads one local file to a URL as a multipart POST on a worker thread while a non-cancelable
 * dialog is shown, then reports the result on the handler's thread. startUpload stores the record
 * id, path, URL and record type in fields that the handler and updateRecordState read later, so it
 * must run before either. On a reply of "True" the handler deletes the uploaded file and sets
 * STATE to 2 for the matching TBBH row in a SQLite table picked by the record type. On any failure
 * it only shows an error and closes the dialog.
 */
package think.sdhcmap.download;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.cynezo.ssyxmap.ToastUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import think.sdhcmap.MapActivity.DatabaseHelper;
import think.sdhcmap.R;

public class FileUploader {

    private ProgressBar progressBar;
    Context context;
    AlertDialog.Builder dialogBuilder;
    String filePath;
    String uploadUrl;
    String recordId;
    int recordType;
    private Dialog dialog;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates this object, which must have one. Code 2 means the server answered "True"; code 3
     * means any other answer or an exception.
     */
    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    ToastUtil.showSuccess("上传成功!");
                    // filePath is the same path that was uploaded, so the local file is removed
                    // only after a confirmed upload; a failed upload leaves it in place.
                    File tempZip = new File(filePath);
                    tempZip.delete();
                    updateRecordState();
                    dialog.dismiss();
                    break;
                case 3:
                    ToastUtil.showError("上传失败!");
                    dialog.dismiss();
                    break;

            }
        }
    };

    /**
     * Maps recordType to a table and sets STATE = 2 where TBBH equals recordId; for example type
     * 21 with id "A1" updates kxtd_zg rows whose TBBH is "A1". Types 0 to 10 and 20 to 22 have
     * tables; any other type runs no update but still commits the empty transaction.
     */
    private void updateRecordState() {
        DatabaseHelper db = new DatabaseHelper(context, "myDB", 1);
        SQLiteDatabase database = db.getReadableDatabase();
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("STATE", 2);
            if (recordType == 0) {
                database.update("JCTB", values, "TBBH=?", new String[]{recordId});
            } else if (recordType == 1) {
                database.update("mapSpotTB", values, "TBBH=?", new String[]{recordId});
            } else if (recordType == 2) {
                database.update("gengdi", values, "TBBH=?", new String[]{recordId});
            } else if (recordType == 20){
                database.update("jctb_zg", values, "TBBH=?", new String[]{recordId});
            } else if (recordType == 21){
                database.update("kxtd_zg", values, "TBBH=?", new String[]{recordId});
            } else if (recordType == 22){
                database.update("gengdi_zg", values, "TBBH=?", new String[]{recordId});
            } else if (recordType == 3){
                database.update("jbnthd", values, "TBBH=?", new String[]{recordId});
            } else if (recordType == 4){
                database.update("jbntgh", values, "TBBH=?", new String[]{recordId});
            } else if (recordType == 5){
                database.update("jbntxzgd", values, "TBBH=?", new String[]{recordId});
            } else if (recordType == 6){
                database.update("jbntgdkx", values, "TBBH=?", new String[]{recordId});
            } else if (recordType == 7){
                database.update("jbntpdkx", values, "TBBH=?", new String[]{recordId});
            } else if (recordType == 8){
                database.update("qydc", values, "TBBH=?", new String[]{recordId});
            } else if (recordType == 9){
                database.update("scqc", values, "TBBH=?", new String[]{recordId});
            } else if (recordType == 10){
                database.update("ssnyd", values, "TBBH=?", new String[]{recordId});
            }
            // Marking the transaction successful before endTransaction is what makes the update
            // commit; ending without it rolls the change back.
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        }catch (Exception e){
            database.close();
        }
    }

    /**
     * Writes the multipart body by hand: opening boundary, a part with field name "file" and, as
     * filename, the text after the path's last '/' ("/sdcard/a/b.zip" gives "b.zip"), a blank
     * line, the raw bytes, then the closing boundary. Returns true only when the first reply line,
     * trimmed, is exactly "True"; any exception, including a null line on an empty reply, yields
     * false.
     */
    private boolean uploadFile(String uploadFile, String RequestURL) {
        String BOUNDARY = "******";
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";
        boolean res = false;
        try {
            URL url = new URL(RequestURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.writeBytes(PREFIX + BOUNDARY + LINE_END);
            Log.e("uploadFile  srcPath", uploadFile);
            dos.writeBytes("Content-Disposition: form-data; " + "name=\"" + "file" + "\"; filename=\"" + uploadFile.substring(uploadFile.lastIndexOf("/") + 1) + "\"" + LINE_END);
            dos.writeBytes(LINE_END);
            FileInputStream fis = new FileInputStream(uploadFile);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = fis.read(buffer, 0, buffer.length)) != -1) {
                dos.write(buffer, 0, count);
            }
            fis.close();
            dos.writeBytes(LINE_END);
            // The closing delimiter has "--" on both sides of the boundary, telling the server no
            // parts follow.
            dos.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
            dos.flush();
            // Reading the input stream sends the request and waits for the reply; an HTTP error
            // status makes it throw, which ends in false.
            InputStream is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String result = br.readLine();
            dos.close();
            is.close();
            if (result.trim().equals("True")) {
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return res;
    }


    public void startUpload(String inputrecordId, String filename, String url, String title,
                            Context inputcontext, int type) {
        context = inputcontext;
        filePath = filename;
        recordId = inputrecordId;
        uploadUrl = url;
        recordType = type;
        ToastUtil.getInstance().init(context);
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title);
        dialogBuilder.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
        dialogBuilder.setPositiveButton("后台上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = dialogBuilder.create();
        dialog.show();
        // The network call runs off the main thread, as Android forbids network access there; only
        // the result code goes back through the handler.
        new Thread() {
            @Override
            public void run() {
                boolean result = uploadFile(filename, url);
                if (result) {
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        }.start();
    }
}
