/*
 * Styles a PieChart once at construction and then loads one data set into it on each setData call.
 * configureChart turns on percentage values, touch rotation, tap highlighting and a marker view,
 * places the legend to the right, and registers this object as the listener. setData colors the
 * entries from ChartColors, clears highlights and invalidates so the chart redraws at once. It
 * returns this so animateChart can be chained.
 */
package think.sdhcmap.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;

import com.cynezo.chartlibrary.animation.Easing;
import com.cynezo.chartlibrary.b.e;
import com.cynezo.chartlibrary.charts.PieChart;
import com.cynezo.chartlibrary.components.Legend;
import com.cynezo.chartlibrary.data.Entry;
import com.cynezo.chartlibrary.data.PieDataSet;
import com.cynezo.chartlibrary.data.m;

import java.util.ArrayList;

import think.sdhcmap.R;
import think.sdhcmap.customview.chart.MyMarkerView;

public class PieChartHelper implements com.cynezo.chartlibrary.listener.c {
    private Context context;

    private PieChart chart;

    private Typeface typeface;

    /**
     * Read only in configureChart, so changing it afterwards has no effect unless configureChart
     * runs again.
     */
    private boolean drawHoleEnabled = false;

    public PieChartHelper(Context c, PieChart chart) {
        this.context = c;
        this.chart = chart;
        typeface = Typeface.createFromAsset(c.getAssets(),
                "OpenSans-Regular.ttf");
        configureChart();
    }

    public PieChartHelper setData(ArrayList<String> xValues, ArrayList<Entry> yValues) {
        // The empty label leaves the data set unnamed.
        PieDataSet dataSet = new PieDataSet(yValues, "");
        dataSet.a(2f);
        dataSet.c(5f);
        // add a lot of colors
        dataSet.a(ChartColors.getColors());
        dataSet.c(20f);
        m data = new m(
                xValues, dataSet);
        data.a(new e());
        data.a(11f);
        data.b(Color.BLUE);
        data.a(typeface);
        // update pie chart
        chart.setData(data);
        // undo all highlights
        chart.highlightValues(null);
        // Forces a redraw so the new data shows without waiting for another layout pass.
        chart.invalidate();
        return this;
    }

    @Override
    public void a(Entry e, int dataSetIndex,
                  com.cynezo.chartlibrary.c.d h) {

    }

    /**
     * The only non-empty listener override; it just logs.
     */
    @Override
    public void a() {
        Log.i("PieChart", "nothing selected");
    }

    public void configureChart() {
        chart.setUsePercentValues(true);
        chart.setDescription("");
        chart.setExtraOffsets(5, 10, 5, 5);
        chart.setDragDecelerationFrictionCoef(0.95f);

        chart.setDrawHoleEnabled(drawHoleEnabled);
        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);

        chart.setHoleRadius(58f);
        chart.setTransparentCircleRadius(61f);

        chart.setDrawCenterText(true);

        chart.setRotationAngle(0);
        // enable rotation of the chart by touch
        chart.setRotationEnabled(true);
        // Together with the listener registered below, taps highlight a slice and reach the
        // overrides above.
        chart.setHighlightPerTapEnabled(true);

        // add a selection listener
        chart.setOnChartValueSelectedListener(this);

        MyMarkerView mv = new MyMarkerView(this.context,
                R.layout.custom_marker_view);
        chart.setMarkerView(mv);

        Legend l = chart.getLegend();
        l.a(Legend.LegendPosition.RIGHT_OF_CHART);
        l.d(7f);
        l.e(0f);
        l.a(0f);
    }

    public void animateChart() {
        // Animates along Y over 1400 milliseconds with quadratic ease-in-out.
        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
    }
}
