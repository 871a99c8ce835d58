/*
 * Formats a float for display with grouping separators and a fixed count of decimals, ignoring the
 * YAxis argument. The pattern is chosen once in the constructor and reused on every call to a.
 */
package think.sdhcmap.customview.chart;

import com.cynezo.chartlibrary.b.h;
import com.cynezo.chartlibrary.components.YAxis;

import java.text.DecimalFormat;

/**
 * 自定义坐标轴数字格式类
 */

public class AxisValueFormatter implements h {

    private DecimalFormat decimalFormat;

    public AxisValueFormatter() {
        decimalFormat = new DecimalFormat("###,###,###,##0.0");
    }

    /**
     * Only 0 and 1 are special cases; any other value, including negatives, gives two decimals,
     * e.g. 1234.567 prints as 1,235 with 0 and 1,234.57 with 2.
     */
    public AxisValueFormatter(int decimalLength) {
        if(decimalLength == 0)
            decimalFormat = new DecimalFormat("###,###,###,##0");
        else if(decimalLength == 1)
            decimalFormat = new DecimalFormat("###,###,###,##0.0");
        else
            decimalFormat = new DecimalFormat("###,###,###,##0.00");
    }

    @Override
    public String a(float value, YAxis yAxis) {
        return decimalFormat.format(value);
    }
}
