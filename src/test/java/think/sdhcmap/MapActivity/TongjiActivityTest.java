/*
 * Checks the statistics screen, which counts one spot type's table rows by STATE and shows them in
 * a pie chart, a bar chart and a scrolling table. Each test fills tables through insertSpots and
 * opens the screen through open or through MainActivity's button. It then reads what the charts
 * draw via a recording Canvas, or what the table's TextViews hold. With states 0, 0, 1, 2, 5 the
 * expected counts are 已上传 1 (STATE 2), 已核查 1 (STATE 1), 未核查 2 (STATE 0) and 状态异常 1 (any other
 * state), which is 20 %, 20 %, 40 % and 20 % of five.
 */
package think.sdhcmap.MapActivity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynezo.chartlibrary.charts.BarChart;
import com.cynezo.chartlibrary.charts.PieChart;
import com.cynezo.chartlibrary.components.Legend;
import com.cynezo.chartlibrary.data.Entry;
import com.rmondjone.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;
import think.sdhcmap.R;
import think.sdhcmap.Stand;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The statistics screen: counts of the type's spots by state in two charts and the lock table. */
@RunWith(RobolectricTestRunner.class)
public class TongjiActivityTest {
    /**
     * Task name written into every inserted row and expected as the table's first data cell.
     */
    private static final String TASK = "全天候遥感核查";

    /** Spot rows of one state each, with the columns MainActivity's download writes. */
    private static void insertSpots(String table, int... states) {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "myDB", 1).getWritableDatabase();
        for (int i = 0; i < states.length; i++) {
            ContentValues values = new ContentValues();
            // Spot numbers differ only by index (370102JC0000, 370102JC0001, ...), so rows stay
            // unique past ten as well.
            values.put("TBBH", "370102JC000" + i);
            values.put("XZQDM", "370102");
            // One small shape shared by every row; only the counts matter here.
            values.put("SHAPE", "POLYGON((117.05 36.65,117.06 36.65,117.06 36.66,117.05 36.65))");
            values.put("showString", "图斑编号:370102JC000" + i);
            // states[i] sets row i's STATE, so the array's length is the row count.
            values.put("STATE", states[i]);
            values.put("TASKNAME", TASK);
            db.insert(table, null, values);
        }
        db.close();
    }

    /** The screen started with the extras MainActivity's 统计 button gives. */
    private static TongjiActivity open(int type) {
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(TongjiActivity.class, new Intent(context, TongjiActivity.class)
                .putExtra("XZQDM", "370102").putExtra("TYPE", type)).setup().get();
    }

    /** The texts a chart writes when drawn, in drawing order. */
    private static List<String> drawnTexts(View chart) {
        final List<String> texts = new ArrayList<>();
        // The Canvas subclass records each drawText call instead of painting; the bitmap takes the
        // chart's laid-out size, which must be non-zero for createBitmap.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** The texts of all TextViews under a view, in layout order. */
    private static List<String> texts(View view, List<String> into) {
        // Depth-first walk: a TextView adds its text, a group recurses into its children in index
        // order, and other views add nothing.
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** Scrolls the table's list to its end and lets it stop there, which asks for more rows. */
    private static void scrollToEnd(XRecyclerView list) {
        // Jumps to the last adapter position, and idling lets layout settle before the
        // scroll-state call.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Reporting the idle scroll state at the end is what makes the list ask for more rows.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // idleFor one second also runs main-looper work posted with up to a second's delay, such
        // as the appended rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Header cells followed by the single count row for states 0, 0, 1, 2, 5.
     */
    private static final List<String> TABLE = Arrays.asList("任务名称", "已上传", "已核查", "未核查", "状态异常", TASK, "1", "1", "2", "1");

    @Test
    public void mapScreenOpensPieChartOfStateSharesInPercent() throws Exception {
        StubServer server = Stand.start();
        try {
            insertSpots("JCTB", 0, 0, 1, 2, 5);
            // Preferences MainActivity reads: city 370102, check type 0 with TASK as its name, and
            // 370102getted set true.
            RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                    .putInt(LoginActivity.CITY_CODE_KEY, 370102).putInt("checkType", 0)
                    .putString("checkTypeStr", TASK).putBoolean("370102getted", true).commit();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The intent MainActivity starts is reused, so the screen gets exactly the extras that
            // MainActivity sends.
            main.findViewById(R.id.bt_tongji).performClick();
            TongjiActivity activity = Robolectric.buildActivity(TongjiActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            // legend labels, then each slice's share: 已上传 STATE 2, 已核查 1, 未核查 0, 状态异常 the rest
            assertEquals(Arrays.asList("已上传", "已核查", "未核查", "状态异常", "20.0 %", "20.0 %", "40.0 %", "20.0 %"),
                    drawnTexts(activity.chartTbPie));
        } finally {
            // Stopped in finally so a failing assert does not leave the stub server running.
            server.stop();
        }
    }

    @Test
    public void barChartShowsCountsUnderItsTitle() {
        insertSpots("JCTB", 0, 0, 1, 2, 5);
        List<String> texts = drawnTexts(open(0).chartTbBar);
        // The title is drawn first; the last eight texts are the four labels followed by each
        // bar's count.
        assertEquals("图斑统计", texts.get(0));
        assertEquals(Arrays.asList("已上传", "已核查", "未核查", "状态异常", "1", "1", "2", "1"),
                texts.subList(texts.size() - 8, texts.size()));
    }

    @Test
    public void thirdChartIsStyled() {
        insertSpots("JCTB", 0, 1);
        BarChart third = open(0).chartTbMultibarbar;
        assertEquals(Legend.LegendPosition.ABOVE_CHART_RIGHT, third.getLegend().getPosition());
        assertNotNull(third.getLegend().getTypeface());
        assertFalse(third.getAxisRight().isEnabled());
        // 1234.56 formats as "1,235", rounded to a whole number with a thousands separator, and
        // the marker view shows the same text.
        assertEquals("1,235", third.getAxisLeft().getFormatter().a(1234.56f, third.getAxisLeft()));
        third.getMarkerView().refreshContent(new Entry(1234.56f, 0), null);
        assertEquals("1,235", ((TextView) third.getMarkerView().findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void tableShowsHeaderAndCounts() {
        insertSpots("JCTB", 0, 0, 1, 2, 5);
        assertEquals(TABLE, texts(open(0).contentView, new ArrayList<String>()));
    }

    @Test
    public void pullToRefreshRebuildsTable() {
        insertSpots("JCTB", 0, 0, 1, 2, 5);
        TongjiActivity activity = open(0);
        // The third child of contentView is the table's list.
        XRecyclerView list = (XRecyclerView) activity.contentView.getChildAt(2);
        scrollToEnd(list);
        // Each scroll to the end appends one row, so 1 + 2 = 3.
        scrollToEnd(list);
        assertEquals(3, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // 100 dp in pixels; the gesture drags that far down from the top to start a refresh.
        float pull = list.getResources().getDisplayMetrics().density * 100;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 25, MotionEvent.ACTION_MOVE, 10, pull, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, pull, 0));
        assertTrue(list.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(list.isRefreshing());
        // The refresh drops the appended rows, leaving the single count row under the header, as
        // at the start.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(TABLE, texts(activity.contentView, new ArrayList<String>()));
    }

    @Test
    public void loadMoreAppendsCountRowsUntilSixtyRows() {
        insertSpots("JCTB", 0, 0, 1, 2, 5);
        TongjiActivity activity = open(0);
        XRecyclerView list = (XRecyclerView) activity.contentView.getChildAt(2);
        // Scrolls until the list reports no more, capped at 100 rounds so the test ends even if it
        // never does.
        for (int i = 0; i < 100 && !list.isNoMore(); i++) {
            scrollToEnd(list);
        }
        assertTrue(list.isNoMore());
        assertFalse(list.isLoadingMore());
        // 60 rows: the initial row plus 59 appended.
        assertEquals(60, list.getAdapter().getItemCount());
        scrollToEnd(list);
        // A scroll after noMore adds nothing.
        assertEquals(60, list.getAdapter().getItemCount());
        List<String> shown = texts(activity.contentView, new ArrayList<String>());
        // The last five texts match the first count row, so appended rows repeat the same counts.
        assertEquals(TABLE.subList(5, 10), shown.subList(shown.size() - 5, shown.size()));
    }

    @Test
    public void backFinishes() {
        insertSpots("JCTB", 0);
        TongjiActivity activity = open(0);
        activity.findViewById(R.id.bt_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyTableLeavesScreenOpenWithoutData() {
        TongjiActivity activity = open(0);
        assertFalse(activity.isFinishing());
        assertNull(activity.chartTbPie.getData());
        // With no rows the bar chart draws only the nodata string, and the table adds no child
        // views.
        assertEquals(Arrays.asList(activity.getString(R.string.nodata)), drawnTexts(activity.chartTbBar));
        assertEquals(0, activity.contentView.getChildCount());
    }

    @Test
    public void eachTypeCountsTheTableMainActivityFills() {
        // Tables and types pair by index, so tables[i] is the table that type types[i] should
        // count.
        String[] tables = {"JCTB", "mapSpotTB", "gengdi", "jbnthd", "jbntgh", "jbntxzgd", "jbntgdkx", "jbntpdkx",
                "qydc", "scqc", "ssnyd", "jctb_zg", "kxtd_zg", "gengdi_zg"};
        int[] types = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 20, 21, 22};
        for (int i = 0; i < tables.length; i++) {
            // Table i gets i + 1 rows, all with STATE 1, so each type's count is distinct and a
            // type that reads the wrong table fails.
            int[] states = new int[i + 1];
            Arrays.fill(states, 1);
            insertSpots(tables[i], states);
        }
        for (int i = 0; i < types.length; i++) {
            PieChart pie = open(types[i]).chartTbPie;
            // Entry 1 of the pie's first data set is the 已核查 slice, second in legend order, and
            // its value must equal i + 1.
            assertEquals("type " + types[i], i + 1, pie.getData().getDataSetByIndex(0).getEntryForIndex(1).b(), 0);
        }
    }
}
