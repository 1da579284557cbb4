package app.cues;

import java.util.Collections;
import java.util.List;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

/** A {@link Subtitle} that stores cues for different event times. */
/* package */ final class EventCueTimeline implements Subtitle {

  /**
   * Indexed in parallel with eventTimes: cues[i] is the cue for eventTimes[i].
   */
  private final Cue[] cues;
  private final long[] eventTimes;

  public EventCueTimeline(Cue[] cues, long[] eventTimes) {
    this.cues = cues;
    this.eventTimes = eventTimes;
  }

  @Override
  public List<Cue> getCues(long timeUs) {
    int index =
        Util.binarySearchFloor(eventTimes, timeUs, true, false);
    // An index of -1, or a cue equal to Cue.EMPTY, yields no cues. Otherwise at most one cue is
    // returned.
    return index == -1 || cues[index] == Cue.EMPTY
        ? Collections.emptyList()
        : Collections.singletonList(cues[index]);
  }

  @Override
  public long getEventTime(int index) {
    Assertions.checkArgument(index >= 0);
    Assertions.checkArgument(index < eventTimes.length);
    return eventTimes[index];
  }

  @Override
  public int getEventTimeCount() {
    return eventTimes.length;
  }

  @Override
  public int getNextEventTimeIndex(long timeUs) {
    int index =
        Util.binarySearchCeil(eventTimes, timeUs, false, false);
    // An index past the end means there is no next event, which is reported as -1.
    return index >= eventTimes.length ? -1 : index;
  }
}
