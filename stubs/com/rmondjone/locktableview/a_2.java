// Stand-in for the lock-table library (package com.rmondjone.locktableview), written for this
// project with only the members the project calls.
package com.rmondjone.locktableview;

import android.content.Context;

/**
 * Screen metrics the app stores (a, b width/height px; c density; d density dpi; e, f width/height
 * dp) and the px/dp conversions.
 */
public class a_2 {
    public static int a;

    public static int b;

    public static float c;

    public static int d;

    public static int e;

    public static int f;

    /** dp to px. */
    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** px to dp. */
    public static int b(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
