/*
 * Keeps an XY chart's axis range on its renderer. The constructor takes the renderer from the
 * chart once, and subclasses then set the minimums and maximums. fillBounds copies the chart's own
 * bounds into any end of the range the renderer has not set.
 */
package org.achartengine.internal.controller;

import org.achartengine.internal.chart.Chart;
import org.achartengine.internal.renderer.XYMultipleSeriesRenderer;

public abstract class ChartController {

  protected Chart chart;
  protected XYMultipleSeriesRenderer renderer;

  public ChartController(Chart chart) {

    this.chart = chart;
    // Read once, so a renderer the chart returns later is not seen by this controller.
    this.renderer = chart.getRenderer();
  }

  protected void setMinimums(double minX, double minY) {

    renderer.setMinX(minX);
    renderer.setMinY(minY);
  }

  protected void setMaximums(double maxX, double maxY) {

    renderer.setMaxX(maxX);
    renderer.setMaxY(maxY);
  }

  /**
   * Fills the bounds that are not set on the renderer with the chart's bounds
   */
  public void fillBounds(double[] bounds) {

    double[] chartBounds = chart.getChartBounds();

    // Both arrays use the order minX, minY, maxX, maxY and need at least four entries; ends the
    // renderer already has keep whatever value bounds held.
    if (!renderer.isMinXSet()) {
      bounds[0] = chartBounds[0];
      renderer.setMinX(bounds[0]);
    }
    if (!renderer.isMinYSet()) {
      bounds[1] = chartBounds[1];
      renderer.setMinY(bounds[1]);
    }
    if (!renderer.isMaxXSet()) {
      bounds[2] = chartBounds[2];
      renderer.setMaxX(bounds[2]);
    }
    if (!renderer.isMaxYSet()) {
      bounds[3] = chartBounds[3];
      renderer.setMaxY(bounds[3]);
    }
  }

  public double[] getBounds() {
    return new double[] { renderer.getMinX(), renderer.getMinY(), renderer.getMaxX(), renderer.getMaxY() };
  }
}
