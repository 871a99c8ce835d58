/*
 * Styles a BarChart once at construction and then loads one data set into it on each setData call.
 * The constructor loads the OpenSans font from assets, sets valueMode to 0 and runs
 * configureChart. configureChart applies axis, legend and drawing settings and registers this
 * object as the chart's listener, whose two overrides have empty bodies. setData wraps the entries
 * and chartName in a single data set, formats values with EntryValueFormatter(valueMode), and
 * returns this so calls like animateChart can be chained.
 */
package think.sdhcmap.chart;

import android.content.Context;
import android.graphics.Typeface;

import com.cynezo.chartlibrary.charts.BarChart;
import com.cynezo.chartlibrary.components.Legend;
import com.cynezo.chartlibrary.components.XAxis;
import com.cynezo.chartlibrary.components.YAxis;
import com.cynezo.chartlibrary.data.BarEntry;
import com.cynezo.chartlibrary.data.Entry;
import com.cynezo.chartlibrary.data.a_2;
import com.cynezo.chartlibrary.data.b_2;

import java.util.ArrayList;
import java.util.List;

import think.sdhcmap.R;
import think.sdhcmap.customview.chart.AxisValueFormatter;
import think.sdhcmap.customview.chart.EntryValueFormatter;

public class BarChartHelper implements com.cynezo.chartlibrary.listener.c {
    private Context context;

    private BarChart chart;

    private Typeface typeface;

    /**
     * Passed to EntryValueFormatter in setData; only assigned 0 here, so every data set is
     * formatted in mode 0.
     */
    private int valueMode;

    public BarChartHelper(Context c, BarChart chart) {
        this.context = c;
        this.chart = chart;
        // createFromAsset throws a RuntimeException if the font file is absent from assets, which
        // would fail construction.
        typeface = Typeface.createFromAsset(c.getAssets(),
                "OpenSans-Regular.ttf");
        valueMode = 0;
        configureChart();
    }

    public BarChartHelper setData(List<String> xValues, ArrayList<BarEntry> yValues, String chartName) {
        b_2 set1 = new b_2(yValues, chartName);
        set1.a(35f);

        // The list holds only the one data set, so the chart always shows a single series.
        List<com.cynezo.chartlibrary.d.b.a_2> dataSets = new ArrayList<com.cynezo.chartlibrary.d.b.a_2>();
        dataSets.add(set1);

        a_2 data;

        data = new a_2(xValues, dataSets);
        data.a(10f);
        data.a(typeface);
        data.a(new EntryValueFormatter(valueMode));

        // set data
        chart.setData(data);

        return this;
    }

    /**
     * Both listener overrides are empty, so registering this object has no visible effect.
     */
    @Override
    public void a(Entry e, int dataSetIndex,
                  com.cynezo.chartlibrary.c.d h) {

    }

    @Override
    public void a() {
    }

    /**
     * Public and safe to call again, but each call re-registers this object as the listener and
     * reapplies every setting.
     */
    public void configureChart() {
        chart.setOnChartValueSelectedListener(this);

        chart.setDrawBarShadow(false);

        chart.setDrawValueAboveBar(true);

        chart.setDescription("");

        chart.setNoDataText(context.getString(R.string.nodata));

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        chart.setMaxVisibleValueCount(60);

        chart.setPinchZoom(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.a(XAxis.XAxisPosition.BOTTOM);
        xAxis.a(typeface);
        xAxis.a(2);

        // One formatter with 0 is shared by both Y axes so their labels match.
        AxisValueFormatter custom = new AxisValueFormatter(0);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.a(typeface);
        leftAxis.a(8, false);
        leftAxis.a(custom);
        leftAxis.a(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.c(15f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.a(false);
        rightAxis.a(typeface);
        rightAxis.a(8, false);
        rightAxis.a(custom);
        rightAxis.c(15f);

        Legend l = chart.getLegend();
        l.a(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.a(Legend.LegendForm.SQUARE);
        l.c(9f);
        l.b(11f);
        l.d(4f);
    }

    /**
     * Animates the bars along Y over 3000 milliseconds.
     */
    public void animateChart() {
        chart.animateY(3000);
    }
}
