/*
 * Keeps the four axis bounds of a chart, each starting as NaN so that an unset bound can be told
 * apart from a real value, including zero. Each bound has a getter, a setter and an is…Set test
 * that is true once a non-NaN value has been stored. Setting a bound back to NaN makes it count as
 * unset again.
 */
package org.achartengine.internal.renderer;

/**
 * Holds the axis bounds of a chart. A bound is unset (NaN) until it is given a value.
 */
public class XYMultipleSeriesRenderer {

  private double minX = Double.NaN;
  private double minY = Double.NaN;
  private double maxX = Double.NaN;
  private double maxY = Double.NaN;

  public double getMinX() {
    return minX;
  }

  public void setMinX(double minX) {
    this.minX = minX;
  }

  public boolean isMinXSet() {
    return !Double.isNaN(minX);
  }

  public double getMinY() {
    return minY;
  }

  public void setMinY(double minY) {
    this.minY = minY;
  }

  public boolean isMinYSet() {
    return !Double.isNaN(minY);
  }

  public double getMaxX() {
    return maxX;
  }

  public void setMaxX(double maxX) {
    this.maxX = maxX;
  }

  public boolean isMaxXSet() {
    return !Double.isNaN(maxX);
  }

  public double getMaxY() {
    return maxY;
  }

  public void setMaxY(double maxY) {
    this.maxY = maxY;
  }

  public boolean isMaxYSet() {
    return !Double.isNaN(maxY);
  }
}
