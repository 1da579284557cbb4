/*
 * Static helpers for long values: three-way comparison, a hash folding the high and low 32 bits
 * together, and a varargs maximum.
 */
package app.math;

import com.google.common.base.Preconditions;

public final class LongUtils {
  public static int compare(long a, long b) {
    return a < b ? -1 : a > b ? 1 : 0;
  }

  
  public static int hashCode(long value) {
    return (int) (value ^ (value >>> 32));
  }

  
  public static long max(long... array) {
    // A call with no arguments throws IllegalArgumentException.
    Preconditions.checkArgument(array.length > 0);
    long max = array[0];
    for (int i = 1; i < array.length; i++) {
      if (array[i] > max) {
        max = array[i];
      }
    }
    return max;
  }
}
