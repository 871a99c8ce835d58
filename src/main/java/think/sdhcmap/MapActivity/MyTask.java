/*
 * Runs the task-management screen for the survey task currently chosen in the "userInfo"
 * preferences, showing its progress and offering maintenance actions on its local data. onCreate
 * loads the preferences, region code and database helper, then initViews reads the task type into
 * checkType and fills the labels through refreshCounts. Every data method maps checkType to one
 * SQLite table and works only on that table. Each click opens its own database and transaction and
 * closes them itself. The fetch action sends a SOAP request, and its Handler writes the returned
 * APPROVE values back into the same table. The get-task action finishes the screen with RESULT_OK
 * so the caller can switch tasks.
 */
package think.sdhcmap.MapActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Polygon;
import com.cynezo.gps.GpsPromptDialog;
import com.cynezo.ssyxmap.ToastUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import think.sdhcmap.R;
import think.sdhcmap.download.FileUtils;
import think.sdhcmap.download.OfflineMapDownloader;
import think.sdhcmap.geotools.MapSourceConfig;
import think.sdhcmap.util.NetworkUtils.SoapRequestThread;
import think.sdhcmap.util.PathConfig;
import think.sdhcmap.util.CustomDialog.AlertBuilder;

/**
 * 任务管理页面
 */
@SuppressLint("HandlerLeak")
public class MyTask extends Activity implements View.OnClickListener{
    /**
     * Header label. initViews appends either the task name or a no-task notice to the text it
     * already has from the layout.
     */
    private TextView currentTaskView;
    /**
     * refreshCounts appends completedCount to this label's layout text. okNumView below gets
     * approvedCount the same way.
     */
    private TextView upNumView;
    private TextView okNumView;
    private TextView statusView = null;

    private Button refreshApproveButton;
    private Button getTaskButton;
    private Button clearButton;
    private Button downloadOfflineButton;
    private Button deleteMapButton;
    private Button resetDataButton;
    private Button deleteDataButton;
    private Button deletePhotoButton;


    /**
     * Copy of checkType taken once in initViews. checkType is not assigned anywhere after that, so
     * the two always hold the same value. Four of the table-selection chains test this field,
     * rather than checkType, for type 22.
     */
    private int initialCheckType = -1; //初始化前台传过来的任务类型
    /**
     * Task type from the "checkType" preference, with -1 meaning no task is selected. The values 0
     * to 10 and 20 to 22 each select one table. fetchApproveResult also uses it as an index into
     * PathConfig.surveyTypeTitles.
     */
    private int checkType = -1;
    /**
     * Task name from the "checkTypeStr" preference. It is shown in the header and matched against
     * the TASKNAME column in the count and delete queries.
     */
    private String checkTypeName = "";
    /**
     * Read from the "tbstate" intent extra only for types 8, 9 and 10. The value "-1" drops the
     * APPROVE filter; any other value must equal APPROVE. For all other types it stays "".
     */
    private String tbState = "";

    /**
     * refreshCounts fills the three counts below. They stay 0 when no table matches checkType.
     */
    private int completedCount; //已上传图斑数目
    private int approvedCount;   //已审核图斑数目
    /**
     * Counts every row of the table, with no region or task filter. completedCount and
     * approvedCount are filtered by XZQDM and TASKNAME, so rows from other regions make totalCount
     * larger.
     */
    private int totalCount;

    MapSourceConfig geoHelper;
    private DatabaseHelper dbHelper;
    private SharedPreferences prefs;

    /**
     * onCreate always replaces this initial value with the preference stored under
     * LoginActivity.CITY_CODE_KEY, which defaults to 0. The value is used as the XZQDM filter, as
     * the download ID and in the download file name.
     */
    int regionCode = 370102;
    Envelope extent = null;
    Polygon polygon = null;

    /**
     * 开启下载
     *
     * @param url
     */
    private void downloadMap(String url) {
        // Hands the region code as a string ID, the URL and the progress text to
        // OfflineMapDownloader, with this activity as its context.
        OfflineMapDownloader downloader = new OfflineMapDownloader();
        downloader.startDownload(Integer.toString(regionCode), url,"正在下载,请稍后....",MyTask.this);
    }

    private void showToast(String message) {
        Toast.makeText(MyTask.this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Binds the views, loads the task settings, marks the offline-imagery button, and then fills
     * the counters.
     */
    private void initViews() {
        currentTaskView=(TextView)findViewById(R.id.tv_current_task);
        upNumView=(TextView)findViewById(R.id.tv_up_num);
        okNumView=(TextView)findViewById(R.id.tv_ok_num);

        refreshApproveButton=(Button)findViewById(R.id.bt_refresh_approve);
        getTaskButton=(Button)findViewById(R.id.bt_getTask);
        clearButton=(Button)findViewById(R.id.bt_clear);
        downloadOfflineButton=(Button)findViewById(R.id.bt_download_yxmap_diy);
        deleteMapButton=(Button)findViewById(R.id.bt_delete_map);
        resetDataButton=(Button)findViewById(R.id.bt_czdata);
        deleteDataButton=(Button)findViewById(R.id.bt_deldata);
        deletePhotoButton=(Button)findViewById(R.id.bt_delphoto);


        refreshApproveButton.setOnClickListener(this);
        getTaskButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        resetDataButton.setOnClickListener(this);
        deleteDataButton.setOnClickListener(this);
        deletePhotoButton.setOnClickListener(this);
        downloadOfflineButton.setOnClickListener(this);
        deleteMapButton.setOnClickListener(this);
        // prefs must already be assigned, which onCreate does before it calls initViews.
        checkType = prefs.getInt("checkType", -1);
        initialCheckType = checkType;
        // tbState is read here only for types 8 to 10, and refreshCounts needs it for those types,
        // so this read must come before refreshCounts.
        if (checkType==8 || checkType==9 || checkType==10)
            tbState = getIntent().getStringExtra("tbstate");
        checkTypeName = prefs.getString("checkTypeStr", "");
        if (checkType == -1) {
            currentTaskView.setText( currentTaskView.getText()+ "您尚未选择任务 ！");
        } else {
           currentTaskView.setText( currentTaskView.getText() + checkTypeName);
        }
        //判断是否已存在离线影像
        File f = new File(PathConfig.offlineMapPath + "/yx/");
        // The label and colour reflect whether the yx directory exists at the moment initViews
        // runs. They are not updated after a download or deletion on this screen.
        if (f.exists()) {
            downloadOfflineButton.setText("下载离线影像(已下载)");
            downloadOfflineButton.setTextColor(Color.RED);
        } else {
            downloadOfflineButton.setText("下载离线影像(未下载)");
            downloadOfflineButton.setTextColor(Color.BLACK);
        }
        // Runs last because it depends on checkType, tbState and checkTypeName, all set above.
        refreshCounts();
    }


    /**
     * Counts rows of the current task's table and appends the results to the two count labels. Any
     * type outside the mapped set shows a toast and returns with the counts and labels unchanged.
     */
    private void refreshCounts() {
        // These columns are only the projection. Every count comes from Cursor.getCount, so the
        // chosen columns do not change the numbers.
        String[] columns = new String[] { "TBBH", "XZQDM", "TASKNAME",
                "APPROVE" };
        String tbName;

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Same type-to-table mapping as the other data methods, with one table per type value.
        if (checkType == 0) {
            tbName = "JCTB";
        } else if (checkType == 1) {
            tbName = "mapSpotTB";
        } else if (checkType == 2) {
            tbName = "gengdi";
        } else if (checkType == 20) {
            tbName = "jctb_zg";
        } else if (checkType == 21) {
            tbName = "kxtd_zg";
        } else if (checkType == 22) {
            tbName = "gengdi_zg";
        } else if (checkType == 3) {
            tbName = "jbnthd";
        } else if (checkType == 4) {
            tbName = "jbntgh";
        } else if (checkType == 5) {
            tbName = "jbntxzgd";
        } else if (checkType == 6) {
            tbName = "jbntgdkx";
        } else if (checkType == 7) {
            tbName = "jbntpdkx";
        }else if (checkType == 8) {
            tbName = "qydc";
        }else if (checkType == 9) {
            tbName = "scqc";
        }else if (checkType == 10) {
            tbName = "ssnyd";
        } else {
            // Also reached when checkType is -1, since no task is stored.
            showToast("没有获取任务!");
            return;
        }

        Cursor cursor = db.query(tbName, columns, null, null, null, null, null);
        if (cursor == null) {
            cursor.close();
            db.close();
            return;
        } else {
            // The query has no selection, so this is the size of the whole table.
            totalCount = cursor.getCount();
            cursor.close();
            if (checkType == 8 || checkType == 9 || checkType == 10){
                // With tbState "-1", completed means STATE "2" in this region and task. The second
                // count is then every row for this region and task, with no APPROVE condition.
                if(tbState.equals("-1")){
                    cursor = db.query(tbName, columns, "STATE=? and XZQDM=? and TASKNAME=?",
                            new String[]{"" + String.valueOf(2),""+ String.valueOf(regionCode), checkTypeName}, null, null, null);
                    completedCount = cursor.getCount();
                    cursor.close();
                    // 已审核的
                    cursor = db.query(tbName, columns, " XZQDM=? and TASKNAME=? ",
                            new String[] { "" + String.valueOf(regionCode),checkTypeName}, null, null, null);
                    approvedCount = cursor.getCount();
                }
                else {
                    // With a specific tbState, both counts also require APPROVE to equal it. For
                    // example, tbState "1" and regionCode 370102 bind {"2","370102",name,"1"} for
                    // the completed count.
                    cursor = db.query(tbName, columns, "STATE=? and XZQDM=? and TASKNAME=? and APPROVE=?",
                            new String[]{"" + String.valueOf(2),""+ String.valueOf(regionCode), checkTypeName, tbState}, null, null, null);
                    completedCount = cursor.getCount();
                    cursor.close();
                    //已审核的
                    cursor = db.query(tbName, columns, "APPROVE=?  and XZQDM=? and TASKNAME=? ",
                            new String[]{tbState, "" + String.valueOf(regionCode), checkTypeName}, null, null, null);
                    approvedCount = cursor.getCount();
                }
            }
            else{

                //完成的
                cursor = db.query(tbName, columns, "STATE=? and XZQDM=? and TASKNAME=?",
                        new String[] { "" + String.valueOf(2),""+ String.valueOf(regionCode), checkTypeName }, null, null, null);
                completedCount = cursor.getCount();
                cursor.close();
                //已审核的
                cursor = db.query(tbName, columns, "APPROVE=?  and XZQDM=? and TASKNAME=? ",
                        new String[] { "通过", "" + String.valueOf(regionCode),checkTypeName }, null, null, null);
                approvedCount = cursor.getCount();
            }

            cursor.close();
            db.close();
        }

        // Appends to the current label text rather than replacing it. A label reading L with 5
        // completed rows becomes L followed by 5.
        upNumView.setText(upNumView.getText().toString() + completedCount);
        okNumView.setText(okNumView.getText().toString() + approvedCount);
    }

    /**
     * Wipes the current task's photo directory and table rows, then deletes both offline map
     * directories whatever the task type. It reports success or the exception message through
     * ToastUtil.
     */
    private void clearData(){

        FileUtils fu = new FileUtils();
        try{
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The transaction covers only the table deletes; files removed by deleteFile stay
            // removed whatever happens to the database.
            db.beginTransaction(); // 开始事务处理
            // At most one branch matches. For an unmapped type the transaction commits with
            // nothing deleted, and the map directories below are still removed.
            if (checkType == 0) {
                fu.deleteFile(PathConfig.photosJcDir); // 整个目录
                db.delete("JCTB", null, null); // 图斑数据
            } else if (checkType == 1) {
                fu.deleteFile(PathConfig.photosKxDir); // 整个目录
                db.delete("mapSpotTB", null, null); // 图斑数据
            } else if (checkType == 2) {
                fu.deleteFile(PathConfig.photosGdDir); // 整个目录
                db.delete("gengdi", null, null); // 图斑数据
            } else if(checkType == 20){
                fu.deleteFile(PathConfig.photosJczgDir);
                db.delete("jctb_zg",null,null);
            } else if(checkType == 21){
                fu.deleteFile(PathConfig.photosKxzgDir);
                db.delete("kxtd_zg",null,null);
            }else if(checkType == 22){
                fu.deleteFile(PathConfig.photosGdzgDir);
                db.delete("gengdi_zg",null,null);
            } else if (checkType == 3){
                fu.deleteFile(PathConfig.photosJbnthdDir); // 整个目录
                db.delete("jbnthd", null, null); // 图斑数据
            }
            else if (checkType == 4){
                fu.deleteFile(PathConfig.photosJbntghDir); // 整个目录
                db.delete("jbntgh", null, null); // 图斑数据
            }
            else if (checkType == 5){
                fu.deleteFile(PathConfig.photosJbntxzgdDir); // 整个目录
                db.delete("jbntxzgd", null, null); // 图斑数据
            }
            else if (checkType == 6){
                fu.deleteFile(PathConfig.photosJbntgdkxDir); // 整个目录
                db.delete("jbntgdkx", null, null); // 图斑数据
            }
            else if (checkType == 7){
                fu.deleteFile(PathConfig.photosJbntpdkxDir); // 整个目录
                db.delete("jbntpdkx", null, null); // 图斑数据
            }
            else if (checkType == 8){
                fu.deleteFile(PathConfig.photosQydcDir); // 整个目录
                db.delete("qydc", null, null); // 图斑数据
            }
            else if (checkType == 9){
                fu.deleteFile(PathConfig.photosScqcDir); // 整个目录
                db.delete("scqc", null, null); // 图斑数据
            }
            else if (checkType == 10){
                fu.deleteFile(PathConfig.photosSsnydDir); // 整个目录
                db.delete("ssnyd", null, null); // 图斑数据
            }

            db.setTransactionSuccessful();  // 设置事务成功完成
            db.endTransaction(); // 处理完成
            db.close();

            // These two deletions run outside the transaction, so they happen only if the database
            // steps above did not throw.
            fu.deleteFile(PathConfig.mapRootDir);
            fu.deleteFile(PathConfig.offlineMapPath);

            ToastUtil.showSuccess("清除完毕!");

        }catch(Exception e) {
            // Work finished before an exception, such as a removed photo directory, stays done.
            ToastUtil.showError(e.getMessage());
        }

    }

    /*
     * 下载离线影像
     */
    private void downloadOfflineMap(){
        // Only this directory's existence decides between the overwrite prompt and a direct
        // download.
        final File f = new File(PathConfig.offlineMapPath + "/yx");
        // The URL is PathConfig.offlineMapUrl plus the first six characters of the region code
        // plus ".rar". For example, 370102 gives "370102.rar". A code with fewer than six
        // characters, such as the default 0, makes substring throw.
        final String url = PathConfig.offlineMapUrl+Integer.toString(regionCode).substring(0,6)+".rar";
        if (f.exists()) {
            AlertBuilder builder = new AlertBuilder(this);

            builder.setMessage("已下载离线影像，是否覆盖?");
            builder.setTitle("下载提示框");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // File.delete removes a directory only when it is empty. Its return value is
                    // ignored, and the download starts either way.
                    f.delete();
                    downloadMap(url);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        else
        {
            // Same call as downloadMap, made directly when no imagery directory exists.
            OfflineMapDownloader downloader = new OfflineMapDownloader();
            downloader.startDownload(Integer.toString(regionCode), url,"正在下载,请稍后....",MyTask.this);
        }
    }

    /**
     * 获取审核结果
     */
    private void fetchApproveResult() {
        // Name of the SOAP operation passed to SoapRequestThread.request.
        final String soapAction = "GetSHResult";

        // Created on the thread that runs onClick, so handleMessage runs on the UI thread. It
        // reads the response text from the "result" key of the message's data bundle.
        Handler resultHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                String result = msg.getData().getString("result");
                // A response shorter than 8 characters, such as "[]", is treated as having no
                // approval results.
                if (result.length() < 8) {
                    ToastUtil.showWarn("暂时没有更多审核信息.");
                } else {
                    try {
                        int i;
                        String tbName = "";
                        // The table is chosen when the response arrives, using the checkType at
                        // that moment.
                        if(checkType==0)
                            tbName = "JCTB";
                        else if(checkType==1)
                            tbName = "mapSpotTB";
                        else if(checkType==2)
                            tbName = "gengdi";
                        else if(checkType==20)
                            tbName = "jctb_zg";
                        else if(checkType==21)
                            tbName = "kxtd_zg";
                        else if(checkType==22)
                            tbName = "gengdi_zg";
                        else if(checkType==3)
                            tbName = "jbnthd";
                        else if(checkType==4)
                            tbName = "jbntgh";
                        else if(checkType==5)
                            tbName = "jbntxzgd";
                        else if(checkType==6)
                            tbName = "jbntgdkx";
                        else if(checkType==7)
                            tbName = "jbntpdkx";
                        else if(checkType==8)
                            tbName = "qydc";
                        else if(checkType==9)
                            tbName = "scqc";
                        else if(checkType==10)
                            tbName = "ssnyd";
                        // Expects a JSON array of objects. Each object needs TBBH and SHSTATE, and
                        // a missing key or malformed text throws JSONException, which the catch
                        // below reports.
                        JSONArray jsonArray = new JSONArray(result);
                        JSONObject item = null;
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        ContentValues cv = null;
                        for (i = 0; i < jsonArray.length(); i++) {
                            item = jsonArray.getJSONObject(i);
                            cv = new ContentValues();
                            cv.put("APPROVE", item.get("SHSTATE").toString());
                            // Sets APPROVE to SHSTATE on every row with that TBBH, in every
                            // region. A TBBH with no local row changes nothing. The counts on
                            // screen are not refreshed here.
                            db.update(tbName, cv, "TBBH=?", new String[] { item.get("TBBH").toString() });
                        }
                        db.close();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showError("解析文件出错！" + e.toString());

                    }
                }
            }


        };

        SoapRequestThread request = new SoapRequestThread(resultHandler);
        HashMap<String, Object> params = new HashMap<String, Object>();
        try {
            // Falls back to a single space when no USER_NAME is stored.
            params.put("hcr", prefs.getString("USER_NAME", " "));
            // checkType indexes PathConfig.surveyTypeTitles. An out-of-range index is caught here, and
            // the request below is still sent without "type".
            params.put("type", PathConfig.surveyTypeTitles[checkType]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent whether or not "type" was added above.
        request.request(soapAction, params);
    }

    /*
               删除之前下载的无照片数据
     */
    void deleteRecordsWithoutPhotos(){
        // Deletes rows of the current table in this region whose PHOTOS is null, with no STATE or
        // TASKNAME condition. For types 8 to 10 with a tbState other than "-1", APPROVE must also
        // match.
        try{
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String tableName = "";
            // Same mapping as refreshCounts. Type 22 is tested through initialCheckType, which
            // equals checkType here.
            if(checkType==1)
                tableName = "mapSpotTB";
            else if(checkType==0)
                tableName = "JCTB";
            else if(checkType==2)
                tableName = "gengdi";
            else if(checkType==20)
                tableName = "jctb_zg";
            else if(initialCheckType ==22)
                tableName = "gengdi_zg";
            else if(checkType==21)
                tableName = "kxtd_zg";
            else if (checkType == 3)
                tableName = "jbnthd";
            else if (checkType == 4)
                tableName = "jbntgh";
            else if (checkType == 5)
                tableName = "jbntxzgd";
            else if (checkType == 6)
                tableName = "jbntgdkx";
            else if (checkType == 7)
                tableName = "jbntpdkx";
            else if (checkType == 8)
                tableName = "qydc";
            else if (checkType == 9)
                tableName = "scqc";
            else if (checkType == 10)
                tableName = "ssnyd";
            // The transaction makes the one delete below atomic. It is committed only if the
            // delete does not throw.
            db.beginTransaction(); // 开始事务处理
            if (checkType == 8 || checkType == 9 || checkType ==10) {
                if(tbState.equals("-1")){
                    db.delete(tableName, " XZQDM=? and PHOTOS is null",
                            new String[]{String.valueOf(regionCode)});
                }
                else
                    db.delete(tableName,  " XZQDM=? and PHOTOS is null and APPROVE=?",
                            new String[]{String.valueOf(regionCode),tbState});
            }
            else
                db.delete(tableName,  " XZQDM=? and PHOTOS is null",
                        new String[]{String.valueOf(regionCode)});

            db.setTransactionSuccessful();  // 设置事务成功完成
            db.endTransaction(); // 处理完成
            db.close();
            // Shown after the commit. The count labels keep their old values.
            ToastUtil.showSuccess("删除成功!");

        }catch(Exception e) {
            ToastUtil.showError(e.getMessage());
        }
    }
    /**
     * Sets the state column to 0 on rows of the current table whose PHOTOS is null.
     */
    void resetStateWithoutPhotos(){
        try{
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String tableName = "";
            if(checkType==1)
                tableName = "mapSpotTB";
            else if(checkType==0)
                tableName = "JCTB";
            else if(checkType==2)
                tableName = "gengdi";
            else if(checkType==20)
                tableName = "jctb_zg";
            else if(initialCheckType ==22)
                tableName = "gengdi_zg";
            else if(checkType==21)
                tableName = "kxtd_zg";
            else if (checkType == 3)
                tableName = "jbnthd";
            else if (checkType == 4)
                tableName = "jbntgh";
            else if (checkType == 5)
                tableName = "jbntxzgd";
            else if (checkType == 6)
                tableName = "jbntgdkx";
            else if (checkType == 7)
                tableName = "jbntpdkx";
            else if (checkType == 8)
                tableName = "qydc";
            else if (checkType == 9)
                tableName = "scqc";
            else if (checkType == 10)
                tableName = "ssnyd";
            // Whichever branch runs, the same update executes. It covers every row of the table
            // with PHOTOS null, across all regions and tasks, and tbState has no effect.
            db.beginTransaction(); // 开始事务处理
            if (checkType == 8 || checkType ==10) {
                if(tbState.equals("-1")){
                    db.execSQL("update  "+tableName+" set state=0  where  PHOTOS is null");
                }
                else
                    db.execSQL("update  "+tableName+" set state=0  where  PHOTOS is null");
            }
            else
                db.execSQL("update  "+tableName+" set state=0  where  PHOTOS is null");

            db.setTransactionSuccessful();  // 设置事务成功完成
            db.endTransaction(); // 处理完成
            db.close();

            ToastUtil.showSuccess("重置成功!");

        }catch(Exception e) {
            ToastUtil.showError(e.getMessage());
        }
    }
    /**
     * Closes the screen without calling setResult, so the caller receives the default
     * RESULT_CANCELED.
     */
    public void back(View v){
        MyTask.this.finish();
    }
     /**
      * Removes duplicate TBBH rows from the current table, keeping in each duplicated group only
      * the row with the smallest rowid.
      */
     void removeDuplicateRecords(){
        try{
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String tableName = "";
            if(checkType==1)
                tableName = "mapSpotTB";
            else if(checkType==0)
                tableName = "JCTB";
            else if(checkType==2)
                tableName = "gengdi";
            else if(checkType==20)
                tableName = "jctb_zg";
            else if(initialCheckType ==22)
                tableName = "gengdi_zg";
            else if(checkType==21)
                tableName = "kxtd_zg";
            else if (checkType == 3)
                tableName = "jbnthd";
            else if (checkType == 4)
                tableName = "jbntgh";
            else if (checkType == 5)
                tableName = "jbntxzgd";
            else if (checkType == 6)
                tableName = "jbntgdkx";
            else if (checkType == 7)
                tableName = "jbntpdkx";
            else if (checkType == 8)
                tableName = "qydc";
            else if (checkType == 9)
                tableName = "scqc";
            else if (checkType == 10)
                tableName = "ssnyd";
            db.beginTransaction(); // 开始事务处理
            if (checkType == 8|| checkType ==10) {
                if(tbState.equals("-1")){
                    // For example, TBBH A with rowids 3, 7 and 9 loses 7 and 9. TBBH B with a
                    // single row is untouched because it is not in the first subquery. All three
                    // branches run this same statement.
                    db.execSQL("delete from "+tableName+" where TBBH in (select TBBH from "+tableName +" group by TBBH having count(*) > 1) and rowid not in (select min(rowid) from "+tableName+" group by TBBH having count(*)>1)");
                }
                else
                    db.execSQL("delete from "+tableName+"  where TBBH in  (select TBBH from "+tableName +" group by TBBH having count(*) > 1) and rowid not in (select min(rowid) from "+tableName+" group by TBBH having count(*)>1)");
            }
            else{
                // The first subquery limits deletion to TBBH values that occur more than once. The
                // second keeps the lowest rowid of each such group.
                db.execSQL("delete from "+tableName+"  where "+
                        " TBBH in  (select TBBH from "+tableName +" group by TBBH having count(*) > 1)"+
                        " and rowid not in (select min(rowid) from "+tableName+
                        " group by TBBH having count(*)>1)");
            }

            db.setTransactionSuccessful();  // 设置事务成功完成
            db.endTransaction(); // 处理完成
            db.close();

            // Shares the reset message because bt_czdata runs this method right before
            // resetStateWithoutPhotos.
            ToastUtil.showSuccess("重置成功!");

        }catch(Exception e) {
            ToastUtil.showError(e.getMessage());
        }
    }
    /*
            删除已完成且无照片的图斑
     */
    void deleteCompletedWithoutPhotos(){
        // Deletes rows in this region and task with STATE 2 and PHOTOS null. For types 8 to 10
        // with a tbState other than "-1", APPROVE must also equal tbState.
        try{
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String tableName = "";
            if(checkType==1)
                tableName = "mapSpotTB";
            else if(checkType==0)
                tableName = "JCTB";
            else if(checkType==2)
                tableName = "gengdi";
            else if(checkType==20)
                tableName = "jctb_zg";
            else if(initialCheckType ==22)
                tableName = "gengdi_zg";
            else if(checkType==21)
                tableName = "kxtd_zg";
            else if (checkType == 3)
                tableName = "jbnthd";
            else if (checkType == 4)
                tableName = "jbntgh";
            else if (checkType == 5)
                tableName = "jbntxzgd";
            else if (checkType == 6)
                tableName = "jbntgdkx";
            else if (checkType == 7)
                tableName = "jbntpdkx";
            else if (checkType == 8)
                tableName = "qydc";
            else if (checkType == 9)
                tableName = "scqc";
            else if (checkType == 10)
                tableName = "ssnyd";
            db.beginTransaction(); // 开始事务处理
            if (checkType == 8 || checkType == 9 || checkType==10) {
                if(tbState.equals("-1")){
                    // Unlike deleteRecordsWithoutPhotos, this also requires STATE 2 and a matching
                    // TASKNAME.
                    db.delete(tableName, "STATE=2 and XZQDM=? and TASKNAME=? and PHOTOS is null",
                            new String[]{String.valueOf(regionCode), checkTypeName});
                }
                else
                    db.delete(tableName, "STATE=2 and XZQDM=? and TASKNAME=? and PHOTOS is null and APPROVE=?",
                            new String[]{String.valueOf(regionCode), checkTypeName,tbState});
            }
            else
            db.delete(tableName, "STATE=2 and XZQDM=? and TASKNAME=? and PHOTOS is null",
                    new String[]{String.valueOf(regionCode), checkTypeName});

            db.setTransactionSuccessful();  // 设置事务成功完成
            db.endTransaction(); // 处理完成
            db.close();

            ToastUtil.showSuccess("删除成功!");

        }catch(Exception e) {
            ToastUtil.showError(e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches each bound button. The counts used in these decisions come from refreshCounts
        // and are not recomputed after any action.
        switch (v.getId()){
            case R.id.bt_clear:
                // Asks for confirmation when the whole table holds more rows than the completed
                // ones in this region and task. For example, 10 rows with 10 completed clears at
                // once, while 12 rows with 10 completed prompts first.
                if(totalCount > completedCount){

                    GpsPromptDialog confirmDialog = new GpsPromptDialog(MyTask.this, "您尚未全部上传！确定全部清除？", new GpsPromptDialog.ResultCallback() {
                        @Override
                        public void back(String val) {
                            // Only the value "1" starts clearData. Any other value leaves the data
                            // untouched.
                            if(val.equals("1")){
                                clearData();
                            }
                        }

                    },R.style.dialog_white);
                    // The dialog window is sized to its content and centred before it is shown.
                    Window dialogWindows = confirmDialog.getWindow();
                    WindowManager.LayoutParams p = new WindowManager.LayoutParams(); //获取对话框当前的参值
                    p.width = WindowManager.LayoutParams.WRAP_CONTENT;//宽度
                    p.height=WindowManager.LayoutParams.WRAP_CONTENT;
                    dialogWindows.setAttributes(p); //设置生效
                    dialogWindows.setGravity(Gravity.CENTER);
                    //设置点击空白处时，隐藏掉dialog显示的内容
                    confirmDialog.setCanceledOnTouchOutside(true);
                    confirmDialog.show();
                }
                else {
                    // Nothing is left to upload, so clearData runs without a prompt.
                    clearData();
                }
                break;
            case R.id.bt_download_yxmap_diy:
                downloadOfflineMap();
                break;
            case R.id.bt_delete_map:
                // Deletes both map directories with no prompt. The offline-imagery button label
                // keeps its earlier text.
                FileUtils fu = new FileUtils();
                fu.deleteFile(PathConfig.mapRootDir);
                fu.deleteFile(PathConfig.offlineMapPath);
                showToast("删除成功!");
                break;
            case R.id.bt_refresh_approve://刷新审核图斑
                // Any non-negative checkType passes this check and sends the request.
                if(checkType>-1){
                    fetchApproveResult();
                }
                else{
                    showToast("您尚未下载图斑！");
                    return;
                }
                break;
            case R.id.bt_getTask://获取任务
                // Prompts while the table has more rows than approvedCount. For types 8 to 10 with
                // tbState "-1", approvedCount counts every row of this region and task.
                if(totalCount > approvedCount) {
                    GpsPromptDialog confirmDialog = new GpsPromptDialog(MyTask.this, "您尚未完成任务，确定切换任务？", new GpsPromptDialog.ResultCallback() {
                        @Override
                        public void back(String val) {
                            if(val.equals("1")) {

                                // setResult hands this intent back with RESULT_OK, and finish then
                                // returns to the caller.
                                Intent intent = new Intent(MyTask.this, MainActivity.class);
                                setResult(RESULT_OK, intent);
                                MyTask.this.finish();
                            }
                        }

                    },R.style.dialog_white);
                    Window dialogWindows = confirmDialog.getWindow();
                    WindowManager.LayoutParams p = new WindowManager.LayoutParams(); //获取对话框当前的参值
                    p.width = WindowManager.LayoutParams.WRAP_CONTENT;//宽度
                    p.height=WindowManager.LayoutParams.WRAP_CONTENT;
                    dialogWindows.setAttributes(p); //设置生效
                    dialogWindows.setGravity(Gravity.CENTER);
                    //设置点击空白处时，隐藏掉dialog显示的内容
                    confirmDialog.setCanceledOnTouchOutside(true);
                    confirmDialog.show();
                }
                else{
                    // Every row counts as approved, so the result is returned without a prompt.
                    Intent intent = new Intent(MyTask.this, MainActivity.class);
                    setResult(RESULT_OK, intent);
                    MyTask.this.finish();
                }
                break;
            case R.id.bt_deldata:
                // Confirms before deleteCompletedWithoutPhotos, which deletes rows outright.
                GpsPromptDialog confirmDialog2 = new GpsPromptDialog(MyTask.this, "请确定是否是删除已上传照片为空的图斑？", new GpsPromptDialog.ResultCallback() {
                    @Override
                    public void back(String val) {
                                if(val.equals("1")){
                                    deleteCompletedWithoutPhotos();
                                }
                    }

                },R.style.dialog_white);
                Window dialogWindows2 = confirmDialog2.getWindow();
                WindowManager.LayoutParams p2 = new WindowManager.LayoutParams(); //获取对话框当前的参值
                p2.width = WindowManager.LayoutParams.WRAP_CONTENT;//宽度
                p2.height=WindowManager.LayoutParams.WRAP_CONTENT;
                dialogWindows2.setAttributes(p2); //设置生效
                dialogWindows2.setGravity(Gravity.CENTER);
                //设置点击空白处时，隐藏掉dialog显示的内容
                confirmDialog2.setCanceledOnTouchOutside(true);
                confirmDialog2.show();
                break;
            case R.id.bt_delphoto:
                // Runs straight away, without a confirmation dialog.
                deleteRecordsWithoutPhotos();
                break;
            case R.id.bt_czdata:
                // On confirmation it first removes duplicates and then resets the state. Each
                // method opens, commits and closes its own database, so if the reset fails the
                // duplicates are still gone.
                GpsPromptDialog confirmDialog = new GpsPromptDialog(MyTask.this, "请确定是否是已核查完毕后变成未核查情况？", new GpsPromptDialog.ResultCallback() {
                    @Override
                    public void back(String val) {
                        if(val.equals("1")){
                            removeDuplicateRecords();
                            resetStateWithoutPhotos();
                        }
                    }

                },R.style.dialog_white);
                Window dialogWindows = confirmDialog.getWindow();
                WindowManager.LayoutParams p = new WindowManager.LayoutParams(); //获取对话框当前的参值
                p.width = WindowManager.LayoutParams.WRAP_CONTENT;//宽度
                p.height=WindowManager.LayoutParams.WRAP_CONTENT;
                dialogWindows.setAttributes(p); //设置生效
                dialogWindows.setGravity(Gravity.CENTER);
                //设置点击空白处时，隐藏掉dialog显示的内容
                confirmDialog.setCanceledOnTouchOutside(true);
                confirmDialog.show();
                break;
            default:
                break;
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.do_task);
        prefs = this.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
        // Overwrites the field's initial value. With no stored code this gives 0, which the
        // download URL cannot handle.
        regionCode = prefs.getInt(LoginActivity.CITY_CODE_KEY, 0);
        // 初始化Toast工具类
        ToastUtil.getInstance().init(this);

        geoHelper = new MapSourceConfig(prefs);

        // Opens the "myDB" database at version 1. Each data method gets its own connection from
        // this helper and closes it.
        dbHelper = new DatabaseHelper(this, "myDB", 1);
        initViews();
        getIntent().getStringExtra("cur_extent");
    }


}
