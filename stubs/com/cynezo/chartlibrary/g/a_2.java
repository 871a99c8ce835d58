// Stand-in for the chart library (package com.cynezo.chartlibrary.g), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.g;

import android.graphics.Color;

/**
 * Colour palettes for data sets, and a() a single blue.
 */
public class a_2 {
    public static final int[] a = {
            Color.rgb(46, 134, 193), Color.rgb(231, 76, 60), Color.rgb(39, 174, 96),
            Color.rgb(243, 156, 18), Color.rgb(142, 68, 173)};

    public static final int[] b = {
            Color.rgb(133, 193, 233), Color.rgb(241, 148, 138), Color.rgb(130, 224, 170),
            Color.rgb(248, 196, 113), Color.rgb(187, 143, 206)};

    public static final int[] c = {
            Color.rgb(26, 82, 118), Color.rgb(146, 43, 33), Color.rgb(20, 90, 50),
            Color.rgb(156, 100, 12), Color.rgb(81, 46, 95)};

    public static final int[] d = {
            Color.rgb(72, 201, 176), Color.rgb(244, 208, 63), Color.rgb(93, 109, 126),
            Color.rgb(220, 118, 51), Color.rgb(165, 105, 189)};

    public static final int[] e = {
            Color.rgb(52, 152, 219), Color.rgb(230, 126, 34), Color.rgb(26, 188, 156),
            Color.rgb(236, 112, 99), Color.rgb(155, 89, 182)};

    public static int a() {
        return Color.rgb(51, 181, 229);
    }
}
