/*
 * Formats a float value with grouping separators and zero, one or two decimals. The entry, data
 * set index and handler arguments are ignored, so every point shows only its formatted number.
 */
package think.sdhcmap.customview.chart;

import com.cynezo.chartlibrary.b.f;
import com.cynezo.chartlibrary.data.Entry;
import com.cynezo.chartlibrary.g.h;

import java.text.DecimalFormat;

/**
 * 自定义拐点处数字格式类
 */

public class EntryValueFormatter implements f {

    private DecimalFormat decimalFormat;

    public EntryValueFormatter() {
        decimalFormat = new DecimalFormat("###,###,###,##0.0");
    }

    /**
     * Only 0 and 1 are special cases; anything else gives two decimals, e.g. 0.5 prints as 0 with
     * 0 (half-even rounding), 0.5 with 1 and 0.50 with 2.
     */
    public EntryValueFormatter(int decimalLength) {
        if(decimalLength == 0)
            decimalFormat = new DecimalFormat("###,###,###,##0");
        else if(decimalLength == 1)
            decimalFormat = new DecimalFormat("###,###,###,##0.0");
        else
            decimalFormat = new DecimalFormat("###,###,###,##0.00");
    }

    @Override
    public String a(float value, Entry entry, int dataSetIndex, h viewPortHandler) {
        return decimalFormat.format(value);
    }
}
