package media.extractor;

import util.Assertions;
import util.Util;

/**
 * A {@link SeekMap} implementation backed by a seek table.
 */
public final class SeekTableSeekMap implements SeekMap {

  private final long[] positions;
  private final long[] timesUs;
  private final long durationUs;
  private final boolean seekable;

  /**
   * Constructs a {@code SeekTableSeekMap} instance.
   *
   * @param positions The positions to seek to.
   * @param timesUs The corresponding times to seek to, in microseconds.
   * @param durationUs The duration of the stream.
   */
  public SeekTableSeekMap(long[] positions, long[] timesUs, long durationUs) {
    // Positions and times must pair up one to one.
    Assertions.a(positions.length == timesUs.length);
    int length = timesUs.length;
    seekable = length > 0;
    if (seekable && timesUs[0] > 0) {
      // Add a seek point at the start of the input stream, to ensure all queries have
      // at least one preceding/floor seek point.
      int newLength = length + 1;
      // New arrays start zeroed, so the added point is time 0 at position 0.
      this.positions = new long[newLength];
      this.timesUs = new long[newLength];
      System.arraycopy(positions, 0, this.positions, 1, length);
      System.arraycopy(timesUs, 0, this.timesUs, 1, length);
    } else {
      // The arrays are kept without copying, so callers must not change them afterwards.
      this.positions = positions;
      this.timesUs = timesUs;
    }
    this.durationUs = durationUs;
  }

  @Override
  public boolean isSeekable() {
    return seekable;
  }

  @Override
  public long getDurationUs() {
    return durationUs;
  }

  @Override
  public SeekPoints getSeekPoints(long timeUs) {
    // An empty table is not seekable, and every query gets the stream start.
    if (!seekable) {
      return new SeekPoints(SeekPoint.START);
    }
    // Index of the seek point at or before timeUs.
    int index = Util.i(timesUs, timeUs, true, true);
    SeekPoint earlierSeekPoint = new SeekPoint(timesUs[index], positions[index]);
    // An exact hit or the last point in the table needs no later point.
    if (earlierSeekPoint.a == timeUs || index == timesUs.length - 1) {
      return new SeekPoints(earlierSeekPoint);
    }
    int laterSeekPointIndex = index + 1;
    SeekPoint laterSeekPoint =
        new SeekPoint(timesUs[laterSeekPointIndex], positions[laterSeekPointIndex]);
    return new SeekPoints(earlierSeekPoint, laterSeekPoint);
  }

}
