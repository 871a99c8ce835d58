// Stand-in for the chart library (package com.cynezo.chartlibrary.charts), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.cynezo.chartlibrary.animation.Easing;
import com.cynezo.chartlibrary.c.d;
import com.cynezo.chartlibrary.components.Legend;
import com.cynezo.chartlibrary.components.MarkerView;
import com.cynezo.chartlibrary.d.b.IDataSet;
import com.cynezo.chartlibrary.data.ChartData;
import com.cynezo.chartlibrary.data.Entry;
import com.cynezo.chartlibrary.listener.c;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart view: keeps its data and settings, draws the data (subclasses), the legend, the
 * description and the marker of the value selected by a tap.
 */
public abstract class Chart<D extends ChartData<? extends IDataSet>> extends View {
    protected D data;

    protected Legend legend = new Legend();

    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String description = "";

    private String noDataText = "No chart data available.";

    private c selectionListener;

    private MarkerView markerView;

    private d[] highlighted;

    private float touchX, touchY;

    private boolean highlightPerTapEnabled = true;

    private int animationDuration;

    private Easing.EasingOption easing;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(D data) {
        this.data = data;
        invalidate();
    }

    public D getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setNoDataText(String noDataText) {
        this.noDataText = noDataText;
    }

    public String getNoDataText() {
        return noDataText;
    }

    public void setOnChartValueSelectedListener(c listener) {
        selectionListener = listener;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public MarkerView getMarkerView() {
        return markerView;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    /** Marks these values as selected (null: none) and fills the marker for the first. */
    public void highlightValues(d[] highs) {
        highlighted = highs == null || highs.length == 0 ? null : highs;
        if (highlighted != null && markerView != null) {
            markerView.refreshContent(entryFor(highlighted[0]), highlighted[0]);
        }
        invalidate();
    }

    public d[] getHighlighted() {
        return highlighted;
    }

    /** Kept only: the chart is drawn at once. */
    public void animateY(int durationMillis) {
        animateY(durationMillis, null);
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        animationDuration = durationMillis;
        this.easing = easing;
        invalidate();
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    public Easing.EasingOption getEasing() {
        return easing;
    }

    /** Index of the entry of data set 0 at this point, or -1. */
    protected abstract int entryIndexAt(float x, float y);

    /** Draws the data in the area. */
    protected abstract void drawData(Canvas canvas, RectF area);

    /** The legend's labels and colours. */
    protected abstract void legendEntries(List<String> labels, List<Integer> colors);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!highlightPerTapEnabled || data == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchX = event.getX();
            touchY = event.getY();
            int index = entryIndexAt(touchX, touchY);
            if (index < 0) {
                highlightValues(null);
                if (selectionListener != null) {
                    selectionListener.a();
                }
            } else {
                d h = new d(data.getDataSetByIndex(0).getEntryForIndex(index).getXIndex(), 0);
                highlightValues(new d[]{h});
                if (selectionListener != null) {
                    selectionListener.a(entryFor(h), 0, h);
                }
            }
        }
        return true;
    }

    private Entry entryFor(d h) {
        IDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getXIndex() == h.getXIndex()) {
                return set.getEntryForIndex(i);
            }
        }
        return null;
    }

    /** A value as the data's formatter writes it, with the paint set for value text. */
    protected String valueText(float value, Entry e, int dataSetIndex, RectF area) {
        paint.setTypeface(data.getValueTypeface());
        paint.setTextSize(sp(data.getValueTextSize()));
        paint.setColor(data.getValueTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        if (data.getValueFormatter() == null) {
            return String.valueOf(value);
        }
        return data.getValueFormatter().a(value, e, dataSetIndex, new com.cynezo.chartlibrary.g.h(area));
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    protected float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTypeface(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        if (data == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(sp(12));
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        RectF area = new RectF(getPaddingLeft() + dp(5), getPaddingTop() + dp(5),
                getWidth() - getPaddingRight() - dp(5), getHeight() - getPaddingBottom() - dp(5));
        drawLegend(canvas, area);
        if (description.length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(sp(9));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, area.right, area.bottom, paint);
            area.bottom -= sp(12);
        }
        drawData(canvas, area);
        if (highlighted != null && markerView != null) {
            markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            canvas.save();
            canvas.translate(touchX + markerView.getXOffset(touchX), touchY + markerView.getYOffset(touchY));
            markerView.draw(canvas);
            canvas.restore();
        }
    }

    /** Draws the legend at its place and takes its room from the area. */
    private void drawLegend(Canvas canvas, RectF area) {
        List<String> labels = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();
        legendEntries(labels, colors);
        if (labels.isEmpty()) {
            return;
        }
        paint.setTypeface(legend.getTypeface());
        paint.setTextSize(sp(legend.getTextSize()));
        paint.setTextAlign(Paint.Align.LEFT);
        float form = dp(legend.getFormSize());
        float gap = dp(4);
        float lineHeight = Math.max(form, paint.getTextSize()) + dp(legend.getYEntrySpace()) + gap;
        float offset = dp(legend.getYOffset());
        boolean column = legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART;
        float widest = 0;
        float rowWidth = 0;
        for (String label : labels) {
            float w = form + gap + paint.measureText(label);
            widest = Math.max(widest, w);
            rowWidth += w + dp(legend.getXEntrySpace());
        }
        float x;
        float y;
        if (column) {
            x = area.right - widest;
            y = area.top + (area.height() - lineHeight * labels.size()) / 2;
            area.right = x - gap;
        } else if (legend.getPosition() == Legend.LegendPosition.ABOVE_CHART_RIGHT) {
            x = area.right - rowWidth;
            y = area.top + offset;
            area.top += lineHeight + offset;
        } else {
            x = area.left;
            y = area.bottom - lineHeight - offset;
            area.bottom = y;
        }
        for (int i = 0; i < labels.size(); i++) {
            paint.setColor(colors.get(i));
            canvas.drawRect(x, y + (lineHeight - form) / 2, x + form, y + (lineHeight + form) / 2, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(labels.get(i), x + form + gap, y + (lineHeight + paint.getTextSize()) / 2 - dp(1), paint);
            if (column) {
                y += lineHeight;
            } else {
                x += form + gap + paint.measureText(labels.get(i)) + dp(legend.getXEntrySpace());
            }
        }
    }
}
