/*
 * A recorder whose callbacks do nothing, built by passing false to the superclass. captureFrame
 * returns null, so callers never get an Event from it.
 */
package app.analytics2;

import pro.userx.Event;

public class DisabledRecorder extends AbstractRecorder {
    public DisabledRecorder() {
        super(false);
    }

    @Override
    public void onFrame(long ts) { }

    @Override
    public Event captureFrame(final long ts) {
        return null;
    }

    @Override
    public void start2() { }

    @Override
    public void stop() { }

    @Override
    public void pause() {

    }

    @Override
    public void release(){}
}
