/*
 * Fills the five view fields of a TongjiActivity from its layout and clears them again. bind looks
 * each view up by resource id and casts it to the field's type. unbind nulls the same fields so
 * the views can be released.
 */
package think.sdhcmap.MapActivity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.cynezo.chartlibrary.charts.BarChart;
import com.cynezo.chartlibrary.charts.PieChart;

import think.sdhcmap.R;

public class TongjiActivity$$ViewBinder<T extends think.sdhcmap.MapActivity.TongjiActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is absent from the inflated layout, and castView fails when
   * the view has another type; the quoted field name appears in either error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bt_back, "field 'btBack'");
    target.btBack = (ImageButton) finder.castView(view, R.id.bt_back, "field 'btBack'");
    view = finder.findRequiredView(source, R.id.chart_tb_pie, "field 'chartTbPie'");
    target.chartTbPie = (PieChart) finder.castView(view, R.id.chart_tb_pie, "field 'chartTbPie'");
    view = finder.findRequiredView(source, R.id.chart_tb_bar, "field 'chartTbBar'");
    target.chartTbBar = (BarChart) finder.castView(view, R.id.chart_tb_bar, "field 'chartTbBar'");
    view = finder.findRequiredView(source, R.id.chart_tb_multibarbar, "field 'chartTbMultibarbar'");
    target.chartTbMultibarbar = (BarChart) finder.castView(view, R.id.chart_tb_multibarbar, "field 'chartTbMultibarbar'");
    view = finder.findRequiredView(source, R.id.contentView, "field 'contentView'");
    target.contentView = (LinearLayout) finder.castView(view, R.id.contentView, "field 'contentView'");
  }

  /**
   * Clears every field that bind set, so the target keeps no views afterwards.
   */
  @Override public void unbind(T target) {
    target.btBack = null;
    target.chartTbPie = null;
    target.chartTbBar = null;
    target.chartTbMultibarbar = null;
    target.contentView = null;
  }
}
