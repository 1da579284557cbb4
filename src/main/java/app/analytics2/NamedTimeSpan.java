/*
 * Holds a named time span whose start is fixed at construction and whose end is -1 until
 * setEndTime is called, so -1 marks a span that is still open.
 */
package app.analytics2;

public class NamedTimeSpan {
    private String name;

    private long startTime;
    private long endTime;

    public NamedTimeSpan(String name, long startTime) {
        this.endTime = -1;
        this.name = name;
        this.startTime = startTime;
    }

    public String getName() {
        return name;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
