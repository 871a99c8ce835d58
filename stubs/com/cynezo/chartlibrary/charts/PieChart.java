// Stand-in for the chart library (package com.cynezo.chartlibrary.charts), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.cynezo.chartlibrary.data.Entry;
import com.cynezo.chartlibrary.data.PieDataSet;

import java.util.List;

/**
 * One slice per entry of the data set, sized by its share of the sum, starting at the rotation
 * angle; values are written as percentages when setUsePercentValues(true).
 */
public class PieChart extends Chart<com.cynezo.chartlibrary.data.m> {
    private boolean usePercentValues;

    private float[] extraOffsets = new float[4];

    private float dragDecelerationFrictionCoef = 0.9f;

    private boolean drawHoleEnabled = true;

    private int transparentCircleColor = Color.WHITE;

    private int transparentCircleAlpha = 100;

    private float holeRadius = 50f;

    private float transparentCircleRadius = 55f;

    private boolean drawCenterText = true;

    private float rotationAngle = 270f;

    private boolean rotationEnabled = true;

    private RectF circle = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    /** Extra space (dp) left, top, right, bottom. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets = new float[]{left, top, right, bottom};
    }

    /** Kept only: the chart is not spun by a drag. */
    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHoleEnabled = enabled;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** Kept only: no centre text is given. */
    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /** Kept only: the chart is not spun by a drag. */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public boolean isDrawHoleEnabled() {
        return drawHoleEnabled;
    }

    @Override
    protected void legendEntries(List<String> labels, List<Integer> colors) {
        PieDataSet set = data.getDataSetByIndex(0);
        List<String> xVals = data.getXVals();
        for (int i = 0; i < set.getEntryCount(); i++) {
            int xIndex = set.getEntryForIndex(i).getXIndex();
            if (xIndex < xVals.size()) {
                labels.add(xVals.get(xIndex));
                colors.add(set.getColor(i));
            }
        }
    }

    @Override
    protected int entryIndexAt(float x, float y) {
        float dx = x - circle.centerX();
        float dy = y - circle.centerY();
        PieDataSet set = data.getDataSetByIndex(0);
        float sum = set.getYValueSum();
        if (sum <= 0 || Math.sqrt(dx * dx + dy * dy) > circle.width() / 2) {
            return -1;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle;
        angle = ((angle % 360) + 360) % 360;
        float start = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            start += set.getEntryForIndex(i).b() / sum * 360f;
            if (angle < start) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        area.left += dp(extraOffsets[0]);
        area.top += dp(extraOffsets[1]);
        area.right -= dp(extraOffsets[2]);
        area.bottom -= dp(extraOffsets[3]);
        float radius = Math.max(0, Math.min(area.width(), area.height()) / 2);
        circle.set(area.centerX() - radius, area.centerY() - radius, area.centerX() + radius,
                area.centerY() + radius);
        PieDataSet set = data.getDataSetByIndex(0);
        float sum = set.getYValueSum();
        if (sum <= 0) {
            return;
        }
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = set.getEntryForIndex(i).b() / sum * 360f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(i));
            canvas.drawArc(circle, angle, sweep, true, paint);
            if (set.getSliceSpace() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(set.getSliceSpace()));
                paint.setColor(Color.WHITE);
                canvas.drawArc(circle, angle, sweep, true, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            angle += sweep;
        }
        if (drawHoleEnabled) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(circle.centerX(), circle.centerY(), radius * transparentCircleRadius / 100f, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(circle.centerX(), circle.centerY(), radius * holeRadius / 100f, paint);
        }
        angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float sweep = e.b() / sum * 360f;
            if (e.b() > 0) {
                double middle = Math.toRadians(angle + sweep / 2);
                float r = drawHoleEnabled ? radius * (1 + holeRadius / 100f) / 2 : radius * 0.65f;
                String text = valueText(usePercentValues ? e.b() / sum * 100f : e.b(), e, 0, circle);
                canvas.drawText(text, circle.centerX() + (float) Math.cos(middle) * r,
                        circle.centerY() + (float) Math.sin(middle) * r, paint);
            }
            angle += sweep;
        }
    }
}
