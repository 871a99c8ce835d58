/*
 * GridView that asks for as much height as its items need, so every row is laid out at full height
 * instead of scrolling within a fixed height.
 */
package think.sdhcmap.customview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomGridView extends GridView {

    /**
     * 自定义的GridView，
     */

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度取最大值，使所有条目完整展开
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 fits in the size bits a MeasureSpec has beside its mode bits, and
        // AT_MOST lets the grid take its whole content height.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
