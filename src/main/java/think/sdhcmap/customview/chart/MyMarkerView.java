/*
 * Marker view that shows one highlighted chart entry's number in a TextView, formatted with zero,
 * one or two decimals. A CandleEntry is shown through its a() result and any other entry through
 * b(). The offsets center the view horizontally and lift it by its full height relative to the
 * highlight position.
 */
package think.sdhcmap.customview.chart;

import android.content.Context;
import android.widget.TextView;

import com.cynezo.chartlibrary.c.d;
import com.cynezo.chartlibrary.components.MarkerView;
import com.cynezo.chartlibrary.data.CandleEntry;
import com.cynezo.chartlibrary.data.Entry;

import java.text.DecimalFormat;

import think.sdhcmap.R;

public class MyMarkerView extends MarkerView {


    private TextView tvContent;

    /**
     * Defaults to 0, so the two-argument constructor shows whole numbers.
     */
    private int valueDecimalLength=0;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        // The layout must contain R.id.tvContent; otherwise tvContent is null and refreshContent
        // throws when it sets the text.
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    public MyMarkerView(Context context, int layoutResource,int decimalLength) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
        valueDecimalLength = decimalLength;
    }

    /**
     * Builds a new DecimalFormat on each call: 0 gives whole numbers, 1 gives one decimal,
     * anything else two, e.g. 3.14159 with 1 gives 3.1.
     */
    private String formatValue(float d){
        DecimalFormat decimalFormat;
        if(valueDecimalLength == 0)
            decimalFormat = new DecimalFormat("###,###,###,##0");
        else if(valueDecimalLength == 1)
            decimalFormat = new DecimalFormat("###,###,###,##0.0");
        else
            decimalFormat = new DecimalFormat("###,###,###,##0.00");

        return decimalFormat.format(d);
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, d highlight) {
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            tvContent.setText(formatValue(ce.a()));
        } else {
            tvContent.setText(formatValue(e.b()));
        }
    }

    @Override
    public int getXOffset(float xpos) {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // The negative height moves the marker up so its bottom edge sits at the highlight
        // position.
        return -getHeight();
    }
}
