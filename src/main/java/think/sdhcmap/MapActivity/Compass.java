/*
 * Plain custom View that layout XML can inflate through its two-argument constructor.
 */
package think.sdhcmap.MapActivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Compass extends View {

    public Compass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
