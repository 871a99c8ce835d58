/*
 * Applies visual settings to a BarChart without loading any data: font, marker view, legend and
 * axis formatters. The constructor sets markerType and decimals to 0 before configureStyle reads
 * them, so the marker and both formatters use 0. showRightAxis is not assigned anywhere in this
 * class, so it keeps its default false and the right axis takes the else branch. The two listener
 * overrides have empty bodies.
 */
package think.sdhcmap.chart;

import android.content.Context;
import android.graphics.Typeface;

import com.cynezo.chartlibrary.charts.BarChart;
import com.cynezo.chartlibrary.components.Legend;
import com.cynezo.chartlibrary.components.XAxis;
import com.cynezo.chartlibrary.components.YAxis;
import com.cynezo.chartlibrary.data.Entry;

import think.sdhcmap.R;
import think.sdhcmap.customview.chart.AxisValueFormatter;
import think.sdhcmap.customview.chart.MyMarkerView;

public class BarChartStyler implements com.cynezo.chartlibrary.listener.c {
    private Context context;

    private BarChart chart;

    private Typeface typeface;

    private int decimals, markerType;

    private boolean showRightAxis;

    public BarChartStyler(Context c, BarChart chart) {
        this.context = c;
        this.chart = chart;
        typeface = Typeface.createFromAsset(c.getAssets(),
                "OpenSans-Regular.ttf");
        // Assigned before configureStyle because that method reads them when building the marker
        // and formatters.
        markerType = 0;
        decimals = 0;
        configureStyle();
    }

    @Override
    public void a(Entry e, int i, com.cynezo.chartlibrary.c.d h) {
    }

    @Override
    public void a() {
    }

    public void configureStyle() {
        chart.setOnChartValueSelectedListener(this);

        chart.setDescription("");
        chart.setPinchZoom(false);
        chart.setDrawBarShadow(false);

        MyMarkerView mv = new MyMarkerView(this.context,
                R.layout.custom_marker_view, this.markerType);
        chart.setMarkerView(mv);

        Legend l = chart.getLegend();
        l.a(Legend.LegendPosition.ABOVE_CHART_RIGHT);
        l.a(typeface);
        l.a(0f);
        l.e(0f);
        l.b(8f);

        XAxis xAxis = chart.getXAxis();
        xAxis.a(typeface);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.a(typeface);
        leftAxis.a(new AxisValueFormatter(decimals));
        leftAxis.c(30f);

        // With showRightAxis false, as it always is in this class, only the second branch runs.
        if (showRightAxis) {
            YAxis rightAxis = chart.getAxisRight();
            rightAxis.a(typeface);
            rightAxis.a(new AxisValueFormatter(decimals));
            rightAxis.c(30f);
        } else {
            YAxis rightAxis = chart.getAxisRight();
            rightAxis.b(false);
        }
    }
}
