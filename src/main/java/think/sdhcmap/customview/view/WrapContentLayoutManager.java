/*
 * Linear layout manager that sizes its RecyclerView to the content. It measures only the item at
 * position 0 and treats every item as that tall, so the height is itemCount × (item height +
 * itemSpacing) + paddingHeight. The width is taken from the width spec.
 */
package think.sdhcmap.customview.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class WrapContentLayoutManager extends LinearLayoutManager {

    /**
     * Defaults add 2 pixels after each item and no extra padding.
     */
    private int itemSpacing = 2, paddingHeight = 0;

    public WrapContentLayoutManager(Context context) {
        super(context);
    }

    /**
     * 显示实体容器大小按内容大小自适应
     * @param context 上下文
     * @param spaceHeight 实体的间隔大小
     */
    public WrapContentLayoutManager(Context context, int spaceHeight) {
        super(context);
        itemSpacing = spaceHeight;
    }

    /**
     * 显示实体容器大小按内容大小自适应
     * @param context 上下文
     * @param spaceHeight 实体的间隔大小
     * @param paddingHeight 上下的边距
     */
    public WrapContentLayoutManager(Context context, int spaceHeight, int paddingHeight) {
        super(context);
        itemSpacing = spaceHeight;
        this.paddingHeight = paddingHeight;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,int widthSpec, int heightSpec) {
        int measuredHeight = 0;
        int itemCount = state.getItemCount();
        // With no items, the normal LinearLayoutManager measuring applies; the state counts none
        // on the first pass, before any layout.
        if(itemCount == 0){
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }else{
            // Only position 0 is measured, so the total is exact only when every item matches its
            // height, e.g. 5 items of 40 px with spacing 2 and padding 10 give 5 × 42 + 10 = 220
            // px.
            View view = recycler.getViewForPosition(0);
            if(view != null){
                // The child is measured against the parent specs minus the RecyclerView's padding,
                // using the item's own layout width and height.
                view.measure(ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), view.getLayoutParams().width),
                        ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), view.getLayoutParams().height));
                int measuredWidth = View.MeasureSpec.getSize(widthSpec);
                measuredHeight = itemCount * (view.getMeasuredHeight() + itemSpacing) + paddingHeight;
                // The height is not clamped to heightSpec, so it can exceed the parent's limit.
                setMeasuredDimension(measuredWidth, measuredHeight);
            }
        }
    }
}
