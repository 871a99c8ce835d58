/*
 * Lists the map spots of one task from a local SQLite table and lets the user narrow them by state
 * and by text. onCreate reads the table type, region code, task name and, for types 8 to 10, an
 * approval filter from the intent. querySpots then fills the shared allSpots list, which showSpots
 * binds to the ListView through a new ListAdapter. Choosing another spinner state runs the query
 * again, typing in the search box filters allSpots in memory without touching the database, and
 * refreshSpot repeats the query for the current state.
 */
package think.sdhcmap.MapActivity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cynezo.ssyxmap.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import think.sdhcmap.R;
import think.sdhcmap.adapter.ListAdapter;
import think.sdhcmap.util.MapSpot;

public class SpotList extends Activity implements SearchView.OnQueryTextListener {
    Spinner spinner;
    ListAdapter adapter;
    private ListView listView;
    DatabaseHelper dbHelper;
    private SearchView searchView;
    List<MapSpot> currentSpots;
    /**
     * The STATE value to match; it equals the spinner position and starts at 0.
     */
    private int stateFilter = 0;
    private int type = 0;//图斑类型
    /**
     * Matched against XZQDM as decimal text, so 100 becomes "100".
     */
    private int regionCode = 0;
    private String taskName = "";
    /**
     * The APPROVE value to match; it is only read for types 8, 9 and 10, and null, empty or "-1"
     * means no approval filter.
     */
    private String approveFilter = "";
    /**
     * Rows from the last query that returned data; filterSpots searches this list, and querySpots
     * clears and refills it in place.
     */
    List<MapSpot> allSpots = new ArrayList<>();
    /**
     * Every type's table must have these six columns, or the query throws.
     */
    String[] queryColumns = new String[]{"TBBH", "showString", "STATE", "APPROVE", "TASKNAME", "XZQDM"};

    /**
     * Picks the table for type, queries the rows matching stateFilter, regionCode and taskName
     * (plus APPROVE for types 8 to 10 when it is set) and rebuilds allSpots from them. It returns
     * allSpots itself, never null. An empty result leaves allSpots empty and shows a warning, and
     * in that case currentSpots keeps its earlier list.
     */
    private List<MapSpot> querySpots(final int i) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        String tableName = "";
        if (type == 0) {
            tableName = "JCTB";
        } else if (type == 1) {
            tableName = "mapSpotTB";
        } else if (type == 2) {
            tableName = "gengdi";
        } else if (type == 3) {
            tableName = "jbnthd";
        } else if (type == 4) {
            tableName = "jbntgh";
        } else if (type == 5) {
            tableName = "jbntxzgd";
        } else if (type == 6) {
            tableName = "jbntgdkx";
        } else if (type == 7) {
            tableName = "jbntpdkx";
        } else if (type == 8) {
            tableName = "qydc";
        } else if (type == 9) {
            tableName = "scqc";
        } else if (type == 10) {
            tableName = "ssnyd";
        } else if (type == 20) {
            tableName = "jctb_zg";
        } else if (type == 21) {
            tableName = "kxtd_zg";
        } else if (type == 22) {
            tableName = "gengdi_zg";
        }
        if (type == 8 || type == 9 || type == 10) {
            if (approveFilter == null || approveFilter.equals("") || approveFilter.equals("-1")) {
                String conditionString = "STATE=?" + " and " + "XZQDM=?" + " and " + "TASKNAME=?";
                String conditionValue[] = new String[]{stateFilter + "", regionCode + "", taskName};
                cursor = db.query(tableName, queryColumns, conditionString, conditionValue, null, null, null, null);
            } else {
                String conditionString = "STATE=?" + " and " + "XZQDM=?" + " and " + "TASKNAME=?" + " and " + "APPROVE=?";
                String conditionValue[] = new String[]{stateFilter + "", regionCode + "", taskName, approveFilter};
                cursor = db.query(tableName, queryColumns, conditionString, conditionValue, null, null, null, null);
            }
        } else {
            String conditionString = "STATE=?" + " and " + "XZQDM=?" + " and " + "TASKNAME=?";
            String conditionValue[] = new String[]{stateFilter + "", regionCode + "", taskName};
            cursor = db.query(tableName, queryColumns, conditionString, conditionValue, null, null, null, null);
        }


        // Clearing first means an empty result also empties the list object the adapter may
        // already be showing.
        allSpots.clear();
        if (cursor.getCount() == 0) {
            ToastUtil.showWarn("没有图斑数据!");
            cursor.close();
            db.close();
        } else {
            while (cursor.moveToNext()) {
                MapSpot spot = new MapSpot();
                spot.setTBBH(cursor.getString(cursor.getColumnIndex("TBBH")));
                spot.setShowString(cursor.getString(cursor.getColumnIndex("showString")));
                spot.setSTATE(cursor.getInt(cursor.getColumnIndex("STATE")));
                spot.setApprove(cursor.getString(cursor.getColumnIndex("APPROVE")));
                spot.setXZQDM(cursor.getString(cursor.getColumnIndex("XZQDM")));
                // The numeric type is stored on each spot as text, so type 9 becomes "9".
                spot.setTYPE(Integer.toString(type));
                allSpots.add(spot);
            }
            cursor.close();
            db.close();
            currentSpots = allSpots;

        }
        return allSpots;
    }

    /**
     * 初始化spinner, 即spinner中的数据格式
     */
    private void initSpinner() {
        spinner = (Spinner) findViewById(R.id.sp_select);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, MainActivity.stateLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The selected item's view is restyled on every selection so the closed spinner
                // shows white, centred, 15sp text.
                TextView v = (TextView) view;
                v.setTextColor(Color.WHITE);
                v.setTextSize(15);
                v.setGravity(Gravity.CENTER_HORIZONTAL);
                // Only a change of position runs a new query, so the first callback at position 0,
                // which equals the starting stateFilter, runs none.
                if (stateFilter != position) {
                    stateFilter = position;
                    showSpots(querySpots(position));
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Keeps each spot whose TBBH or showString contains filter, in allSpots order, and checks
     * showString only when TBBH has no match. For example, filter "12" on TBBH "A12" gives index
     * 1, so the spot is kept. An empty filter gives index 0 for every spot, so all spots are kept.
     */
    public List<MapSpot> filterSpots(String filter) {
        List<MapSpot> filteredSpots = new ArrayList<>();
        int index = -1;
        for (int i = 0; i < allSpots.size(); i++) {
            index = allSpots.get(i).getTBBH().indexOf(filter);
            if (index == -1) {
                index = allSpots.get(i).getShowString().indexOf(filter);
            }
            if (index != -1) {
                filteredSpots.add(allSpots.get(i));
            }
        }
        return filteredSpots;
    }

    /**
     * 填充列表显示
     *
     * @param spots
     */
    public void showSpots(List<MapSpot> spots) {
        // A new adapter is built on each call instead of updating the old one.
        adapter = new ListAdapter(SpotList.this, spots);
        listView.setAdapter(adapter);
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spot_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // ToastUtil is set up before any warning that querySpots may show.
        ToastUtil.getInstance().init(this);
        listView = (ListView) findViewById(R.id.lv_spot);
        dbHelper = new DatabaseHelper(this, "myDB", 1);
        searchView = (SearchView) findViewById(R.id.searchView1);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        // initSpinner runs before the extras are read, while stateFilter is still 0.
        initSpinner();
        int checkState = this.getIntent().getIntExtra("checkState", 0);
        // A missing "type" gives -1, which skips the query and only shows a warning.
        type = this.getIntent().getIntExtra("type", -1);
        regionCode = this.getIntent().getIntExtra("xzqdm", 0);
        taskName = this.getIntent().getStringExtra("taskname");
        if (type == -1) {
            ToastUtil.showWarn("没有图斑数据!");

        } else {
            if (type == 8 || type == 9 || type == 10) {
                approveFilter = this.getIntent().getStringExtra("tbstate");
            }
            // querySpots(0) filters by stateFilter, which is still 0 here; setSelection then fires
            // the spinner listener, which queries again when checkState is not 0.
            if (querySpots(0) == null) {
                ToastUtil.showWarn("没有图斑数据!");

            } else {
                showSpots(querySpots(0));
                spinner.setSelection(checkState, true);
            }
        }

    }

    @Override
    public boolean onQueryTextChange(String data) {
        // Filtering always starts from allSpots, so deleting characters widens the list again;
        // returning false leaves SearchView's default handling in place.
        currentSpots = filterSpots(data);
        showSpots(currentSpots);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submitting does nothing extra, because the list is already filtered while typing.
        return false;
    }

    /**
     * Reads the database again for the current state and shows every result, dropping any
     * search-text filtering until the text changes again.
     */
    public void refreshSpot(View view){
        showSpots(querySpots(stateFilter));
    }

}
