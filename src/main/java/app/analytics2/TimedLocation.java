/*
 * Pairs a MaskRegion with a location and timestamp. Equality and hash depend only on the region,
 * so entries for the same region at different times or places are equal and collapse in hash-based
 * sets.
 */
package app.analytics2;

public class TimedLocation {
    private MaskRegion event;
    private int[] location;
    private long timestamp;

    public TimedLocation(int[] loc, long ts, MaskRegion ev) {
        this.location = loc;
        this.timestamp = ts;
        this.event = ev;
    }

    /**
     * Leaves location and event null and timestamp zero.
     */
    public TimedLocation() {
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public MaskRegion getEvent() {
        return this.event;
    }

    public int[] getLocation() {
        return this.location;
    }

    @Override
    public boolean equals(Object o) {
        boolean z = false;

        if (this != o) {
            if (o != null && TimedLocation.class == o.getClass()) {
                TimedLocation location2 = (TimedLocation) o;
                // Two entries with null events are equal.
                if (this.event != null) {
                    z = this.event.equals(location2.event);
                } else if (location2.event == null) {
                    z = true;
                }
                return z;
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        if (this.event != null) {
            return this.event.hashCode();
        }

        return 0;
    }
}
