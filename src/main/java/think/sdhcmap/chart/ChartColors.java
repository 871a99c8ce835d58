/*
 * Builds a color list by appending, in fixed order, the values of five int arrays from
 * com.cynezo.chartlibrary.g.a_2 and then the single value its a() returns. The order is fixed, so
 * a given index always gets the same color; PieChartHelper uses the list to color slices.
 */
package think.sdhcmap.chart;

import java.util.ArrayList;

public class ChartColors {

    public static ArrayList<Integer> getColors() {

        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : com.cynezo.chartlibrary.g.a_2.e)
            colors.add(c);

        for (int c : com.cynezo.chartlibrary.g.a_2.b)
            colors.add(c);

        for (int c : com.cynezo.chartlibrary.g.a_2.d)
            colors.add(c);

        for (int c : com.cynezo.chartlibrary.g.a_2.a)
            colors.add(c);

        for (int c : com.cynezo.chartlibrary.g.a_2.c)
            colors.add(c);

        colors.add(com.cynezo.chartlibrary.g.a_2.a());

        return colors;
    }

}
