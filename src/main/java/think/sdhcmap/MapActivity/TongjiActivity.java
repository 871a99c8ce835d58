/*
 * Shows state statistics for map spots read from a local SQLite table as a pie chart, a bar chart
 * and a table of counts. onCreate stores the TYPE extra in the static queryType, which loadSpots
 * maps to a table name, and keeps the loaded list in spots. Each display method recounts spots by
 * STATE 0, 1, 2 and everything else. Each view lists those counts in the order state 2, 1, 0,
 * other, under the labels uploaded, verified, unverified and abnormal state.
 */
package think.sdhcmap.MapActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cynezo.chartlibrary.charts.BarChart;
import com.cynezo.chartlibrary.charts.PieChart;
import com.cynezo.chartlibrary.data.BarEntry;
import com.cynezo.chartlibrary.data.Entry;
import com.rmondjone.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

import think.sdhcmap.R;
import think.sdhcmap.chart.BarChartHelper;
import think.sdhcmap.chart.BarChartStyler;
import think.sdhcmap.chart.PieChartHelper;
import think.sdhcmap.util.MapSpot;

/**
 * Views are injected by ButterKnife in onCreate, and the chart helpers are created from them later
 * in initCharts.
 */
public class TongjiActivity extends Activity {

    @Bind(R.id.bt_back)
    ImageButton btBack;
    @Bind(R.id.chart_tb_pie)
    PieChart chartTbPie;
    PieChartHelper pieHelper;
    @Bind(R.id.chart_tb_bar)
    BarChart chartTbBar;
    BarChartHelper barHelper;
    @Bind(R.id.chart_tb_multibarbar)
    BarChart chartTbMultibarbar;
    BarChartStyler multiBarHelper;
    @Bind(R.id.contentView)
    LinearLayout contentView;


    /**
     * After onCreate this holds the shorter screen side in pixels, with screenHeight holding the
     * raw display height.
     */
    private int screenWidth;//屏幕宽
    private int screenHeight;//屏幕高
    private DatabaseHelper dbHelper;

    private ArrayList<MapSpot> spots;
    private String regionCode = "";
    /**
     * Static, so it is shared by every instance and keeps the last TYPE extra read by any
     * onCreate; loadSpots reads it.
     */
    static int queryType;


    //初始化图表对象
    private void initCharts() {
        // Needs the bound chart views, so ButterKnife.bind must already have run, and the helpers
        // must exist before the show methods below use them.
        pieHelper = new PieChartHelper(this, chartTbPie);
        multiBarHelper = new BarChartStyler(this, chartTbMultibarbar);
        barHelper = new BarChartHelper(this, chartTbBar);
        this.showPieChart();
        this.showBarChart();
    }

    private void showPieChart() {
        ArrayList<String> xValues = new ArrayList<>();
        xValues.add("已上传");
        xValues.add("已核查");
        xValues.add("未核查");
        xValues.add("状态异常");

        int STATE0 = 0;
        int STATE1 = 0;
        int STATE2 = 0;
        int STATEYC = 0;
        MapSpot tempspot;
        // Counting example: STATE values 0, 1, 1, 2, 5 give STATE0=1, STATE1=2, STATE2=1 and
        // STATEYC=1. Any value outside 0 to 2, negative ones included, lands in STATEYC, and a
        // null spots list throws here.
        for (int i = 0; i < spots.size(); i++) {
            tempspot = spots.get(i);
            if (tempspot.getSTATE() == 0)
                STATE0 += 1;
            else if (tempspot.getSTATE() == 1)
                STATE1 += 1;
            else if (tempspot.getSTATE() == 2)
                STATE2 += 1;
            else
                STATEYC += 1;
        }

        ArrayList<Entry> datas = new ArrayList<>();
        // Entries pair by position 0 to 3 with xValues, so the first label shows the STATE 2
        // count, the second STATE 1, the third STATE 0 and the last the remainder; the example
        // above gives slices 1, 2, 1, 1.
        datas.add(new Entry(STATE2, 0));
        datas.add(new Entry(STATE1, 1));
        datas.add(new Entry(STATE0, 2));
        datas.add(new Entry(STATEYC, 3));

        pieHelper.setData(xValues, datas).animateChart();
    }

    private void showBarChart() {
        ArrayList<String> xValues = new ArrayList<>();
        xValues.add("已上传");
        xValues.add("已核查");
        xValues.add("未核查");
        xValues.add("状态异常");

        int STATE0 = 0;
        int STATE1 = 0;
        int STATE2 = 0;
        int STATEYC = 0;
        MapSpot tempspot;
        // Same tally as showPieChart, recomputed from spots, so both must change together if the
        // state rules change.
        for (int i = 0; i < spots.size(); i++) {
            tempspot = spots.get(i);
            if (tempspot.getSTATE() == 0)
                STATE0 += 1;
            else if (tempspot.getSTATE() == 1)
                STATE1 += 1;
            else if (tempspot.getSTATE() == 2)
                STATE2 += 1;
            else
                STATEYC += 1;
        }

        ArrayList<BarEntry> datas = new ArrayList<>();
        // Bar positions 0 to 3 follow the same state order as the pie slices.
        datas.add(new BarEntry(STATE2, 0));
        datas.add(new BarEntry(STATE1, 1));
        datas.add(new BarEntry(STATE0, 2));
        datas.add(new BarEntry(STATEYC, 3));

        barHelper.setData(xValues, datas, "图斑统计").animateChart();
    }

    /**
     * Builds a list of string rows, where row 0 holds the headers and row 1 holds the task name
     * and counts, and lays it out as a table inside contentView.
     */
    private void showTable() {

        //表格数据
        ArrayList<ArrayList<String>> mTableDatas = new ArrayList<>();//通过集合传递表格数据

        //第一个行的数据[列名]
        ArrayList<String> mFirstRow = new ArrayList<String>();
        mFirstRow.add("任务名称");
        mFirstRow.add("已上传");
        mFirstRow.add("已核查");
        mFirstRow.add("未核查");
        mFirstRow.add("状态异常");
        mTableDatas.add(mFirstRow);//表头

        int STATE0 = 0;
        int STATE1 = 0;
        int STATE2 = 0;
        int STATEYC = 0;
        MapSpot tempspot;
        for (int i = 0; i < spots.size(); i++) {
            tempspot = spots.get(i);
            if (tempspot.getSTATE() == 0)
                STATE0 += 1;
            else if (tempspot.getSTATE() == 1)
                STATE1 += 1;
            else if (tempspot.getSTATE() == 2)
                STATE2 += 1;
            else
                STATEYC += 1;
        }

        ArrayList<String> mSecondRow = new ArrayList<String>();
        // The task name comes only from the first spot, so spots must not be empty. The counts
        // follow in the header's column order.
        mSecondRow.add(spots.get(0).getTASKNAME());
        mSecondRow.add(STATE2 + "");
        mSecondRow.add(STATE1 + "");
        mSecondRow.add(STATE0 + "");
        mSecondRow.add(STATEYC + "");
        mTableDatas.add(mSecondRow);//表身

        // Declared final so the refresh and load-more callbacks below can push new rows into the
        // same table.
        final com.rmondjone.locktableview.c lockTable = new com.rmondjone.locktableview.c(this, contentView, mTableDatas);
        Log.e("表格加载开始", "当前线程：" + Thread.currentThread());
        lockTable.b(true)
                .a(true)
                .a(100)
                .b(50)
                .a(1, 60)
                .a(2, 60)
                .h(20)
                .g(60)
                .d(16)
                .c(R.color.table_head)
                .e(R.color.beijin)
                .f(R.color.border_color)
                .j(15)
                .a("")
                .a(new com.rmondjone.locktableview.c.d() {
                    @Override
                    public void a(int x, int y) {
                    }
                })
                .a(new com.rmondjone.locktableview.c.e() {
                    @Override
                    public void a(HorizontalScrollView scrollView) {
                        Log.e("滚动边界", "滚动到最左边");
                    }

                    @Override
                    public void b(HorizontalScrollView scrollView) {
                        Log.e("滚动边界", "滚动到最右边");
                    }
                })
                .a(new com.rmondjone.locktableview.c.c_2() {
                    @Override
                    public void a(XRecyclerView mRecyclerView, final ArrayList<ArrayList<String>> mTableDatas) {
                        // After a 1000 ms delay on the looper of the thread that created the
                        // Handler, the header and summary row are rebuilt from spots and replace
                        // the table data. A pull to refresh therefore always leaves exactly two
                        // rows.
                        Log.e("onRefresh", Thread.currentThread().toString());
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // Shadows the callback's mTableDatas parameter, so the list passed
                                // in is left untouched.
                                ArrayList<ArrayList<String>> mTableDatas = new ArrayList<>();
                                //表格数据
                                ArrayList<String> mFirstRow = new ArrayList<String>();
                                mFirstRow.add("任务名称");
                                mFirstRow.add("已上传");
                                mFirstRow.add("已核查");
                                mFirstRow.add("未核查");
                                mFirstRow.add("状态异常");
                                mTableDatas.add(mFirstRow);//表头

                                int STATE0 = 0;
                                int STATE1 = 0;
                                int STATE2 = 0;
                                int STATEYC = 0;
                                MapSpot tempspot;
                                for (int i = 0; i < spots.size(); i++) {
                                    tempspot = spots.get(i);
                                    if (tempspot.getSTATE() == 0)
                                        STATE0 += 1;
                                    else if (tempspot.getSTATE() == 1)
                                        STATE1 += 1;
                                    else if (tempspot.getSTATE() == 2)
                                        STATE2 += 1;
                                    else
                                        STATEYC += 1;
                                }

                                ArrayList<String> mSecondRow = new ArrayList<String>();
                                mSecondRow.add(spots.get(0).getTASKNAME());
                                mSecondRow.add(STATE2 + "");
                                mSecondRow.add(STATE1 + "");
                                mSecondRow.add(STATE0 + "");
                                mSecondRow.add(STATEYC + "");
                                mTableDatas.add(mSecondRow);//表身

                                lockTable.a(mTableDatas);

                                // Stops the pull-to-refresh indicator once the new rows are in
                                // place.
                                mRecyclerView.refreshComplete();
                            }
                        }, 1000);
                    }

                    @Override
                    public void b(XRecyclerView mRecyclerView, final ArrayList<ArrayList<String>> mTableDatas) {
                        // Each load appends another copy of the summary row while the list holds
                        // at most 60 rows. Starting from the header and one row, 59 loads bring it
                        // to 61 rows, and the next load calls setNoMore instead.
                        Log.e("onLoadMore", Thread.currentThread().toString());
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                int STATE0 = 0;
                                int STATE1 = 0;
                                int STATE2 = 0;
                                int STATEYC = 0;
                                MapSpot tempspot;


                                //延迟1秒 加载数据
                                if (mTableDatas.size() <= 60) {
                                    for (int i = 0; i < spots.size(); i++) {
                                        tempspot = spots.get(i);
                                        if (tempspot.getSTATE() == 0)
                                            STATE0 += 1;
                                        else if (tempspot.getSTATE() == 1)
                                            STATE1 += 1;
                                        else if (tempspot.getSTATE() == 2)
                                            STATE2 += 1;
                                        else
                                            STATEYC += 1;
                                    }

                                    ArrayList<String> mSecondRow = new ArrayList<String>();
                                    mSecondRow.add(spots.get(0).getTASKNAME());
                                    mSecondRow.add(STATE2 + "");
                                    mSecondRow.add(STATE1 + "");
                                    mSecondRow.add(STATE0 + "");
                                    mSecondRow.add(STATEYC + "");
                                    // Appends to the list passed into the callback and then hands
                                    // that same list back to the table.
                                    mTableDatas.add(mSecondRow);//表身

                                    lockTable.a(mTableDatas);
                                } else {
                                    mRecyclerView.setNoMore(true);
                                }
                                // Runs on both branches, so the loading indicator stops whether or
                                // not a row was added.
                                mRecyclerView.loadMoreComplete();
                            }
                        }, 1000);
                    }
                }).a(new com.rmondjone.locktableview.c.a_2() {
            @Override
            public void a(View v, int position) {
                Log.e("点击事件", position + "");
            }
        }).a(new com.rmondjone.locktableview.c.b_2() {
            @Override
            public void a(View v, int position) {
                Log.e("长按事件", position + "");
            }
        }).i(R.color.dashline_color).a();
        // Turning on pull to refresh and load more is what lets the two delayed callbacks above
        // fire.
        lockTable.f().setPullRefreshEnabled(true);
        lockTable.f().setLoadingMoreEnabled(true);
        lockTable.f().setRefreshProgressStyle(4);
        // Diagnostic logging only; nothing here is read back.
        Log.e("每列最大宽度(dp)", lockTable.b().toString());
        Log.e("每行最大高度(dp)", lockTable.c().toString());
        Log.e("表格所有的滚动视图", lockTable.g().toString());
        Log.e("表格头部固定视图(锁列)", lockTable.d().toString());
        Log.e("表格头部固定视图(不锁列)", lockTable.e().toString());
    }


    /*
     * 初始化屏幕参数
     */
    private void initScreenMetrics(){
        // Copies display density and pixel sizes into static fields of a_2. initScreenMetrics runs
        // before showTable builds the table.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        com.rmondjone.locktableview.a_2.c = dm.density;
        com.rmondjone.locktableview.a_2.d = dm.densityDpi;
        com.rmondjone.locktableview.a_2.a = dm.widthPixels;
        com.rmondjone.locktableview.a_2.b = dm.heightPixels;
        com.rmondjone.locktableview.a_2.e = com.rmondjone.locktableview.a_2.b(this.getApplicationContext(), dm.widthPixels);
        com.rmondjone.locktableview.a_2.f = com.rmondjone.locktableview.a_2.b(this.getApplicationContext(),dm.heightPixels);
    }


    /**
     * Reads every row of the table chosen by queryType into MapSpot objects. Each listed column
     * must exist, since getColumnIndex returns -1 for a missing name and the getter then throws.
     */
    public ArrayList<MapSpot> loadSpots(DatabaseHelper dbm) {
        ArrayList<MapSpot> spots = new ArrayList<>();
        SQLiteDatabase db = dbm.getReadableDatabase();
        Cursor cursor;
        String spotstablename = "";
        // Codes 0 to 10 and 20 to 22 each select one table. A missing TYPE extra gives 0 and so
        // selects JCTB.
        if (queryType == 0) {
            spotstablename = "JCTB";
        } else if (queryType == 1) {
            spotstablename = "mapSpotTB";
        } else if (queryType == 2) {
            spotstablename = "gengdi";
        } else if (queryType == 3) {
            spotstablename = "jbnthd";
        } else if (queryType == 4) {
            spotstablename = "jbntgh";
        } else if (queryType == 5) {
            spotstablename = "jbntxzgd";
        } else if (queryType == 6) {
            spotstablename = "jbntgdkx";
        } else if (queryType == 7) {
            spotstablename = "jbntpdkx";
        } else if (queryType == 8) {
            spotstablename = "qydc";
        } else if (queryType == 9) {
            spotstablename = "scqc";
        } else if (queryType == 10) {
            spotstablename = "ssnyd";
        } else if (queryType == 20) {
            spotstablename = "jctb_zg";
        } else if (queryType == 21) {
            spotstablename = "kxtd_zg";
        } else if (queryType == 22) {
            spotstablename = "gengdi_zg";
        }


        // Selects all columns and rows, with no filter or ordering.
        cursor = db.query(spotstablename, null, null, null, null,
                null, null);
        // An empty table yields null rather than an empty list, so the first chart call in
        // onCreate then throws into its catch block.
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return null;
        }
        while (cursor.moveToNext()) {
            MapSpot spot = new MapSpot();
            spot.setTBBH(cursor.getString(cursor.getColumnIndex("TBBH")));// 图斑编号
            spot.setShowString(cursor.getString(cursor
                    .getColumnIndex("showString")));
            spot.setTYPE(cursor.getString(cursor.getColumnIndex("TYPE")));
            spot.setHCSJ(cursor.getString(cursor.getColumnIndex("HCSJ")));
            spot.setSTATE(cursor.getInt(cursor.getColumnIndex("STATE")));
            spot.setBZ(cursor.getString(cursor.getColumnIndex("BZ")));
            spot.setHCR(cursor.getString(cursor.getColumnIndex("HCR")));
            spot.setTASKNAME(cursor.getString(cursor.getColumnIndex("TASKNAME")));
            spots.add(spot);
        }
        // The cursor and database are closed on this path as well as on the empty path above.
        cursor.close();
        db.close();

        return spots;
    }

    /**
     * Finishes the activity; the View parameter lets it serve as a click handler.
     */
    public void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tongji);
        // Must follow setContentView so the bound ids exist in the inflated layout.
        ButterKnife.bind(this);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //锁定屏幕（不受“自动旋转”的影响）
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //设置全屏显示
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Keeps the shorter side of the display size. The lines below overwrite it with the
        // display width and height and again keep the shorter one, so the result is the same
        // minimum.
        this.screenWidth = size.x > size.y ? size.y : size.x;
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        if (screenWidth > screenHeight)
            screenWidth = screenHeight;

        Intent intent = this.getIntent();
        regionCode = intent.getStringExtra("XZQDM");
        // Must be read before loadSpots, which takes the table choice from this static field.
        queryType = intent.getIntExtra("TYPE", 0);
        // Opens database myDB at version 1 through the app's DatabaseHelper.
        dbHelper = new DatabaseHelper(TongjiActivity.this, "myDB", 1);

        // Order matters: spots must be loaded before the charts and table count them, and screen
        // metrics are stored before the table is built. An exception at any step skips the
        // remaining steps and is only logged.
        try {
            spots = this.loadSpots(dbHelper);
            this.initCharts();
            initScreenMetrics();//加载屏幕参数
            showTable();
        } catch (Exception e) {
            Log.d("错误信息：", e.getMessage());
        }

    }

}
