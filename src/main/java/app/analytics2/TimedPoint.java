/*
 * A point with integer x and y and a long tick, serialisable as JSON under the keys x, y and tick.
 */
package app.analytics2;

import org.json.JSONException;
import org.json.JSONObject;

public class TimedPoint {

    private long tick;
    private int x;
    private int y;

    /**
     * tick stays 0 until setTick is called.
     */
    public TimedPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public TimedPoint(int x, int y, long tick) {
        this.x = x;
        this.y = y;
        this.tick = tick;
    }

    public TimedPoint() {
    }

    public long getTick() {
        return tick;
    }

    public void setTick(long tick) {
        this.tick = tick;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Example: new TimedPoint(3, 4, 10) gives {"x":3,"y":4,"tick":10}.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("x", x);
        jsonObject.put("y", y);
        jsonObject.put("tick", tick);
        return jsonObject;
    }
}
