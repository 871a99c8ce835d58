package org.achartengine.internal.chart;

import org.achartengine.internal.renderer.XYMultipleSeriesRenderer;

/**
 * A chart as its controller sees it: the renderer that holds its axis bounds, and the bounds of
 * its data.
 */
public interface Chart {

  XYMultipleSeriesRenderer getRenderer();

  /** The data bounds, ordered minX, minY, maxX, maxY. */
  double[] getChartBounds();
}
