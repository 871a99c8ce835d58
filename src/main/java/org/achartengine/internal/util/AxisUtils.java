package org.achartengine.internal.util;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class AxisUtils {

  /**
   * Shared by every call. generateTicks resets its fraction digits to 5 each time before using it.
   */
  private static final NumberFormat FORMATTER = NumberFormat.getNumberInstance();
  /**
   * Same value as Double.MAX_VALUE.
   */
  public static final double MAX_VALUE = Double.MAX_VALUE;

  private AxisUtils() {
  }

  private static double niceStep(double tickWidth) {
    // Calculate the necessary number of decimals based on the size
    // of the tick width:
    int exponent = (int) Math.floor(Math.log10(tickWidth));
    // tickWidth must be positive, or log10 gives NaN or -Infinity. The fraction then lies in [1,
    // 10) and is rounded up to 2, 5 or 10. For example, 0.37 gives exponent -1 and fraction 3.7,
    // which becomes 5, so the result is 0.5.
    double fraction = tickWidth * Math.pow(10, -exponent);

    // Round the ticks based on tick size using some heuristics:
    fraction = fraction > 5.0 ? 10.0 : (fraction > 2.0 ? 5.0 : (fraction > 1.0 ? 2.0 : fraction));
    return fraction * Math.pow(10, exponent);
  }

  /**
   * Generates a list of ticks for a given range so that an appropriate number (based on the
   * suggestedTickCount) of evenly spaced and nicely rounded ticks are generated
   * 
   * @param low lower value of the range
   * @param high higher value of the range
   * @param suggestedTickCount desired tick count
   * @return a list of ticks that are evenly spaced and nicely rounded
   */
  public static List<Double> generateTicks(double low, double high, int suggestedTickCount) {
    // Configure the formatter:
    FORMATTER.setMaximumFractionDigits(5);

    List<Double> ticks = new ArrayList<Double>();
    // For a range narrower than about 1e-7, the step is 0. The count below is then (int) NaN + 1 =
    // 1, so one tick at low is returned. For a reversed range both the span and the step are
    // negative, so the count stays positive.
    double[] firstLastStep = computeTickBounds(low, high, suggestedTickCount);

    // Ticks:
    int elems = (int) ((firstLastStep[1] - firstLastStep[0]) / firstLastStep[2]) + 1;
    for (int i = 0; i < elems; i++) {
      // Formatting and parsing back drops digits past the fifth decimal, so 0.30000000000000004
      // becomes 0.3. Both directions use the default locale, so they agree.
      double val = firstLastStep[0] + i * firstLastStep[2];

      // Format the value to obtain the tick label and create a
      // new tick:
      try {
        // Convert back to obtain a numeric value:
        val = FORMATTER.parse(FORMATTER.format(val)).doubleValue();
      } catch (ParseException e) {
        // Cannot happen...
      }
      ticks.add(val);
    }
    return ticks;
  }

  public static double[] getRange(List<Double> list) {
    // An empty list yields {0, 0}. Otherwise the result is {min, max}, and a NaN element makes
    // both NaN.
    if (list.size() == 0) {
      return new double[2];
    } else {
      double min = list.get(0);
      double max = min;
      int count = list.size();
      for (int i = 1; i < count; i++) {
        double d = list.get(i);
        min = Math.min(min, d);
        max = Math.max(max, d);
      }
      return new double[] { min, max };
    }
  }

  /**
   * Returns the first tick, the last tick and the difference between the ticks
   * 
   * @param low lower value of the range
   * @param high higher value of the range
   * @param suggestedTickCount desired tick count
   * @return the first tick, the last tick and the difference between the ticks
   */
  private static double[] computeTickBounds(double low, double high, int suggestedTickCount) {
    if (Math.abs(low - high) < 1.0000000116860974E-7) {
      return new double[] { low, low, 0 };
    }

    boolean negative = false;
    // Swaps the bounds so the arithmetic below works on low <= high. The step is negated
    // afterwards, so the ticks still run from the caller's low toward the caller's high.
    if (low > high) {
      negative = true;
      double temp = low;
      low = high;
      high = temp;
    }

    // Calculate a nice step size, based on the tick width and
    // number of ticks:
    double tickWidth = Math.abs(high - low);
    // Example: low 0, high 10 and 5 suggested ticks give width 2, which stays 2. The ticks are
    // then 0, 2, 4, 6, 8, 10.
    double tickStep = niceStep(tickWidth / suggestedTickCount);

    // Calculate the start and end value based on the tick step:
    double start = Math.ceil(low / tickStep) * tickStep;
    // The first tick is the smallest multiple of the step at or above low, and the last is the
    // largest multiple at or below high. This keeps the ticks inside the range.
    double end = Math.floor(high / tickStep) * tickStep;
    return negative ? new double[] { end, start, tickStep * -1 } : new double[] { start, end,
        tickStep };
  }

  public static float[] toFloatArray(List<Float> list) {
    int size = list.size();
    float[] array = new float[size];
    for (int i = 0; i < size; i++) {
      // A null element throws NullPointerException when it is unboxed.
      array[i] = list.get(i);
    }
    return array;
  }

}
