/*
 * TextView whose marquee runs without real focus. isFocused reports true whenever ellipsize is
 * MARQUEE, so the marquee scrolls even while another view holds focus.
 */
package think.sdhcmap.customview.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

public class MarqueeTextView extends android.support.v7.widget.AppCompatTextView {
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        // Other ellipsize modes fall back to the view's actual focus state.
        return getEllipsize() == TextUtils.TruncateAt.MARQUEE || super.isFocused();
    }
}
