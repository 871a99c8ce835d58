// Stand-in for the chart library (package com.cynezo.chartlibrary.charts), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.cynezo.chartlibrary.components.XAxis;
import com.cynezo.chartlibrary.components.YAxis;
import com.cynezo.chartlibrary.d.b.a_2;
import com.cynezo.chartlibrary.data.Entry;

import java.util.List;

/**
 * Bars of each data set at the x labels, over a y axis from 0 up to the highest value plus the
 * axis' space on top.
 */
public class BarChart extends Chart<com.cynezo.chartlibrary.data.a_2> {
    private XAxis xAxis = new XAxis();

    private YAxis axisLeft = new YAxis();

    private YAxis axisRight = new YAxis();

    private boolean drawBarShadow;

    private boolean drawValueAboveBar = true;

    private int maxVisibleValueCount = 100;

    private boolean pinchZoom;

    private RectF plot = new RectF();

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawBarShadow(boolean drawBarShadow) {
        this.drawBarShadow = drawBarShadow;
    }

    public void setDrawValueAboveBar(boolean drawValueAboveBar) {
        this.drawValueAboveBar = drawValueAboveBar;
    }

    /** Values are written only while the chart has at most this many entries. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /** Kept only: this chart does not zoom. */
    public void setPinchZoom(boolean pinchZoom) {
        this.pinchZoom = pinchZoom;
    }

    public boolean isPinchZoom() {
        return pinchZoom;
    }

    @Override
    protected void legendEntries(List<String> labels, List<Integer> colors) {
        for (int i = 0; i < data.getDataSetCount(); i++) {
            a_2 set = data.getDataSetByIndex(i);
            if (set.getLabel() != null && set.getLabel().length() > 0) {
                labels.add(set.getLabel());
                colors.add(set.getColor(0));
            }
        }
    }

    @Override
    protected int entryIndexAt(float x, float y) {
        int slots = data.getXVals().size();
        if (slots == 0 || !plot.contains(x, y)) {
            return -1;
        }
        int xIndex = (int) ((x - plot.left) / plot.width() * slots);
        a_2 set = data.getDataSetByIndex(0);
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getXIndex() == xIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        float max = 0;
        int entryCount = 0;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            a_2 set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).b());
            }
            entryCount += set.getEntryCount();
        }
        float top = max * (1 + axisLeft.getSpaceTop() / 100f);
        if (top <= 0) {
            top = 1;
        }
        // labels at a round step (1, 2 or 5 times a power of ten), the top raised to a whole step
        float raw = top / (Math.max(2, axisLeft.getLabelCount()) - 1);
        float magnitude = (float) Math.pow(10, Math.floor(Math.log10(raw)));
        float step = raw <= magnitude ? magnitude : raw <= 2 * magnitude ? 2 * magnitude
                : raw <= 5 * magnitude ? 5 * magnitude : 10 * magnitude;
        top = step * (float) Math.ceil(top / step);
        float axisWidth = sp(10) * 4;
        plot.set(area.left + (axisLeft.isEnabled() ? axisWidth : 0), area.top + sp(12),
                area.right - (axisRight.isEnabled() ? axisWidth : 0), area.bottom - sp(14));
        drawYAxis(canvas, axisLeft, top, step, plot.left - dp(4), Paint.Align.RIGHT);
        drawYAxis(canvas, axisRight, top, step, plot.right + dp(4), Paint.Align.LEFT);
        paint.setColor(Color.GRAY);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);

        List<String> xVals = data.getXVals();
        float slot = plot.width() / Math.max(1, xVals.size());
        paint.setTypeface(xAxis.getTypeface());
        paint.setTextSize(sp(10));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        for (int i = 0; i < xVals.size(); i++) {
            canvas.drawText(xVals.get(i), plot.left + slot * (i + 0.5f), plot.bottom + sp(12), paint);
        }
        int sets = data.getDataSetCount();
        for (int s = 0; s < sets; s++) {
            a_2 set = data.getDataSetByIndex(s);
            float space = slot * set.getBarSpace() / 100f;
            float width = (slot - space) / sets;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float left = plot.left + slot * e.getXIndex() + space / 2 + width * s;
                float y = plot.bottom - plot.height() * e.b() / top;
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, plot.top, left + width, plot.bottom, paint);
                }
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, y, left + width, plot.bottom, paint);
                if (entryCount <= maxVisibleValueCount) {
                    String text = valueText(e.b(), e, s, plot);
                    canvas.drawText(text, left + width / 2, drawValueAboveBar ? y - dp(3) : y + sp(12), paint);
                }
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float top, float step, float x, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        for (int i = 0; i * step <= top * 1.0001f; i++) {
            float value = i * step;
            float y = plot.bottom - plot.height() * value / top;
            if (axis.isDrawGridLines()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
            paint.setTypeface(axis.getTypeface());
            paint.setTextSize(sp(10));
            paint.setTextAlign(align);
            paint.setColor(Color.BLACK);
            canvas.drawText(axis.getFormatter() == null ? String.valueOf(value)
                    : axis.getFormatter().a(value, axis), x, y + sp(4), paint);
        }
    }
}
