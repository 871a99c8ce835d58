// Stand-in for the lock-table library (package com.rmondjone.locktableview), written for this
// project with only the members the project calls.
package com.rmondjone.locktableview;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rmondjone.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A table of strings (first list = header row) shown in the given LinearLayout: the header row
 * fixed on top (a(true)), the other rows in an XRecyclerView, the first column fixed on the left
 * (b(true)) and the other columns in horizontal scroll views that scroll together. Sizes are in dp,
 * colours are colour resource ids. Builder setters return the table; a() shows it.
 */
public class c {
    /** Told of each horizontal scroll (x, y). */
    public interface d {
        void a(int x, int y);
    }

    /** Told when the columns reach the left (a) or right (b) end. */
    public interface e {
        void a(HorizontalScrollView scrollView);

        void b(HorizontalScrollView scrollView);
    }

    /** Pull to refresh (a) and load more (b), with the list and the table's data. */
    public interface c_2 {
        void a(XRecyclerView recyclerView, ArrayList<ArrayList<String>> tableDatas);

        void b(XRecyclerView recyclerView, ArrayList<ArrayList<String>> tableDatas);
    }

    /** Click on a body row (position among the rows below the header). */
    public interface a_2 {
        void a(View v, int position);
    }

    /** Long click on a body row. */
    public interface b_2 {
        void a(View v, int position);
    }

    private Context context;
    private LinearLayout container;
    private ArrayList<ArrayList<String>> tableDatas;
    private XRecyclerView recyclerView;

    private boolean lockFirstColumn, lockFirstRow;
    private int maxColumnWidth = 100, minColumnWidth = 70, minRowHeight = 20, maxRowHeight = 60;
    private int textSize = 16, cellPadding = 15;
    private int headColor, contentColor, borderColor, dashLineColor;
    private String nullText = "";
    private HashMap<Integer, Integer> fixedWidths = new HashMap<Integer, Integer>();

    private d scrollListener;
    private e rangeListener;
    private c_2 loadingListener;
    private a_2 clickListener;
    private b_2 longClickListener;

    private ArrayList<Integer> columnWidths = new ArrayList<Integer>();
    private ArrayList<Integer> rowHeights = new ArrayList<Integer>();
    private ArrayList<HorizontalScrollView> scrollViews = new ArrayList<HorizontalScrollView>();
    private View lockHeadView, unlockHeadView;
    private int scrollX;

    public c(Context context, LinearLayout container, ArrayList<ArrayList<String>> tableDatas) {
        this.context = context;
        this.container = container;
        this.tableDatas = tableDatas;
        recyclerView = new XRecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if (loadingListener != null) {
                    loadingListener.a(recyclerView, c.this.tableDatas);
                }
            }

            @Override
            public void onLoadMore() {
                if (loadingListener != null) {
                    loadingListener.b(recyclerView, c.this.tableDatas);
                }
            }
        });
    }

    public c b(boolean lockFirstColumn) {
        this.lockFirstColumn = lockFirstColumn;
        return this;
    }

    public c a(boolean lockFirstRow) {
        this.lockFirstRow = lockFirstRow;
        return this;
    }

    public c a(int maxColumnWidth) {
        this.maxColumnWidth = maxColumnWidth;
        return this;
    }

    public c b(int minColumnWidth) {
        this.minColumnWidth = minColumnWidth;
        return this;
    }

    public c a(int column, int width) {
        fixedWidths.put(column, width);
        return this;
    }

    public c h(int minRowHeight) {
        this.minRowHeight = minRowHeight;
        return this;
    }

    public c g(int maxRowHeight) {
        this.maxRowHeight = maxRowHeight;
        return this;
    }

    public c d(int textSizeSp) {
        this.textSize = textSizeSp;
        return this;
    }

    public c c(int headColorRes) {
        this.headColor = headColorRes;
        return this;
    }

    public c e(int contentColorRes) {
        this.contentColor = contentColorRes;
        return this;
    }

    public c f(int borderColorRes) {
        this.borderColor = borderColorRes;
        return this;
    }

    public c i(int dashLineColorRes) {
        this.dashLineColor = dashLineColorRes;
        return this;
    }

    public c j(int cellPadding) {
        this.cellPadding = cellPadding;
        return this;
    }

    public c a(String nullText) {
        this.nullText = nullText;
        return this;
    }

    public c a(d listener) {
        scrollListener = listener;
        return this;
    }

    public c a(e listener) {
        rangeListener = listener;
        return this;
    }

    public c a(c_2 listener) {
        loadingListener = listener;
        return this;
    }

    public c a(a_2 listener) {
        clickListener = listener;
        return this;
    }

    public c a(b_2 listener) {
        longClickListener = listener;
        return this;
    }

    /** Replaces the data and shows the table again. */
    public void a(ArrayList<ArrayList<String>> tableDatas) {
        this.tableDatas = tableDatas;
        a();
    }

    /** Builds the table's views in the container. */
    public void a() {
        measure();
        container.removeAllViews();
        container.setOrientation(LinearLayout.VERTICAL);
        scrollViews.clear();
        lockHeadView = null;
        unlockHeadView = null;
        final int first = lockFirstRow && !tableDatas.isEmpty() ? 1 : 0;
        if (first == 1) {
            container.addView(row(0, null));
        }
        View dashLine = new View(context);
        dashLine.setBackgroundColor(color(dashLineColor));
        container.addView(dashLine, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        container.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new FrameLayout(context)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                FrameLayout frame = (FrameLayout) holder.itemView;
                frame.removeAllViews();
                scrollViews.remove(frame.getTag());
                frame.addView(row(position + first, frame));
            }

            @Override
            public int getItemCount() {
                return tableDatas.size() - first;
            }
        });
    }

    public XRecyclerView f() {
        return recyclerView;
    }

    /** Width of each column in dp. */
    public ArrayList<Integer> b() {
        return columnWidths;
    }

    /** Height of each row in dp. */
    public ArrayList<Integer> c() {
        return rowHeights;
    }

    /** The fixed first cell of the header row (null when the first column is not locked). */
    public View d() {
        return lockHeadView;
    }

    /** The scrolling cells of the header row. */
    public View e() {
        return unlockHeadView;
    }

    /** All horizontal scroll views of the table (header and shown rows). */
    public ArrayList<HorizontalScrollView> g() {
        return scrollViews;
    }

    private void measure() {
        columnWidths.clear();
        rowHeights.clear();
        Paint paint = new Paint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                context.getResources().getDisplayMetrics()));
        for (ArrayList<String> rowData : tableDatas) {
            for (int i = 0; i < rowData.size(); i++) {
                int width = com.rmondjone.locktableview.a_2.b(context, paint.measureText(text(rowData.get(i))))
                        + 2 * cellPadding;
                width = fixedWidths.containsKey(i) ? fixedWidths.get(i)
                        : Math.max(minColumnWidth, Math.min(maxColumnWidth, width));
                if (i == columnWidths.size()) {
                    columnWidths.add(width);
                } else {
                    columnWidths.set(i, Math.max(columnWidths.get(i), width));
                }
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            int height = com.rmondjone.locktableview.a_2.b(context, fm.descent - fm.ascent) + cellPadding;
            rowHeights.add(Math.max(minRowHeight, Math.min(maxRowHeight, height)));
        }
    }

    /** One row: the locked first cell, then the other cells in a horizontal scroll view. */
    private View row(final int index, View holder) {
        ArrayList<String> rowData = tableDatas.get(index);
        boolean head = lockFirstRow && index == 0;
        LinearLayout line = new LinearLayout(context);
        line.setBackgroundColor(color(borderColor));
        LinearLayout cells = new LinearLayout(context);
        for (int i = 0; i < rowData.size(); i++) {
            TextView cell = new TextView(context);
            cell.setText(text(rowData.get(i)));
            cell.setTextSize(textSize);
            cell.setGravity(Gravity.CENTER);
            cell.setBackgroundColor(color(head ? headColor : contentColor));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    com.rmondjone.locktableview.a_2.a(context, columnWidths.get(i)),
                    com.rmondjone.locktableview.a_2.a(context, rowHeights.get(index)));
            lp.setMargins(0, 0, 1, 1);
            if (i == 0 && lockFirstColumn) {
                line.addView(cell, lp);
                if (head) {
                    lockHeadView = cell;
                }
            } else {
                cells.addView(cell, lp);
            }
        }
        final HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.addView(cells);
        line.addView(scroll);
        if (head) {
            unlockHeadView = cells;
        } else {
            final int position = index - (lockFirstRow ? 1 : 0);
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.a(v, position);
                    }
                }
            });
            line.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.a(v, position);
                    }
                    return true;
                }
            });
        }
        if (holder != null) {
            holder.setTag(scroll);
        }
        scrollViews.add(scroll);
        scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                if (x == scrollX) {
                    return;
                }
                scrollX = x;
                for (HorizontalScrollView other : scrollViews) {
                    if (other != scroll) {
                        other.scrollTo(x, 0);
                    }
                }
                if (scrollListener != null) {
                    scrollListener.a(x, y);
                }
                if (rangeListener != null && x == 0) {
                    rangeListener.a(scroll);
                } else if (rangeListener != null && !scroll.canScrollHorizontally(1)) {
                    rangeListener.b(scroll);
                }
            }
        });
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.scrollTo(scrollX, 0);
            }
        });
        return line;
    }

    private String text(String s) {
        return s == null ? nullText : s;
    }

    private int color(int colorRes) {
        return colorRes == 0 ? 0 : ContextCompat.getColor(context, colorRes);
    }
}
